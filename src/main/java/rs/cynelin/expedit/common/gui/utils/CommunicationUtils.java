package rs.cynelin.expedit.common.gui.utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

import e10.AbstractRecordType;
import e10.ServerMessage;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/**
 * HTTP communication with the courier's server (<code>server.protocol</code>://<code>server.address</code>):
 * a request entry is POSTed to <code>/expedit</code>, the answer is a ServerMessage. An answer that carries
 * the one record sent back (e.g. PROFILE, RESELLER_LOGIN) is returned as that record.
 */
public class CommunicationUtils
{
    /**
     * Whether the last contact with the server succeeded.
     */
    public static boolean SERVER_CONNECTION_ALIVE = true;

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Sends the request; on failure warns the user and returns null. Offline (no internet connection set) it
     * sends nothing and returns null.
     */
    public static AbstractRecordType manageRequest(String p_urlData, Object p_unused, IProgressMonitor p_monitor)
    {
        if (!ProxySettings.getInstance().hasInternetConnection())
        {
            return null;
        }
        p_monitor.subTask(getServerAddress());
        final AbstractRecordType response = manageRequestQuiet(p_urlData);
        if (response == null)
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, Messages.LoginView_6);
                }
            });
        }
        return response;
    }

    /**
     * Sends the request without any UI; returns null on failure (logged).
     */
    public static AbstractRecordType manageRequestQuiet(String p_urlData)
    {
        try
        {
            final HttpURLConnection connection = open("/expedit");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(p_urlData.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream())
            {
                final AbstractRecordType response = toRecord(ServerMessage.Factory.parse(in));
                SERVER_CONNECTION_ALIVE = true;
                return response;
            }
        }
        catch (Exception e)
        {
            SERVER_CONNECTION_ALIVE = false;
            AppUtils.getLogger().logWarning(String.format("[CU001] %s: %s", getServerAddress(), e), true);
            return null;
        }
    }

    /**
     * Offline mode: reads the server's answer from a file the user picks (the answer the courier sent).
     *
     * @return the answer, null when cancelled or unreadable
     */
    public static AbstractRecordType manageManualResponse(Object p_unused)
    {
        final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        dialog.setText(Messages.CommunicationUtils_4);
        dialog.setFilterExtensions(new String[] {"*.xml"});
        final String path = dialog.open();
        if (path == null)
        {
            return null;
        }
        try
        {
            return toRecord(ServerMessage.Factory.parse(new File(path)));
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
            return null;
        }
    }

    /**
     * @return true when there is an answer and it is not an ERROR message
     */
    public static boolean isResponseOK(AbstractRecordType p_response)
    {
        return p_response != null && !(p_response instanceof ServerMessage
            && ECommunicationActionCode.ERROR.name().equals(((ServerMessage) p_response).getCode()));
    }

    /**
     * @return whether the server answers <code>/alive</code>; also sets SERVER_CONNECTION_ALIVE
     */
    public static boolean isServerAlive()
    {
        try
        {
            final HttpURLConnection connection = open("/alive");
            SERVER_CONNECTION_ALIVE = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        }
        catch (Exception e)
        {
            SERVER_CONNECTION_ALIVE = false;
        }
        return SERVER_CONNECTION_ALIVE;
    }

    private static AbstractRecordType toRecord(ServerMessage p_message)
    {
        final ECommunicationActionCode code = ECommunicationActionCode.getValueOfSafely(p_message.getCode());
        final String[] entries = p_message.getMessageArray();
        if (code != ECommunicationActionCode.INFO && code != ECommunicationActionCode.NO_ACTION
            && code != ECommunicationActionCode.ERROR && entries.length == 1)
        {
            final AbstractRecordType record = new CommunicationDataManager(entries[0]).getRecord();
            if (record != null)
            {
                return record;
            }
        }
        return p_message;
    }

    private static HttpURLConnection open(String p_path) throws Exception
    {
        final URL url = new URL(NetworkUtils.getHttpProtocol() + "://" + getServerAddress() + p_path);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        return connection;
    }

    private static String getServerAddress()
    {
        return AppConfiguration.getInstance().getProperty("server.address", "server.courier.example");
    }
}
