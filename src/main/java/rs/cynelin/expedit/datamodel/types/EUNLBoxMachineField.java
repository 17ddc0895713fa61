package rs.cynelin.expedit.datamodel.types;

/**
 * Columns of allBoxMachines.csv and allParcelLockers.csv, in file order.
 */
public enum EUNLBoxMachineField implements IUNLField
{
    BOX_CODE,
    STATUS,
    TITLE,
    ADDRESS,
    CITY,
    ZIP_CODE,
    VIRTUAL_ZIP,
    LATITUDE,
    LONGITUDE;
}
