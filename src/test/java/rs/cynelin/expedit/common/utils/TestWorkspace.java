package rs.cynelin.expedit.common.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * A temporary workspace configured for one country and customer, served by a {@link ProxyStub}, with the
 * session created so the online jobs run.
 */
public class TestWorkspace
{
    public static Path create(String p_country, String p_customer) throws IOException
    {
        Path folder = Files.createTempDirectory("expedit-ws");
        Files.writeString(folder.resolve(AppConfiguration.FILE_NAME),
                String.format("country=%s%ncustomer=%s%nserver.protocol=http%n", p_country, p_customer));
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, folder.toString());
        SessionDataProvider.getInstance();
        return folder;
    }

    /**
     * @return the stub server's data file <code>stubs/data/&lt;host&gt;/&lt;path&gt;</code>
     */
    public static byte[] stubData(String p_hostAndPath) throws IOException
    {
        return Files.readAllBytes(Path.of("..", "stubs", "data", p_hostAndPath));
    }
}
