package rs.cynelin.expedit.common.gui.types;


// enum
public enum EFieldsNewProfile {
    NAME, CONTACT_PERSON, EMAIL, EMAIL2, TYPE, PIB, CLID1, CLID2, ADDRESS, BANK_ACCOUNT_NR, PHONE, MOBILE_PHONE, FAX, PASSWORD1, PASSWORD2, MANDAT_CENTER, MANDAT_BILLING, ACCEPT_BUSINESS_CONTRACT;
    public String getLabelText() { return null; }
    public boolean isRequired() { return false; }
    public boolean isVisible() { return false; }
    public int getMaxLenth() { return 0; }
    public int getPanelOrdinalNr() { return 0; }
}
