package rs.cynelin.expedit.datamodel.types;

/**
 * An enum whose constants have a label shown to the user.
 */
public interface EEnumLabel
{
    String getLabelText();
}
