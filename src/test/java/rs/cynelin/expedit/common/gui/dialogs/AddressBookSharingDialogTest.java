/*
 * Checks that the UIDs an address book is shared with are kept in a file named FILE_NAME inside
 * the profile's default files folder, and are read back as the same set.
 */
package rs.cynelin.expedit.common.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddressBookSharingDialogTest
{
    @TempDir
    Path m_folder;

    @Test
    void choiceIsKeptInTheProfilesDataFolder() throws IOException
    {
        UserProfile profile = UserProfile.Factory.newInstance();
        // The folder does not exist yet, so saving must create it.
        profile.addNewWorkspaceConfigurationProfile().setFilesDefaultFolder(m_folder.resolve("Firma_d.o.o").toString());
        // Without a saved file, the loaded set is empty.
        assertTrue(AddressBookSharingDialog.loadSharedWith(profile).isEmpty());

        // Compared as sets, so the order of the UIDs does not matter.
        Set<String> uids = new TreeSet<>(Arrays.asList("3", "12"));
        AddressBookSharingDialog.saveSharedWith(profile, uids);

        assertTrue(new File(m_folder.toFile(), "Firma_d.o.o/" + AddressBookSharingDialog.FILE_NAME).isFile());
        assertEquals(uids, AddressBookSharingDialog.loadSharedWith(profile));
    }
}
