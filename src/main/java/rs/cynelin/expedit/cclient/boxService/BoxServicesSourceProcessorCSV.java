/*
 * Downloads the CSV list named by a descriptor and turns each well-formed row into a map keyed by
 * EUNLBoxMachineField, matching columns to constants by position. It keeps only rows whose status
 * parses to 1, as BoxServiceAddressRecord objects. process is the entry point. It goes on only
 * when the descriptor also implements IBoxServiceSourceDescriptorCSV, and it reports failure as
 * false. Records collect in one list that getBoxServiceAddressRecords copies into a new array.
 * Nothing clears that list, so a second process call adds every record again.
 */
package rs.cynelin.expedit.cclient.boxService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EUNLBoxMachineField;
import rs.cynelin.expedit.datamodel.types.IUNLField;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

public class BoxServicesSourceProcessorCSV implements IBoxServiceSourceProcessor
{
	/**
	 * Filled only by processSource and never cleared, so it grows with each successful call.
	 */
	private final List<BoxServiceAddressRecord> m_boxServiceAddressRecords = new ArrayList<BoxServiceAddressRecord>();
	
	private final IBoxServiceSourceDescriptor m_boxServiceSourceDescriptor;
	
	public BoxServicesSourceProcessorCSV(final IBoxServiceSourceDescriptor boxServiceSourceDescriptor)
	{
		super();
		this.m_boxServiceSourceDescriptor = boxServiceSourceDescriptor;
	}

	@Override
	public IBoxServiceSourceDescriptor getBoxServiceSourceDescriptor()
	{
		return this.m_boxServiceSourceDescriptor;
	}

	@Override
	public BoxServiceAddressRecord[] getBoxServiceAddressRecords()
	{
		// Returns a new array each time. It is empty before process runs, and also when every row
		// failed the status check.
		return this.m_boxServiceAddressRecords.toArray(new BoxServiceAddressRecord[this.m_boxServiceAddressRecords.size()]);
	}

	@Override
	public boolean process()
	{
		// A descriptor without CSV settings, such as the SK XML parcel shop one, gives false
		// without any download.
		if (this.getBoxServiceSourceDescriptor() instanceof IBoxServiceSourceDescriptorCSV)
			return this.processSource();
		
		return false;
	}
	
	private boolean processSource()
	{
		final IBoxServiceSourceDescriptorCSV descriptor = (IBoxServiceSourceDescriptorCSV) this.getBoxServiceSourceDescriptor();
		
		try
		{
			// For example, a URL "u" becomes "u?ts=" followed by the current milliseconds, so each
			// call asks for a different URL string.
			final String urlString = String.format("%s?ts=%d", descriptor.getUrl(), System.currentTimeMillis());
			
			// Any read failure is thrown into the outer catch, which logs it and returns false.
			final List<String> lines = URLUtils.readURLtoStrings(urlString, descriptor.getCodePage().getCharset());
			
			// With a header and 1 line, 1 <= 1 holds and the method returns false. Without a
			// header and 0 lines, 0 <= 0 gives false as well.
			int startIndex = (descriptor.isFirstRowIsHeader() ? 1 : 0);
			if (lines.size() <= startIndex)
			{
				if (AppConfiguration.getInstance().isDebugMode())
				{
					final String message = String.format("[%s - %s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s", 
											AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(),
											descriptor.getDestinationCountryCode().getCountryCodeAbbrev(),
											descriptor.getUrl());
					AppUtils.getLogger().logDebugInfo(this.getClass(), "BOX SERVICES CSV", message);
				}
				
				return false;
			}
			
			final List<Map<IUNLField, String>> list = new ArrayList<Map<IUNLField,String>>();
			
			for (int i = startIndex; i < lines.size(); i++)
			{
				final String line = lines.get(i); 
				
				final List<String> chunks = StringUtils.splitAsList(line, descriptor.getSeparator(), true, true);
				
				// Columns map to enum constants in their declared order, so reordering the enum
				// changes which column each field gets. Chunks beyond the enum length are ignored.
				// With 10 constants, a 9-chunk row is logged and skipped, and a 12-chunk row uses
				// its first 10.
				if (chunks.size() >= EUNLBoxMachineField.values().length)
				{
					final Map<IUNLField, String> map = new HashMap<IUNLField, String>();
					list.add(map);
					
					int chunkIndex = 0;
					for (final EUNLBoxMachineField field : EUNLBoxMachineField.values())
					{
						String chunk = chunks.get(chunkIndex++);
						// Removes one double quote at the start and one at the end only. Quotes
						// inside the value stay.
						chunk = chunk.replaceAll("^\"|\"$", "");
						
						map.put(field, chunk);
					}
				}
				else
				{
					// i is the zero-based index into all downloaded lines, header included. With a
					// header, the first data row is reported as 1.
					final String message = String.format("BSSPCSV01 [%s:%s - %s] LINE %d. INVALID: %s", 
							AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(),
							descriptor.getDestinationCountryCode().getCountryCodeAbbrev(),
							descriptor.getUrl(),
							i,
							(line == null ? "NULL" : line));
					AppUtils.getLogger().logWarning(message, true);
				}
			}
			
			if (list.size() > 0)
			{
				for (final Map<IUNLField, String> entry : list)
				{
					// Identifier/Code
					final String boxCode = entry.get(EUNLBoxMachineField.BOX_CODE);
					
					final String status = entry.get(EUNLBoxMachineField.STATUS);
					
					try
					{
						// "1" and "01" both parse to 1 and are kept. "0" is skipped without a log.
						// Text that is not a number, or a null, throws, is logged with the box
						// code, and is skipped.
						final int st = Integer.parseInt(status);
						if (st != 1) // Status must be 1 
							continue;
					} catch (Exception e)
					{
						AppUtils.getLogger().logWarning("BoxMachine - status not readable for " + boxCode, true);
						continue;
					}
					
					final String name = entry.get(EUNLBoxMachineField.TITLE);
					final String address = entry.get(EUNLBoxMachineField.ADDRESS);
					final String city = entry.get(EUNLBoxMachineField.CITY);
					final String latitude = entry.get(EUNLBoxMachineField.LATITUDE);
					final String longitude = entry.get(EUNLBoxMachineField.LONGITUDE);
					final String virtualZIP = entry.get(EUNLBoxMachineField.VIRTUAL_ZIP);
					final String realZIP = StringUtils.excludeWhitespaces(entry.get(EUNLBoxMachineField.ZIP_CODE));
					
					// String.format writes a null field as "null", so a missing part still takes a
					// place in the space-separated text.
					final String photoCode = StringUtils.unicodeToAscii(String.format("%s %s %s %s", 
												boxCode, 
												address, 
												realZIP, 
												city),
											true,
											true);

					// Status is stored as the raw text, so "01" stays "01". The additional
					// description is always null here.
					final BoxServiceAddressRecord boxServiceAddressRecord = new BoxServiceAddressRecord(			// BoxServiceAddress
							descriptor.getDestinationCountryCode(),		// Destination Country
							boxCode,									// BoxCode
							name, 										// Name 
							virtualZIP,									// Virtual ZIP Code
							realZIP,									// Postal Code
							address,									// Address
							city,										// City
							null,										// Additional description
							status,										// Status
							photoCode,									// Photo code
							latitude, 									// Latitude
							longitude);									// Longitude					
					
					m_boxServiceAddressRecords.add(boxServiceAddressRecord);
				}
				
				if (AppConfiguration.getInstance().isDebugMode())
				{
					final String message = String.format("[%s - %s] RELOADED FROM ONLINE RESOURCE: %s", 
											AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(),
											descriptor.getDestinationCountryCode().getCountryCodeAbbrev(), 
											descriptor.getUrl());
					AppUtils.getLogger().logDebugInfo(this.getClass(), "PARCEL TERMINAL", message);
				}
				
				return true;
			}
			
			// Reached when no row had enough chunks. It still reports true, with no records added.
			return true;
		}
		catch (Exception e)
		{
			// Records added before an exception in the record loop stay in the list, even though
			// false is returned.
			AppUtils.getLogger().logException(e);
		}    
		
		return false;
	}
}
