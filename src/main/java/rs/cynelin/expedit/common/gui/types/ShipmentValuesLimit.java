package rs.cynelin.expedit.common.gui.types;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

// class (value object + static registry)
public class ShipmentValuesLimit {
    public ShipmentValuesLimit(Double codLimitEur, Double codLimitLocal, Double insuranceLimitEur, Double weightLimit) {  }
    public static void setValueLimits(ECountryCode destinationCountry, ShipmentValuesLimit limit) {  }
}
