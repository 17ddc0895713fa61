/*
 * Holds the fixed settings for reading one CSV list of box locations for the SK_CSV_DROPBOX
 * format. The constructor stores the destination country, service code, URL, separator, code page
 * and header flag, and the getters only return them. Because it implements
 * IBoxServiceSourceDescriptorCSV, BoxServicesSourceProcessorCSV will read it. That processor
 * fetches the URL with a timestamp query added, decodes it with the code page's charset, and
 * splits each data line on the separator. Fields are final, so settings cannot change after
 * construction, and a different source needs a new instance.
 */
package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.EBoxServicesSourceFormat;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

public class BoxServiceSourceDescriptor_SK_DropBox implements IBoxServiceSourceDescriptor, IBoxServiceSourceDescriptorCSV
{
	/**
	 * The processor does not use this value as given. It appends "?ts=" and the current time in
	 * milliseconds.
	 */
	private final String m_url;
	/**
	 * Each non-header line is split on this value. A line that gives fewer chunks than
	 * EUNLBoxMachineField has constants is logged and skipped.
	 */
	private final String m_separator;
	/**
	 * Supplies the charset used to decode the downloaded text into lines.
	 */
	private final ECodePage m_codePage;
	/**
	 * With true, line index 0 is skipped, so at least two lines are needed before any row is
	 * parsed.
	 */
	private final boolean m_firstRowIsHeader;
	
	private final ECountryCode m_destinationCountryCode;
	private final EServiceCode m_serviceCode;
	
	/**
	 * @param destinationCountryCode
	 * @param serviceCode
	 * @param url
	 * @param separator of the CSV fields
	 * @param codePage
	 * @param firstRowIsHeader
	 */
	@Deprecated
	public BoxServiceSourceDescriptor_SK_DropBox(final ECountryCode destinationCountryCode, final EServiceCode serviceCode, final String url, final String separator, final ECodePage codePage, final boolean firstRowIsHeader)
	{
		super();
		this.m_destinationCountryCode = destinationCountryCode;
		this.m_serviceCode = serviceCode;
		this.m_url = url;
		this.m_separator = separator;
		this.m_codePage = codePage;
		this.m_firstRowIsHeader = firstRowIsHeader;
	}
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor#getBoxServicesSourceFormat()
	 */
	@Override
	public EBoxServicesSourceFormat getBoxServicesSourceFormat()
	{
		// Constant per class. It is not one of the constructor's settings.
		return EBoxServicesSourceFormat.SK_CSV_DROPBOX;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor#getDestinationCountryCode()
	 */
	@Override
	public ECountryCode getDestinationCountryCode()
	{
		return this.m_destinationCountryCode;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor#getServiceCode()
	 */
	@Override
	public EServiceCode getServiceCode()
	{
		return this.m_serviceCode;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceDescriptorCSV#getUrl()
	 */
	@Override
	public String getUrl()
	{
		return this.m_url;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceDescriptorCSV#getCodePage()
	 */
	@Override
	public ECodePage getCodePage()
	{
		return this.m_codePage;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceDescriptorCSV#getSeparator()
	 */
	@Override
	public String getSeparator()
	{
		return this.m_separator;
	}

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceDescriptorCSV#isFirstRowIsHeader()
	 */
	@Override
	public boolean isFirstRowIsHeader()
	{
		return this.m_firstRowIsHeader;
	}
}
