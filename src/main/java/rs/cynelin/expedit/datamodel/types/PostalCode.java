package rs.cynelin.expedit.datamodel.types;


// class (value object + static lookup)
public class PostalCode {
    public static PostalCode getPostalCode(String postalCode, String city) { return null; }
    public static java.util.List<PostalCode> getPostalCodes() { return null; }
    public String getPostalCode() { return null; }
    public String getCity() { return null; }
}
