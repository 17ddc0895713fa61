package rs.cynelin.expedit.datamodel.types.remotedelivery;


// enum
public enum EBoxServicesSourceFormat {
    RS_CSV_PARCELLOCKER, RS_CSV_PARCELSHOP, SK_CSV_DROPBOX, SK_XML_PARCELSHOP, SK_XML_PARCELTERMINAL;
}
