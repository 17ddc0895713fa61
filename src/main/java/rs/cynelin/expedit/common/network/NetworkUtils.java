package rs.cynelin.expedit.common.network;


// class (static utility)
public class NetworkUtils {
    public static String getHttpProtocol() { return null; }
}
