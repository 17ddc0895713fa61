package rs.cynelin.expedit.exchange.b2cpartner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The special shipment types of the B2C partner, loaded from its web service (lines <code>code;label</code>).
 */
public class B2CSpecialShipmentTypeHandler
{
    private static volatile Map<String, String> s_types = Collections.emptyMap();

    /**
     * Replaces the known types with the ones the web service lists; lines without both parts are skipped.
     */
    public static void loadFromWebService() throws Exception
    {
        String url = String.format("%s://b2c.partner.example/ws/specialShipmentTypes", NetworkUtils.getHttpProtocol());
        List<String> lines = URLUtils.readURLtoStrings(url);
        Map<String, String> types = new LinkedHashMap<String, String>();
        for (String line : lines)
        {
            String[] parts = line.split(";", 2);
            if (parts.length == 2 && !parts[0].trim().isEmpty() && !parts[1].trim().isEmpty())
            {
                types.put(parts[0].trim(), parts[1].trim());
            }
        }
        s_types = Collections.unmodifiableMap(types);
        if (AppConfiguration.getInstance().isDebugMode())
        {
            AppUtils.getLogger().logDebugInfo(B2CSpecialShipmentTypeHandler.class, "SPECIAL SHIPMENT TYPES", String.format("%s RELOADED FROM ONLINE RESOURCE: %s", types, url));
        }
    }

    /**
     * @return code to label, in the web service's order
     */
    public static Map<String, String> getSpecialShipmentTypes()
    {
        return s_types;
    }
}
