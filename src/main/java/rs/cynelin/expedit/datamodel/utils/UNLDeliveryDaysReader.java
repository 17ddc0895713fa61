package rs.cynelin.expedit.datamodel.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * UNL file of delivery days (deliveryDaysByZIP.unl): postalCode, days (digits 1..7, Monday = 1).
 */
public class UNLDeliveryDaysReader extends AbstractUNLReader
{
    public UNLDeliveryDaysReader(InputStream p_inputStream) throws IOException
    {
        super(p_inputStream, 2);
    }
}
