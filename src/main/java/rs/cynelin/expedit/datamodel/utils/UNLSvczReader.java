package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * UNL file of local services (svcz_1.unl): postalCode, serviceCenter, deliveryZone.
 */
public class UNLSvczReader extends AbstractUNLReader
{
    public UNLSvczReader(InputStream p_inputStream) throws IOException
    {
        super(p_inputStream, 3);
    }
}
