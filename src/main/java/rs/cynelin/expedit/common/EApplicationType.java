package rs.cynelin.expedit.common;


// enum
public enum EApplicationType {
    CLIENT;
}
