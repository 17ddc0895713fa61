/*
 * Describes one box-service source as a fixed set of values (destination country, service code,
 * URL and code page), which are set once in the constructor and returned unchanged by the
 * interface getters, while the source format is always the same constant.
 */
package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.EBoxServicesSourceFormat;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

public class BoxServiceSourceDescriptor_SK_ParcelTerminal implements IBoxServiceSourceDescriptor
{
	private final String m_url;
	private final ECodePage m_codePage;
	
	
	private final ECountryCode m_destinationCountryCode;
	private final EServiceCode m_serviceCode;
	
	/**
	 * Arguments are stored as given, with no null or format check, so an invalid URL or code page
	 * only shows up in whatever later uses them.
	 */
	public BoxServiceSourceDescriptor_SK_ParcelTerminal(final ECountryCode destinationCountryCode, final EServiceCode serviceCode, final String url, final ECodePage codePage)
	{
		super();
		this.m_destinationCountryCode = destinationCountryCode;
		this.m_serviceCode = serviceCode;
		this.m_url = url;
		this.m_codePage = codePage;
	}
	
	@Override
	public EBoxServicesSourceFormat getBoxServicesSourceFormat()
	{
		// The format ignores the constructor arguments, so every instance reports
		// SK_XML_PARCELTERMINAL.
		return EBoxServicesSourceFormat.SK_XML_PARCELTERMINAL;
	}
	
	@Override
	public ECountryCode getDestinationCountryCode()
	{
		return this.m_destinationCountryCode;
	}

	@Override
	public EServiceCode getServiceCode()
	{
		return this.m_serviceCode;
	}

	@Override
	public String getUrl()
	{
		return this.m_url;
	}

	@Override
	public ECodePage getCodePage()
	{
		return m_codePage;
	}
}
