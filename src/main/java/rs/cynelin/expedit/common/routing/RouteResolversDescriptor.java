package rs.cynelin.expedit.common.routing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which publication group a route group of the shipments' spreadsheet (xls group) resolves to, and the
 * registry of the descriptors loaded from routeResolvers.csv.
 */
public class RouteResolversDescriptor
{
    private static final Map<String, RouteResolversDescriptor> DESCRIPTORS = new ConcurrentHashMap<>();

    private final String m_xlsGroup;
    private final String m_publGroup;

    public RouteResolversDescriptor(String p_xlsGroup, String p_publGroup)
    {
        m_xlsGroup = p_xlsGroup;
        m_publGroup = p_publGroup;
    }

    public static void clear()
    {
        DESCRIPTORS.clear();
    }

    public static void putDescriptor(RouteResolversDescriptor p_descriptor)
    {
        DESCRIPTORS.put(p_descriptor.m_xlsGroup, p_descriptor);
    }

    /**
     * @return the publication group of the xls group, null when none is known
     */
    public static String getPublGroup(String p_xlsGroup)
    {
        RouteResolversDescriptor descriptor = DESCRIPTORS.get(p_xlsGroup);
        return descriptor == null ? null : descriptor.m_publGroup;
    }
}
