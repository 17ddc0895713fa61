package rs.cynelin.expedit.datamodel.types;

/**
 * Auto-import mode of a profile: CIF reads the courier's CSV files only, PROFILE also TXT and Excel files.
 */
public enum EAutoImportShipmentMethod
{
    CIF, PROFILE;

    /**
     * @return the method of that name, CIF when the name is empty or unknown
     */
    public static EAutoImportShipmentMethod getValueOfSafely(String p_name)
    {
        for (EAutoImportShipmentMethod l_method : values())
        {
            if (l_method.name().equalsIgnoreCase(p_name == null ? "" : p_name.trim()))
            {
                return l_method;
            }
        }
        return CIF;
    }
}
