package rs.cynelin.expedit.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * A temporary workspace configured for one country and customer, served by the stub server on a temporary
 * copy of <code>stubs/data</code>, with the session created so the online jobs run.
 */
public class TestWorkspace
{
    private static File s_stubData;

    /**
     * The settings file is written first, then the workspace property, then the stub and proxy.
     * The session is created last, once all of these are in place; %n gives platform line
     * separators.
     */
    public static Path create(String p_country, String p_customer) throws IOException
    {
        Path folder = Files.createTempDirectory("expedit-ws");
        Files.writeString(folder.resolve(AppConfiguration.FILE_NAME),
                String.format("country=%s%ncustomer=%s%nserver.protocol=http%n", p_country, p_customer));
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, folder.toString());
        startStub();
        SessionDataProvider.getInstance();
        return folder;
    }

    /**
     * Starts the stub server on a temporary copy of <code>stubs/data</code>; the JVM's HTTP proxy is set to it.
     */
    public static void startStub() throws IOException
    {
        s_stubData = Files.createTempDirectory("stub-data").toFile();
        // Resolved against the working directory. The files are copied so tests can change them
        // without touching the originals.
        Path data = Path.of("..", "stubs", "data");
        try (Stream<Path> files = Files.walk(data))
        {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
            {
                Files.copy(file, stubFile(data.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
        // Port 0 takes a free port, and each call repoints the JVM proxy at the new stub.
        StubServer stub = new StubServer(0, s_stubData);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(stub.getPort()));
    }

    /**
     * @return the stub's data file <code>&lt;host&gt;/&lt;path&gt;</code> (its folder created)
     */
    public static Path stubFile(String p_hostAndPath) throws IOException
    {
        Path file = s_stubData.toPath().resolve(p_hostAndPath);
        // Creating the folders lets the copy above and put write to any path.
        Files.createDirectories(file.getParent());
        return file;
    }

    /**
     * Makes the stub answer <code>http://&lt;host&gt;/&lt;path&gt;</code> with the text.
     */
    public static void put(String p_hostAndPath, String p_text) throws IOException
    {
        Files.writeString(stubFile(p_hostAndPath), p_text, StandardCharsets.UTF_8);
    }

    /**
     * Makes the JVM's HTTP proxy a server that takes each request and answers nothing for 20 s, until it is closed.
     */
    public static ServerSocket silentProxy() throws IOException
    {
        // Loopback only, with a backlog of 10 and a free port.
        final ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread server = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                    {
                        // Connections are taken one at a time and each is held 20 s without a
                        // reply. Closing the server socket makes accept throw, which ends the
                        // thread.
                        try (Socket request = silent.accept())
                        {
                            Thread.sleep(20000);
                        }
                    }
                }
                catch (Exception e)
                {
                    // closed
                }
            }
        };
        // A daemon thread, so a blocked accept or sleep does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        // Only the port changes; the proxy host stays as startStub set it.
        System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
        return silent;
    }

    /**
     * Runs the job as the program schedules it and waits until it is done.
     */
    public static void run(Job p_job) throws InterruptedException
    {
        // join blocks until the job has finished, whatever its result.
        p_job.schedule();
        p_job.join();
    }
}
