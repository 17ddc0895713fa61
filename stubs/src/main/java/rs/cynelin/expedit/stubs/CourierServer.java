// Stand-in of the courier's server (its /expedit endpoint): keeps profiles, number ranges, records to deliver and reports as plain files.
package rs.cynelin.expedit.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import org.apache.xmlbeans.XmlObject;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/**
 * The courier's protocol on files under <code>&lt;data&gt;/server/</code>: <code>version.txt</code> (declared
 * client version), <code>profiles/&lt;uid&gt;.xml</code> (the accounts it knows), <code>resellers/&lt;username&gt;.xml</code>,
 * <code>series/&lt;baseCode&gt;.xml</code> (allocated ranges), <code>eobd/</code> (received reports) and
 * <code>outbox/&lt;uid&gt;/&lt;n&gt;.&lt;ACTION&gt;.&lt;RecordType&gt;.xml</code>: the changes stored for an account
 * (e.g. <code>1.PROFILE.UserProfile.xml</code> with Confirmed set, a TRK_RESPONSE TrackingSerie to add or to
 * delete, UPDATE_SERVICES, UPDATE_BILLINGOPTIONS, EXT_SHP_PRT_RSP OwnedShipment), delivered with its next INFO
 * (EXT_SHP_PRT_REQ: only the shipments) and then moved to <code>delivered/</code>.
 */
public class CourierServer
{
    private static final int FIRST_BASE_CODE = 20000000;
    private static final int RANGE_AMOUNT = 1000;

    private final File m_folder;

    public CourierServer(File p_dataFolder)
    {
        m_folder = new File(p_dataFolder, "server");
    }

    /**
     * @return the answer (a ServerMessage's XML) to one request entry
     */
    public synchronized String answer(String p_request) throws IOException
    {
        final CommunicationDataManager request = new CommunicationDataManager(p_request);
        final AbstractRecordType record = request.getRecord();
        switch (request.getActionCode())
        {
            case PROFILE:
                return profile((UserProfile) record);
            case INFO:
                return info(((ServerMessage) record).getMessageArray(), null);
            case TRK_REQUEST:
                return trackingRange(((ServerMessage) record).getMessageArray()[0]);
            case EXT_SHP_PRT_REQ:
                return info(((ServerMessage) record).getMessageArray(), ECommunicationActionCode.EXT_SHP_PRT_RSP.name());
            case RESELLER_LOGIN:
                return resellerLogin((ResellerProfile) record);
            case EOBD_REPEAT:
                final EndOfTheDayReport report = (EndOfTheDayReport) record;
                write(new File(m_folder, "eobd/" + report.getUserProfile().getUniqueServerUID() + "-" + System.currentTimeMillis() + ".xml"), report);
                return message(ECommunicationActionCode.EOBD_REPEAT).xmlText();
            default:
                return error("Nepoznat zahtev.");
        }
    }

    private String profile(UserProfile p_profile) throws IOException
    {
        p_profile.setUniqueServerUID(UUID.randomUUID().toString());
        p_profile.setConfirmed(false);
        p_profile.setBlocked(false);
        write(new File(m_folder, "profiles/" + p_profile.getUniqueServerUID() + ".xml"), p_profile);
        return single(ECommunicationActionCode.PROFILE, p_profile);
    }

    private String info(String[] p_uids, String p_onlyAction) throws IOException
    {
        if (p_uids.length == 0)
        {
            return message(ECommunicationActionCode.NO_ACTION).xmlText();
        }
        final ServerMessage answer = message(ECommunicationActionCode.INFO);
        for (String uid : p_uids)
        {
            if (readProfile(uid) == null)
            {
                final UserProfile unknown = UserProfile.Factory.newInstance();
                unknown.setUniqueServerUID(uid);
                answer.addMessage(CommunicationDataManager.prepareRequest(ECommunicationActionCode.ACCOUNT_UNKNOWN_BLOCK, unknown));
                continue;
            }
            final File[] files = new File(m_folder, "outbox/" + uid).listFiles();
            if (files == null)
            {
                continue;
            }
            Arrays.sort(files);
            for (File file : files)
            {
                // <n>.<ACTION>.<RecordType>.xml
                final String[] name = file.getName().split("\\.");
                if (p_onlyAction != null && !p_onlyAction.equals(name[1]))
                {
                    continue;
                }
                final String xml = Files.readString(file.toPath(), StandardCharsets.UTF_8);
                answer.addMessage(CommunicationDataManager.prepareEntry(name[1], name[2], xml));
                final File delivered = new File(m_folder, "delivered/" + uid + "/" + file.getName());
                delivered.getParentFile().mkdirs();
                Files.move(file.toPath(), delivered.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return answer.xmlText();
    }

    private String trackingRange(String p_uid) throws IOException
    {
        final UserProfile profile = readProfile(p_uid);
        if (profile == null)
        {
            return error("Nepoznat korisnik.");
        }
        int base = FIRST_BASE_CODE;
        final File seriesFolder = new File(m_folder, "series");
        final File[] files = seriesFolder.listFiles();
        for (File file : files == null ? new File[0] : files)
        {
            final TrackingSerie serie = parse(file, TrackingSerie.Factory::parse);
            base = Math.max(base, serie.getBaseCode() + serie.getInitialAmount());
        }
        final Calendar now = Calendar.getInstance();
        final Calendar validTo = Calendar.getInstance();
        validTo.add(Calendar.YEAR, 1);
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUserUID(profile.getUID());
        serie.setNumericCountryCode(ECountryCode.valueOf(profile.getCountryCode()).getNumericCountryCode());
        serie.setServiceCenter(profile.getServiceCenter());
        serie.setGroupCode(27);
        serie.setDescription("");
        serie.setActive(true);
        serie.setConfirmed(true);
        serie.setDeliveryMethod("HTTP");
        serie.setEnabled(true);
        serie.setBaseCode(base);
        serie.setInitialAmount(RANGE_AMOUNT);
        serie.setWarningLevel(RANGE_AMOUNT / 10);
        serie.setCreatedTimestamp(now);
        serie.setValidFrom(now);
        serie.setValidTo(validTo);
        serie.setCargoNetID(profile.getCargoNetID());
        serie.setUserUniqueServerUID(p_uid);
        write(new File(seriesFolder, base + ".xml"), serie);
        final ServerMessage answer = message(ECommunicationActionCode.INFO);
        answer.addMessage(CommunicationDataManager.prepareRequest(ECommunicationActionCode.TRK_RESPONSE, serie));
        return answer.xmlText();
    }

    private String resellerLogin(ResellerProfile p_login) throws IOException
    {
        final File file = new File(m_folder, "resellers/" + p_login.getUsername() + ".xml");
        if (file.isFile())
        {
            final ResellerProfile reseller = parse(file, ResellerProfile.Factory::parse);
            if (reseller.getPassword().equals(p_login.getPassword()))
            {
                return single(ECommunicationActionCode.RESELLER_LOGIN, reseller);
            }
        }
        return error("Pogre\u0161no korisni\u010dko ime ili lozinka.");
    }

    private UserProfile readProfile(String p_uid) throws IOException
    {
        final File file = new File(m_folder, "profiles/" + p_uid + ".xml");
        return file.isFile() ? parse(file, UserProfile.Factory::parse) : null;
    }

    private ServerMessage message(ECommunicationActionCode p_code) throws IOException
    {
        final File versionFile = new File(m_folder, "version.txt");
        final ServerMessage message = ServerMessage.Factory.newInstance();
        message.setCode(p_code.name());
        message.setVersion(versionFile.isFile() ? Files.readString(versionFile.toPath()).trim() : "0.0.0");
        return message;
    }

    private String single(ECommunicationActionCode p_code, AbstractRecordType p_record) throws IOException
    {
        final ServerMessage answer = message(p_code);
        answer.addMessage(CommunicationDataManager.prepareRequest(p_code, p_record));
        return answer.xmlText();
    }

    private String error(String p_text) throws IOException
    {
        final ServerMessage answer = message(ECommunicationActionCode.ERROR);
        answer.addMessage(p_text);
        return answer.xmlText();
    }

    private static void write(File p_file, XmlObject p_record) throws IOException
    {
        p_file.getParentFile().mkdirs();
        Files.writeString(p_file.toPath(), p_record.xmlText(), StandardCharsets.UTF_8);
    }

    private interface Parser<T>
    {
        T parse(File p_file) throws Exception;
    }

    private static <T> T parse(File p_file, Parser<T> p_parser) throws IOException
    {
        try
        {
            return p_parser.parse(p_file);
        }
        catch (Exception e)
        {
            throw new IOException(p_file + ": " + e.getMessage(), e);
        }
    }
}
