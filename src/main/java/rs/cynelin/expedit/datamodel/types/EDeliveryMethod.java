package rs.cynelin.expedit.datamodel.types;


// enum
public enum EDeliveryMethod {
    HTTP;
}
