package rs.cynelin.expedit.datamodel.utils;


// class (UNL file reader)
public class UNLDeliveryDaysReader {
    public UNLDeliveryDaysReader(java.io.InputStream inputStream) throws java.io.IOException {  }
}
