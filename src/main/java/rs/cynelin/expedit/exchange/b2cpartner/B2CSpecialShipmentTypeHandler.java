package rs.cynelin.expedit.exchange.b2cpartner;


// class (static utility)
public class B2CSpecialShipmentTypeHandler {
    public static void loadFromWebService() throws Exception {  }
}
