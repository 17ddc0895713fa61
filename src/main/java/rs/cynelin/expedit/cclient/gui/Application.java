package rs.cynelin.expedit.cclient.gui;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the Expedit client: creates the display and runs the workbench.
 */
public class Application implements IApplication
{
    private static final String SPLASH_HANDLE = "org.eclipse.equinox.launcher.splash.handle";

    public Object start(IApplicationContext p_context) throws Exception
    {
        Display display = PlatformUI.createDisplay();
        try
        {
            if (System.getProperty(SPLASH_HANDLE) == null)
            {
                createSplashShell(display);
            }
            int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        }
        finally
        {
            display.dispose();
            // started by EclipseStarter.main, the framework stops and the JVM ends only without osgi.noShutdown
            System.setProperty("osgi.noShutdown", Boolean.FALSE.toString());
        }
    }

    /**
     * Started without the native launcher, no splash window exists: create the one the workbench and
     * ExtensibleSplashHandler paint on, the way the launcher hands it over.
     */
    private void createSplashShell(Display p_display) throws Exception
    {
        URL url = FileLocator.toFileURL(FrameworkUtil.getBundle(Application.class).getEntry("splash.png"));
        String path = new File(url.getPath()).getAbsolutePath();
        Image image = new Image(p_display, path);
        Rectangle size = image.getBounds();
        image.dispose();
        Rectangle screen = p_display.getPrimaryMonitor().getBounds();
        Shell shell = new Shell(p_display, SWT.NO_TRIM);
        shell.setBounds(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2, size.width, size.height);
        p_display.setData("org.eclipse.ui.workbench.splashShell", shell);
        System.setProperty("org.eclipse.equinox.launcher.splash.location", path);
        System.setProperty(SPLASH_HANDLE, Long.toString(shell.handle));
    }

    public void stop()
    {
        if (PlatformUI.isWorkbenchRunning())
        {
            final Display display = PlatformUI.getWorkbench().getDisplay();
            display.syncExec(new Runnable()
            {
                public void run()
                {
                    PlatformUI.getWorkbench().close();
                }
            });
        }
    }
}
