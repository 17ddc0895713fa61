package rs.cynelin.expedit.datamodel.utils;


// class (UNL file reader)
public class UNLPlzrReader {
    public UNLPlzrReader(java.io.InputStream inputStream) throws java.io.IOException {  }
}
