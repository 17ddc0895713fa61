package rs.cynelin.expedit.common.gui.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Cash-on-delivery, insurance and weight limits of shipments to one destination country (NaN = no limit),
 * and the registry of the limits loaded for each country.
 */
public class ShipmentValuesLimit
{
    private static final Map<ECountryCode, ShipmentValuesLimit> LIMITS = new ConcurrentHashMap<>();

    private final Double m_codLimitEur;
    private final Double m_codLimitLocal;
    private final Double m_insuranceLimitEur;
    private final Double m_weightLimit;

    public ShipmentValuesLimit(Double p_codLimitEur, Double p_codLimitLocal, Double p_insuranceLimitEur, Double p_weightLimit)
    {
        m_codLimitEur = p_codLimitEur;
        m_codLimitLocal = p_codLimitLocal;
        m_insuranceLimitEur = p_insuranceLimitEur;
        m_weightLimit = p_weightLimit;
    }

    public static void setValueLimits(ECountryCode p_destinationCountry, ShipmentValuesLimit p_limit)
    {
        LIMITS.put(p_destinationCountry, p_limit);
    }

    /**
     * @return the limits of the destination country, null when none were loaded
     */
    public static ShipmentValuesLimit getValueLimits(ECountryCode p_destinationCountry)
    {
        return LIMITS.get(p_destinationCountry);
    }

    @Override
    public String toString()
    {
        return String.format("COD %s EUR / %s local, insurance %s EUR, weight %s", m_codLimitEur, m_codLimitLocal, m_insuranceLimitEur, m_weightLimit);
    }
}
