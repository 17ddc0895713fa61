package rs.cynelin.expedit.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

/**
 * The steps of the postal-code update (ApplicationWorkbenchAdvisor) against the stub's update directory, and reading lines.
 */
class URLUtilsTest
{
    private static final String POSTAL_CODES = "http://common.updates.example/resources/rs/postalCodes";

    @TempDir
    Path m_folder;

    @BeforeAll
    static void startStub() throws Exception
    {
        TestWorkspace.startStub();
    }

    @Test
    void postalCodesUpdateIsDownloadedCheckedAndUnpacked() throws Exception
    {
        assertTrue(new Version(URLUtils.readURLtoString(POSTAL_CODES + "/version.txt?tm=1").trim()).compareTo(Version.parseVersion("1.0.0.20200101000000")) > 0);
        String checksum = URLUtils.readURLtoString(POSTAL_CODES + "/checksum.txt?tm=1");

        int[] worked = new int[1];
        File zipFile = m_folder.resolve("update.zip").toFile();
        URLUtils.downloadFile(POSTAL_CODES + "/update.zip?tm=1", zipFile, new NullProgressMonitor()
        {
            @Override
            public void worked(int p_work)
            {
                worked[0] += p_work;
            }
        }, 99, "");
        assertEquals(99, worked[0]);
        assertEquals(checksum, FileUtils.getChecksum(zipFile));

        File folder = m_folder.resolve("postalCodes").toFile();
        URLUtils.unpackArchive(zipFile, folder);
        assertEquals(Files.readString(TestWorkspace.stubFile("common.updates.example/resources/rs/postalCodes/update/plzr_1.unl")),
                Files.readString(new File(folder, "plzr_1.unl").toPath()));
    }

    @Test
    void readsLinesInTheGivenCharsetAndFailsOnAMissingResource() throws Exception
    {
        Files.write(TestWorkspace.stubFile("shared.parcel-updates.example/a.csv"), "Niš;1\r\nČačak;2\n".getBytes("Cp1250"));

        assertEquals(List.of("Niš;1", "Čačak;2"), URLUtils.readURLtoStrings("http://shared.parcel-updates.example/a.csv", "Cp1250"));
        assertThrows(FileNotFoundException.class, () -> URLUtils.readURLtoStrings("http://shared.parcel-updates.example/missing.csv"));
    }
}
