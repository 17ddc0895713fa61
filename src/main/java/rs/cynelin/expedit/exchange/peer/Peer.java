package rs.cynelin.expedit.exchange.peer;


// class
public class Peer {
    public String getMacAddress() { return null; }
    public java.net.InetAddress getInetAddress() { return null; }
}
