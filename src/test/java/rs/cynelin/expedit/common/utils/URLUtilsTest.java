package rs.cynelin.expedit.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class URLUtilsTest
{
    @TempDir
    Path m_folder;

    @Test
    void downloadsUnpacksAndChecksumsAnUpdate() throws Exception
    {
        ProxyStub proxy = new ProxyStub();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            out.putNextEntry(new ZipEntry("plzr_1.unl"));
            out.write("11000|Beograd|\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("sub/svcz_1.unl"));
            out.write("11000|110|2|\n".getBytes(StandardCharsets.UTF_8));
        }
        proxy.m_content.put("common.updates.example/update.zip", zip.toByteArray());
        proxy.put("common.updates.example/checksum.txt", "abc\n");

        int[] worked = new int[1];
        File zipFile = m_folder.resolve("update.zip").toFile();
        URLUtils.downloadFile("http://common.updates.example/update.zip?tm=1", zipFile, new NullProgressMonitor()
        {
            @Override
            public void worked(int p_work)
            {
                worked[0] += p_work;
            }
        }, 99, "");
        assertEquals(99, worked[0]);

        File folder = m_folder.resolve("postalCodes").toFile();
        URLUtils.unpackArchive(zipFile, folder);
        assertEquals("11000|110|2|\n", Files.readString(new File(folder, "sub/svcz_1.unl").toPath()));

        // checksum.txt is compared as read: the line break is not part of it
        String checksum = URLUtils.readURLtoString("http://common.updates.example/checksum.txt");
        File abc = m_folder.resolve("abc.txt").toFile();
        Files.writeString(abc.toPath(), checksum);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getChecksum(abc));
    }

    @Test
    void readsLinesInTheGivenCharsetAndFailsOnAMissingResource() throws Exception
    {
        ProxyStub proxy = new ProxyStub();
        proxy.m_content.put("shared.parcel-updates.example/a.csv", "Niš;1\r\nČačak;2\n".getBytes("Cp1250"));

        assertEquals(List.of("Niš;1", "Čačak;2"), URLUtils.readURLtoStrings("http://shared.parcel-updates.example/a.csv", "Cp1250"));
        assertThrows(FileNotFoundException.class, () -> URLUtils.readURLtoStrings("http://shared.parcel-updates.example/missing.csv"));
    }
}
