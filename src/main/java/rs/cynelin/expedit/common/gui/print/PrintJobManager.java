package rs.cynelin.expedit.common.gui.print;

import e10.Shipment;
import e10.UserProfile;

import java.awt.print.PrinterJob;
import java.io.StringReader;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.render.print.PrintRenderer;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Holds the Apache FOP factory the stickers and reports are printed with.
 */
public class PrintJobManager
{
    private static final String STICKER_STYLESHEET = "sticker.xsl";

    private static FopFactory m_fopFactory;

    /**
     * Creates the FOP factory, resolving relative resources against the workspace.
     *
     * @return true when FOP is ready, false when it could not be loaded (logged)
     */
    public static synchronized boolean initialize()
    {
        try
        {
            m_fopFactory = FopFactory.newInstance(WorkspaceUtils.getRootFolder().toURI());
            return true;
        }
        catch (Exception | LinkageError e)
        {
            AppUtils.getLogger().logException(e);
            return false;
        }
    }

    /**
     * Prints the sticker of a saved shipment (its first parcel number, the sender profile, receiver, reference,
     * weight, COD and note, laid out by sticker.xsl) on the printer of that name through FOP's print output.
     */
    public static synchronized void printSticker(Shipment p_shipment, UserProfile p_sender, String p_printerName) throws Exception
    {
        String l_number = p_shipment.getPacketsArray(0).getParcelNumber();
        PrinterJob l_printerJob = PrinterJob.getPrinterJob();
        l_printerJob.setJobName(l_number);
        for (PrintService l_service : PrintServiceLookup.lookupPrintServices(null, null))
        {
            if (l_service.getName().equals(p_printerName))
            {
                l_printerJob.setPrintService(l_service);
            }
        }
        FOUserAgent l_userAgent = m_fopFactory.newFOUserAgent();
        l_userAgent.getRendererOptions().put(PrintRenderer.PRINTER_JOB, l_printerJob);
        Fop l_fop = m_fopFactory.newFop(MimeConstants.MIME_FOP_PRINT, l_userAgent);

        Transformer l_transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(PrintJobManager.class.getResource(STICKER_STYLESHEET).toString()));
        l_transformer.setParameter("number", l_number);
        l_transformer.setParameter("sender", text(p_sender.getName()) + "\n" + text(p_sender.getAddress()) + "\n" + text(p_sender.getPostalCode()) + " " + text(p_sender.getCity()));
        l_transformer.setParameter("receiver", text(p_shipment.getReceiverName()) + "\n" + text(p_shipment.getReceiverAddress()) + "\n"
                + text(p_shipment.getReceiverPostalCode()) + " " + text(p_shipment.getReceiverCity()) + "\n" + text(p_shipment.getReceiverPhone()));
        l_transformer.setParameter("reference", text(p_shipment.getReferenceNr()));
        l_transformer.setParameter("weight", p_shipment.isSetWeight() ? p_shipment.getWeight() + " kg" : "");
        l_transformer.setParameter("cod", p_shipment.isSetCodValue() ? Double.toString(p_shipment.getCodValue()) : "");
        l_transformer.setParameter("note", text(p_shipment.getNote()));
        l_transformer.transform(new StreamSource(new StringReader("<sticker/>")), new SAXResult(l_fop.getDefaultHandler()));
    }

    private static String text(String p_value)
    {
        return p_value == null ? "" : p_value;
    }
}
