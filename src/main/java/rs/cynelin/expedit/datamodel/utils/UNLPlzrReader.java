package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * UNL file of postal codes (plzr_1.unl): postalCode, city.
 */
public class UNLPlzrReader extends AbstractUNLReader
{
    public UNLPlzrReader(InputStream p_inputStream) throws IOException
    {
        super(p_inputStream, 2);
    }
}
