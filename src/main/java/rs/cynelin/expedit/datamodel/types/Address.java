package rs.cynelin.expedit.datamodel.types;


// class (value object)
public class Address {
    public String getStreetAddress() { return null; }
    public String getHouseNumber() { return null; }
    public String getCity() { return null; }
    public String getPostalCode() { return null; }
    public ECountryCode getCountryCode() { return null; }
}
