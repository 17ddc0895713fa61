package rs.cynelin.expedit.datamodel.utils;


// class (UNL file reader)
public class UNLInternationalRoutingReader {
    public UNLInternationalRoutingReader(java.io.InputStream inputStream) throws java.io.IOException {  }
}
