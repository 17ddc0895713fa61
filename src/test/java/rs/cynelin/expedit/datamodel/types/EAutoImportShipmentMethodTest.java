package rs.cynelin.expedit.datamodel.types;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * AutoImportShipmentJob switches on the profile's method: an unset or unknown one is CIF (CSV files only).
 */
class EAutoImportShipmentMethodTest
{
    @Test
    void unknownMethodFallsBackToCif()
    {
        assertEquals(EAutoImportShipmentMethod.PROFILE, EAutoImportShipmentMethod.getValueOfSafely(" profile"));
        assertEquals(EAutoImportShipmentMethod.CIF, EAutoImportShipmentMethod.getValueOfSafely("EXCEL"));
        assertEquals(EAutoImportShipmentMethod.CIF, EAutoImportShipmentMethod.getValueOfSafely(null));
    }
}
