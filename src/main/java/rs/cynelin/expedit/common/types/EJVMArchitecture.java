package rs.cynelin.expedit.common.types;

/**
 * Bitness of the running JVM.
 */
public enum EJVMArchitecture
{
    JVM_32_BIT, JVM_64_BIT;
}
