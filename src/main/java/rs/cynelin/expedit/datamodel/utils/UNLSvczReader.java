package rs.cynelin.expedit.datamodel.utils;


// class (UNL file reader)
public class UNLSvczReader {
    public UNLSvczReader(java.io.InputStream inputStream) throws java.io.IOException {  }
}
