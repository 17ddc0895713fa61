package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * UNL file of international routing (lanx_1.unl): countryAbbrev, postalCodeFrom, postalCodeTo, routeCode.
 */
public class UNLInternationalRoutingReader extends AbstractUNLReader
{
    public UNLInternationalRoutingReader(InputStream p_inputStream) throws IOException
    {
        super(p_inputStream, 4);
    }
}
