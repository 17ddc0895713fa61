package rs.cynelin.expedit.common.types;


// enum
public enum EJVMArchitecture {
    JVM_64_BIT;
}
