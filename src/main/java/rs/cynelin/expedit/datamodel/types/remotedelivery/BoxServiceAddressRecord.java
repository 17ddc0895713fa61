package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

// class (value object)
public class BoxServiceAddressRecord {
    public BoxServiceAddressRecord(ECountryCode destinationCountry, String boxCode, String name, String virtualZip, String postalCode, String address, String city, String additionalDescription, String status, String photoCode, String latitude, String longitude) {  }
}
