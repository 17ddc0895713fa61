package rs.cynelin.expedit.common;

/**
 * Flavours of the Expedit program.
 */
public enum EApplicationType
{
    CLIENT;
}
