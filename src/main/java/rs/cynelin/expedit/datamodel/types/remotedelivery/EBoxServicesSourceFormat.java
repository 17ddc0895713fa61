package rs.cynelin.expedit.datamodel.types.remotedelivery;

/**
 * Formats of the box-service sources: country, file type and kind of box.
 */
public enum EBoxServicesSourceFormat
{
    RS_CSV_PARCELLOCKER,
    RS_CSV_PARCELSHOP,
    SK_CSV_DROPBOX,
    SK_XML_PARCELSHOP,
    SK_XML_PARCELTERMINAL;
}
