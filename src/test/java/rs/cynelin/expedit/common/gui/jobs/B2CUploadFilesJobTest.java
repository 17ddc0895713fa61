/*
 * Runs B2CUploadFilesJob on a test workspace and checks three things: the outbox file reaches the
 * stub's upload folder unchanged, the outbox ends up empty, and the file is moved to sent.
 */
package rs.cynelin.expedit.common.gui.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.utils.TestWorkspace;

class B2CUploadFilesJobTest
{
    @Test
    void outboxFilesArePutAndMovedToSent() throws Exception
    {
        Path workspace = TestWorkspace.create("RS", "B2C_PARTNER_SERBIA");
        Path outbox = Files.createDirectories(workspace.resolve("users/b2c/outbox"));
        // The space in the file name checks that the name is kept through both the upload and the
        // move.
        Files.writeString(outbox.resolve("orders 1.csv"), "1;Ana;Beograd\n");

        TestWorkspace.run(new B2CUploadFilesJob());

        assertEquals("1;Ana;Beograd\n", Files.readString(TestWorkspace.stubFile("received/b2c.partner.example/ws/upload/orders 1.csv")));
        assertEquals(0, outbox.toFile().list().length);
        assertEquals("1;Ana;Beograd\n", Files.readString(workspace.resolve("users/b2c/sent/orders 1.csv")));
    }
}
