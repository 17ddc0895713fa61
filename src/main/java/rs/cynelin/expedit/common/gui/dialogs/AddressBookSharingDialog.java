package rs.cynelin.expedit.common.gui.dialogs;

import e10.UserProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Lets a power user choose the other user profiles that share his address book; the choice is kept in
 * <code>addressBookSharing.properties</code> (key <code>sharedWith</code>: the profiles' UIDs) in his data folder.
 */
public class AddressBookSharingDialog extends TitleAreaDialog
{
    static final String FILE_NAME = "addressBookSharing.properties"; //$NON-NLS-1$

    static final String KEY_SHARED_WITH = "sharedWith"; //$NON-NLS-1$

    private final UserProfile m_profile;

    private Table m_table;

    public AddressBookSharingDialog()
    {
        super(Display.getDefault().getActiveShell());
        m_profile = DataProvider.getInstance().getUserProfile();
    }

    @Override
    protected void configureShell(Shell p_shell)
    {
        super.configureShell(p_shell);
        p_shell.setText(Messages.AddressBookSharingDialog_0);
    }

    @Override
    protected Control createDialogArea(Composite p_parent)
    {
        Composite area = (Composite) super.createDialogArea(p_parent);
        setTitle(Messages.AddressBookSharingDialog_0);
        setMessage(Messages.AddressBookSharingDialog_1);

        m_table = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 240;
        m_table.setLayoutData(data);

        Set<String> sharedWith = loadSharedWith(m_profile);
        for (UserProfile other : DataProvider.getInstance().getUserProfiles())
        {
            if (other.getUID() != m_profile.getUID())
            {
                TableItem item = new TableItem(m_table, SWT.NONE);
                item.setText(other.getName());
                item.setData(String.valueOf(other.getUID()));
                item.setChecked(sharedWith.contains(item.getData()));
            }
        }
        return area;
    }

    @Override
    protected void okPressed()
    {
        Set<String> sharedWith = new TreeSet<>();
        for (TableItem item : m_table.getItems())
        {
            if (item.getChecked())
            {
                sharedWith.add((String) item.getData());
            }
        }
        try
        {
            saveSharedWith(m_profile, sharedWith);
            super.okPressed();
        }
        catch (IOException e)
        {
            AppUtils.getLogger().logException(e);
            setErrorMessage(e.getMessage());
        }
    }

    /**
     * The sharing file in the profile's data folder (the folder made at registration; by the profile's name
     * under the users' folder when none is recorded).
     */
    static File getSharingFile(UserProfile p_profile)
    {
        String folder = p_profile.getWorkspaceConfigurationProfile() == null ? null : p_profile.getWorkspaceConfigurationProfile().getFilesDefaultFolder();
        File dataFolder = folder == null || folder.isEmpty() ? new File(WorkspaceUtils.getAllUsersDataFolder(), p_profile.getName()) : new File(folder);
        return new File(dataFolder, FILE_NAME);
    }

    /**
     * UIDs of the profiles that share the profile's address book; none when nothing was stored.
     */
    static Set<String> loadSharedWith(UserProfile p_profile)
    {
        Set<String> uids = new TreeSet<>();
        File file = getSharingFile(p_profile);
        if (file.isFile())
        {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }
            catch (IOException e)
            {
                AppUtils.getLogger().logException(e);
            }
            String value = properties.getProperty(KEY_SHARED_WITH, "").trim(); //$NON-NLS-1$
            if (!value.isEmpty())
            {
                uids.addAll(Arrays.asList(value.split(","))); //$NON-NLS-1$
            }
        }
        return uids;
    }

    static void saveSharedWith(UserProfile p_profile, Collection<String> p_uids) throws IOException
    {
        File file = getSharingFile(p_profile);
        file.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.setProperty(KEY_SHARED_WITH, String.join(",", p_uids)); //$NON-NLS-1$
        try (OutputStream out = new FileOutputStream(file))
        {
            properties.store(out, null);
        }
    }
}
