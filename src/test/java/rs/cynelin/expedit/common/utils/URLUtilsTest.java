/*
 * Checks readURLtoStrings against the stub server, which answers a URL with the file stored in its
 * data folder under host and path.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading lines of an online resource (the parcel shops' CSV files).
 */
class URLUtilsTest
{
    @BeforeAll
    static void startStub() throws Exception
    {
        TestWorkspace.startStub();
    }

    @Test
    void readsLinesInTheGivenCharsetAndFailsOnAMissingResource() throws Exception
    {
        // Cp1250 bytes with one CRLF and one LF ending, so reading must use the named charset and
        // accept both line ends.
        Files.write(TestWorkspace.stubFile("shared.parcel-updates.example/a.csv"), "Niš;1\r\nČačak;2\n".getBytes("Cp1250"));

        assertEquals(List.of("Niš;1", "Čačak;2"), URLUtils.readURLtoStrings("http://shared.parcel-updates.example/a.csv", "Cp1250"));
        // A resource the stub has no file for makes the call throw FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> URLUtils.readURLtoStrings("http://shared.parcel-updates.example/missing.csv"));
    }
}
