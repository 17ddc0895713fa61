package rs.cynelin.expedit.datamodel.types;


// enum implementing IUNLField
public enum EUNLBoxMachineField implements IUNLField {
    BOX_CODE, STATUS, TITLE, ADDRESS, CITY, ZIP_CODE, VIRTUAL_ZIP, LATITUDE, LONGITUDE;
}
