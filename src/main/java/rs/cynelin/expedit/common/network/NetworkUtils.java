package rs.cynelin.expedit.common.network;

import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Network helpers.
 */
public class NetworkUtils
{
    /**
     * @return the scheme of every URL the program opens, "http" or "https" (setting server.protocol)
     */
    public static String getHttpProtocol()
    {
        return AppConfiguration.getInstance().getProperty("server.protocol", "http");
    }
}
