package rs.cynelin.expedit.common.gui.visual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

/**
 * Keeps the box-service addresses loaded in this session, per service code and destination country.
 */
public class BoxServicesSessionManager
{
    private static final BoxServicesSessionManager INSTANCE = new BoxServicesSessionManager();

    private final Map<EServiceCode, Map<ECountryCode, List<BoxServiceAddressRecord>>> m_records = new EnumMap<>(EServiceCode.class);

    public static BoxServicesSessionManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Adds the records of a source under its service code and destination country.
     *
     * @param p_replace true to drop the records that source loaded before
     */
    public synchronized void importRecords(BoxServiceAddressRecord[] p_records, IBoxServiceSourceDescriptor p_sourceDescriptor, boolean p_replace)
    {
        Map<ECountryCode, List<BoxServiceAddressRecord>> byCountry = m_records.computeIfAbsent(p_sourceDescriptor.getServiceCode(),
                key -> new EnumMap<>(ECountryCode.class));
        List<BoxServiceAddressRecord> records = byCountry.computeIfAbsent(p_sourceDescriptor.getDestinationCountryCode(), key -> new ArrayList<>());
        if (p_replace)
        {
            records.clear();
        }
        records.addAll(Arrays.asList(p_records));
    }

    /**
     * @return the records of the service, all destination countries
     */
    public synchronized List<BoxServiceAddressRecord> getBoxServiceAddressRecords(EServiceCode p_serviceCode)
    {
        List<BoxServiceAddressRecord> result = new ArrayList<>();
        Map<ECountryCode, List<BoxServiceAddressRecord>> byCountry = m_records.get(p_serviceCode);
        if (byCountry != null)
        {
            byCountry.values().forEach(result::addAll);
        }
        return result;
    }
}
