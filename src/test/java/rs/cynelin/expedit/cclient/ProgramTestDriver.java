/*
 * Drives the running client through a scripted session from its workbench startup hook and records
 * what it observes as properties. The workbench calls earlyStartup off the UI thread. It runs
 * drive, then stores m_results in the workspace and closes the workbench, so the results file is
 * written even when drive throws; the throwable is recorded under "error". Every widget access
 * goes through ui, which runs a step with Display.syncExec and rethrows the step's exception on
 * the calling thread. waitFor polls such steps every 200 ms for up to 90 s. The sections of drive
 * depend on their order: login before the imports, the imports before the tracking series are
 * deleted, and the server logout before the second login.
 */
package rs.cynelin.expedit.cclient;

import e10.Shipment;
import e10.TrackingSerie;
import e10.UserProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.cclient.gui.commands.handlers.CheckServerUpdatesHandler;
import rs.cynelin.expedit.cclient.gui.views.AbstractLoginView;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.LogoutHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveRecordHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Runs inside the program that ProgramIT starts (a fragment of the plug-in, a startup of its workbench): uses the
 * login screen, the auto-import folder, the save command and the logout command as a user would, writes what it
 * saw into {@link #RESULTS} in the workspace, then closes the program.
 */
public class ProgramTestDriver implements IStartup
{
    /**
     * Name, relative to the workspace root, of the file into which earlyStartup stores m_results
     * as UTF-8 properties.
     */
    public static final String RESULTS = "driver.properties";

    /**
     * Each observation is kept under a fixed key; if drive fails, it holds whatever was set before
     * the failure plus "error".
     */
    private final Properties m_results = new Properties();
    /**
     * Captured at the start of earlyStartup; ui, dialogTexts and every asyncExec use it, so it
     * must be set before drive runs.
     */
    private Display m_display;
    /**
     * Auto-import folder read from the client configuration at the start of drive; drop moves
     * files into it and waitUntilImported lists it.
     */
    private File m_folder;

    @Override
    public void earlyStartup()
    {
        m_display = PlatformUI.getWorkbench().getDisplay();
        try
        {
            // Catching Throwable, not only Exception, still lets the results be written and the
            // workbench closed after an Error.
            drive();
        }
        catch (Throwable e)
        {
            m_results.setProperty("error", e.toString());
            AppUtils.getLogger().logException(e);
        }
        // Written after drive whatever its outcome, so partial results survive a failure.
        try (Writer l_out = Files.newBufferedWriter(new File(WorkspaceUtils.getRootFolder(), RESULTS).toPath(), StandardCharsets.UTF_8))
        {
            m_results.store(l_out, null);
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
        }
        // Closing is posted to the UI thread, where the workbench must be closed; it is queued
        // only after the results file has been written.
        m_display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                PlatformUI.getWorkbench().close();
            }
        });
    }

    /**
     * Scripted session: each section sets a precondition, acts as a user or the file system would,
     * waits for the effect and records it. Later sections rely on the state left by earlier ones,
     * such as the logged-in profile, the printer set to null and the shipments already saved.
     */
    private void drive() throws Exception
    {
        m_folder = new File(AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportFolder());
        // The profiles table, password field and registration fields can only be reached once the
        // login view exists.
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return PartManager.getInstance().getWorkbenchPart(AbstractLoginView.ID()) != null;
            }
        });
        // With null it closes whatever startup dialogs are open without waiting, so their texts do
        // not mix with later ones.
        closeDialogs(null);
        StringBuilder l_names = new StringBuilder();
        // Each name is followed by ';', so two profiles give "A;B;".
        for (UserProfile l_profile : DataProvider.getInstance().getUserProfiles())
        {
            l_names.append(l_profile.getName()).append(';');
        }
        m_results.setProperty("profiles", l_names.toString());
        m_results.setProperty("postalCodesVersion", String.valueOf(DBHandlerSysVars.getSysVar(SYSVARS.SYS_POSTALCODES_VERSION)));

        // a new profile sent while the courier's server keeps silent: the window answers meanwhile
        m_results.setProperty("answersWhileSending", Boolean.toString(sendNewProfileToSilentServer()));
        // Waits for the dialog formatted with the licence's customer name and the fixed code, then
        // records and closes every open dialog.
        m_results.setProperty("sendDialogs", closeDialogs(String.format(Messages.ProfilesView_43,
                DataProvider.getInstance().getUserLicence().getCustomerName(), "SWCPV012")));

        // Enter in the password field: refused while the login is blocked, then the login
        SessionDataProvider.getInstance().setLoginBlocked();
        // pressEnterInPassword runs synchronously on the UI thread, so the logged-in state read
        // next already reflects how the blocked login handled the Enter.
        pressEnterInPassword();
        m_results.setProperty("loggedInWhileBlocked", Boolean.toString(SessionDataProvider.getInstance().isUserLoggedIn()));
        SessionDataProvider.getInstance().setLoginAllowed();
        pressEnterInPassword();
        // Imports and printing below need both the auto-import perspective active and FOP loaded.
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return SessionDataProvider.getInstance().isAutoImportPerspectiveActive() && SessionDataProvider.getInstance().isFopLoaded();
            }
        });
        // InitFOPJob's warning when the machine has no printer
        closeDialogs(AppUtils.getDefaultPrinter() == null && PrintUtils.getPrintersList().length == 0 ? Messages.Error_NoPrintersAvailable : null);
        // The profile logged in now; the server-logout section later deletes its stub file by its
        // server UID.
        final UserProfile l_profile = DataProvider.getInstance().getUserProfile();
        m_results.setProperty("loggedIn", l_profile.getName());
        // the courier's settings for this profile, and no printer whatever this machine has
        l_profile.setAutoImportShipmentMethod(EAutoImportShipmentMethod.PROFILE.name());
        // With no default printer, the sticker print after the save ends in the no-printer message
        // that is awaited below.
        AppUtils.setDefaultPrinter(null);

        // auto import, stickers printed manually (client.autoImportPrintManually)
        Files.writeString(new File(WorkspaceUtils.getRootFolder(), "a.csv").toPath(), "A-1;Petar Petrović;Kneza Miloša 5;11000;Beograd;;2,5;;\r\n");
        // One sheet with one row of nine string cells in the same column layout as the CSV lines;
        // cell i gets l_cells[i].
        try (XSSFWorkbook l_workbook = new XSSFWorkbook(); OutputStream l_out = new FileOutputStream(new File(WorkspaceUtils.getRootFolder(), "b.xlsx")))
        {
            Row l_row = l_workbook.createSheet().createRow(0);
            String[] l_cells = { "B-2", "Jovana Jovanović", "Cara Dušana 14", "18000", "Niš", "", "1", "2400", "" };
            for (int i = 0; i < l_cells.length; i++)
            {
                l_row.createCell(i).setCellValue(l_cells[i]);
            }
            l_workbook.write(l_out);
        }
        // Every field but the first is empty; waitUntilImported accepts any of the renamed endings
        // for it.
        Files.writeString(new File(WorkspaceUtils.getRootFolder(), "bad.csv").toPath(), "X-9;;;;;;;;\r\n");
        // Files are written whole in the workspace and then moved, so the folder watcher never
        // sees a half-written file.
        drop("a.csv", "b.xlsx", "bad.csv");
        waitUntilImported();
        // Records and closes every dialog the three imports raised, without waiting for a
        // particular one.
        m_results.setProperty("importDialogs", closeDialogs(null));

        // the save command, the profile asking for a sticker
        l_profile.getWorkspaceConfigurationProfile().setEditorShipmentSavePrintsSticker(true);
        final File l_file = new File(WorkspaceUtils.getRootFolder(), "c.txt");
        Files.writeString(l_file.toPath(), "C-3;Ana Anić;Bulevar 1;21000;Novi Sad;;1;;\r\n");
        // Runs on the UI thread. It loads c.txt into the auto-import editor and executes the save
        // through the editor site's handler service, so the handler runs in the editor's context.
        ui(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                // The cast relies on the auto-import perspective being active, so the found editor
                // view is the auto-import editor.
                ShipmentEditorView_AutoImport l_editor = (ShipmentEditorView_AutoImport) WorkbenchUtils.findEditorView();
                l_editor.loadFileRecord(l_file);
                return ((IHandlerService) l_editor.getSite().getService(IHandlerService.class)).executeCommand(SaveRecordHandler.ID, null);
            }
        });
        // The sticker the profile now asks for cannot print with the default printer set to null,
        // so this waits for that message.
        m_results.setProperty("printDialogs", closeDialogs(Messages.Error_NoPrintersAvailable));

        // a file that cannot be renamed after its save (a folder of its .done name is in the way) is saved once
        new File(m_folder, "e.csv.done/kept").mkdirs();
        Files.writeString(new File(WorkspaceUtils.getRootFolder(), "e.csv").toPath(), "E-5;Ana Anić;Bulevar 1;21000;Novi Sad;;1;;\r\n");
        drop("e.csv");
        // The a, b, c and e records, each saved once, make four shipments; bad.csv adds none to
        // this count.
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return DataProvider.getInstance().getDBHandlerShipment().getRecords().size() >= 4;
            }
        });
        // Ten folder-check intervals let the watcher meet e.csv, still unrenamed, several times;
        // any repeated save would show up in "shipments".
        Thread.sleep(10 * AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportCheckFolderIntervalMS());

        // no free number left
        for (TrackingSerie l_serie : DataProvider.getInstance().getDBHandlerTrackingSeries().getRecords())
        {
            // With every tracking series deleted, the next save finds no free parcel number.
            DataProvider.getInstance().getDBHandlerTrackingSeries().deleteRecord(l_serie);
        }
        Files.writeString(new File(WorkspaceUtils.getRootFolder(), "d.csv").toPath(), "D-4;Ana Anić;Bulevar 1;21000;Novi Sad;;1;;\r\n");
        drop("d.csv");
        waitUntilImported();
        // Waits for the save handler's message about the missing number.
        m_results.setProperty("noNumberDialogs", closeDialogs(Messages.SaveRecordHandler_0));
        StringBuilder l_shipments = new StringBuilder();
        for (Shipment l_shipment : DataProvider.getInstance().getDBHandlerShipment().getRecords())
        {
            // Each entry is reference=first parcel number, for example "A-1=...;";
            // getPacketsArray(0) expects every shipment to have at least one packet.
            l_shipments.append(l_shipment.getReferenceNr()).append('=').append(l_shipment.getPacketsArray(0).getParcelNumber()).append(';');
        }
        m_results.setProperty("shipments", l_shipments.toString());

        // the server no longer knows the logged-in profile: its check of changes logs it out
        new File(System.getenv("EXPEDIT_STUB_PROFILES"), l_profile.getUniqueServerUID() + ".xml").delete();
        // Runs the server check as a command with no parameters, on the UI thread.
        execute(CheckServerUpdatesHandler.ID, Collections.<String, String>emptyMap());
        m_results.setProperty("serverLogoutDialogs", closeDialogs(String.format(Messages.ProfilesRequestHandler_1, l_profile.getName())));
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return !SessionDataProvider.getInstance().isUserLoggedIn();
            }
        });
        // Recorded once the logout has completed, as the wait above ensures.
        m_results.setProperty("serverLogoutPerspectives", openPerspectives());

        // another profile, kept without password as the courier may keep one, logs in with the button, then out from the menu
        UserProfile l_other = DataProvider.getInstance().getUserProfiles().get(0);
        // The first stored profile is made unprotected with an empty password and saved, so its
        // login needs no typing.
        l_other.setPasswordProtected(false);
        l_other.setPassword("");
        DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(l_other);
        // The table is reloaded so it shows the saved change. setSelection does not send a
        // Selection event in SWT, so the event is fired by hand for the view to react.
        ui(new Callable<Object>()
        {
            @Override
            public Object call()
            {
                ((AbstractLoginView) PartManager.getInstance().getWorkbenchPart(AbstractLoginView.ID())).reloadProfilesTable();
                Shell l_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                Table l_profiles = find(l_shell, Table.class, SWT.NONE);
                l_profiles.setSelection(0);
                l_profiles.notifyListeners(SWT.Selection, new Event());
                Button l_login = findButton(l_shell, Messages.ProfilesView_14);
                // A disabled button means the unprotected profile was not accepted; the row's text
                // names the profile in the failure.
                if (!l_login.getEnabled())
                {
                    throw new IllegalStateException("login disabled for " + l_profiles.getItem(0).getText());
                }
                l_login.notifyListeners(SWT.Selection, new Event());
                return null;
            }
        });
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return SessionDataProvider.getInstance().isUserLoggedIn();
            }
        });
        m_results.setProperty("loggedInAgain", DataProvider.getInstance().getUserProfile().getName());
        // Logs out through the command with the parameter nonInteractiveCall set to "true".
        execute(LogoutHandler.ID, Collections.singletonMap("nonInteractiveCall", "true"));
        m_results.setProperty("perspectives", openPerspectives());
    }

    /**
     * Builds a ParameterizedCommand from the command id and parameter map and runs it through the
     * workbench handler service on the UI thread; the handler's return value is dropped.
     */
    private void execute(final String p_command, final Map<String, String> p_parameters) throws Exception
    {
        ui(new Callable<Object>()
        {
            @Override
            public Object call() throws Exception
            {
                ICommandService l_commands = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
                IHandlerService l_handlers = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
                return l_handlers.executeCommand(ParameterizedCommand.generateCommand(l_commands.getCommand(p_command), p_parameters), null);
            }
        });
    }

    /** The ids of the perspectives open in the window, each ended by ';'. */
    private String openPerspectives() throws Exception
    {
        // Runs on the UI thread, where the active page is read.
        return ui(new Callable<String>()
        {
            @Override
            public String call()
            {
                StringBuilder l_perspectives = new StringBuilder();
                for (IPerspectiveDescriptor l_perspective : WorkbenchUtils.getActivePage().getOpenPerspectives())
                {
                    l_perspectives.append(l_perspective.getId()).append(';');
                }
                return l_perspectives.toString();
            }
        });
    }

    /** Selects the first profile, types its password and presses Enter in the password field. */
    private void pressEnterInPassword() throws Exception
    {
        ui(new Callable<Object>()
        {
            @Override
            public Object call()
            {
                Shell l_shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                Table l_profiles = find(l_shell, Table.class, SWT.NONE);
                // Fired by hand because setSelection alone sends no Selection event.
                l_profiles.setSelection(0);
                l_profiles.notifyListeners(SWT.Selection, new Event());
                // The first Text whose style includes SWT.PASSWORD, searched depth-first from the
                // window shell.
                Text l_password = find(l_shell, Text.class, SWT.PASSWORD);
                l_password.setText("expedit");
                // Both keyCode and character are set to CR, so a listener checking either one sees
                // Enter; the event goes straight to the listeners, not through the OS.
                Event l_enter = new Event();
                l_enter.keyCode = SWT.CR;
                l_enter.character = SWT.CR;
                l_password.notifyListeners(SWT.KeyDown, l_enter);
                return null;
            }
        });
    }

    /**
     * Fills the registration form with a new company's data and presses Send, the courier's server keeping silent.
     *
     * @return whether the window answered while the server kept the request
     */
    private boolean sendNewProfileToSilentServer() throws Exception
    {
        // the jobs that the program starts with (its check of the server's changes among them) have sent their requests
        final Job l_driver = Job.getJobManager().currentJob();
        // Waits until every job other than the current one is sleeping. currentJob is null when
        // this thread runs no job, and then no job is excluded.
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                for (Job l_job : Job.getJobManager().find(null))
                {
                    if (l_job != l_driver && l_job.getState() != Job.SLEEPING)
                    {
                        return false;
                    }
                }
                return true;
            }
        });
        // The previous proxy port is kept so the finally block can put it back.
        String l_proxyPort = System.getProperty("http.proxyPort");
        // Bound to a free loopback port with a backlog of one. It accepts the request but never
        // answers, and is closed by the try.
        try (ServerSocket l_silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            ui(new Callable<Object>()
            {
                @Override
                @SuppressWarnings("unchecked")
                public Object call() throws Exception
                {
                    // getDeclaredMethod finds the method whatever its access, and setAccessible
                    // lets it be invoked from here.
                    Method l_fieldsMap = AbstractLoginView.class.getDeclaredMethod("getRegistrationFieldsMap");
                    l_fieldsMap.setAccessible(true);
                    Map<EFieldsNewProfile, Control> l_fields = (Map<EFieldsNewProfile, Control>) l_fieldsMap.invoke(PartManager.getInstance().getWorkbenchPart(AbstractLoginView.ID()));
                    // Pairs of EFieldsNewProfile constant name and text; valueOf throws for a name
                    // that is not a constant, and each field found is cast to Text.
                    String[][] l_values = { { "NAME", "Nova Firma" }, { "CONTACT_PERSON", "Pera Perić" }, { "EMAIL", "pera@firma.example" }, { "PIB", "100000024" },
                            { "CLID1", "12345678" }, { "BANK_ACCOUNT_NR", "000000000000000000" }, { "PHONE", "011 123 456" }, { "PASSWORD1", "tajna123" }, { "PASSWORD2", "tajna123" } };
                    for (String[] l_value : l_values)
                    {
                        ((Text) l_fields.get(EFieldsNewProfile.valueOf(l_value[0]))).setText(l_value[1]);
                    }
                    // the street, then the postal code
                    String[] l_address = { "Kneza Miloša 5", "11000" };
                    int l_next = 0;
                    // The Text children are filled in order: the first gets the street, the second
                    // the postal code.
                    for (Control l_child : ((AddressComposite) l_fields.get(EFieldsNewProfile.ADDRESS)).getChildren())
                    {
                        if (l_child instanceof Text)
                        {
                            ((Text) l_child).setText(l_address[l_next++]);
                        }
                    }
                    return null;
                }
            });
            // Set only after the form is filled, so the request sent through the proxy settings
            // reaches the silent socket.
            System.setProperty("http.proxyPort", Integer.toString(l_silent.getLocalPort()));
            // Posted with asyncExec so this thread can go on to accept; syncExec would block here
            // until the Send handler returned.
            m_display.asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    findButton(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.ProfilesView_36).notifyListeners(SWT.Selection, new Event());
                }
            });
            // accept gives up after 30 s with a SocketTimeoutException, which ends drive.
            l_silent.setSoTimeout(30000);
            try (Socket l_request = l_silent.accept())
            {
                // Only the first line of the request is read, for example an HTTP request line.
                m_results.setProperty("silentServerGot", new BufferedReader(new InputStreamReader(l_request.getInputStream(), StandardCharsets.UTF_8)).readLine());
                // While the request is held, a runnable is queued on the UI thread; it counts down
                // within 5 s only if the UI thread is not stuck waiting on the send.
                final CountDownLatch l_answered = new CountDownLatch(1);
                m_display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        l_answered.countDown();
                    }
                });
                boolean l_answers = l_answered.await(5, TimeUnit.SECONDS);
                // the server goes away: the request and its retry fail
                l_silent.close();
                return l_answers;
            }
        }
        finally
        {
            // Runs on every path, so later sections talk to the usual proxy port again.
            System.setProperty("http.proxyPort", l_proxyPort);
        }
    }

    /**
     * Depth-first search in child order for a Button whose text equals p_text exactly; returns the
     * first match, or null.
     */
    private static Button findButton(Composite p_parent, String p_text)
    {
        for (Control l_child : p_parent.getChildren())
        {
            if (l_child instanceof Button && p_text.equals(((Button) l_child).getText()))
            {
                return (Button) l_child;
            }
            Button l_found = l_child instanceof Composite ? findButton((Composite) l_child, p_text) : null;
            if (l_found != null)
            {
                return l_found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first control of the class whose style has every bit of p_style;
     * SWT.NONE is zero, so it matches the first control of the class.
     */
    private static <T extends Control> T find(Composite p_parent, Class<T> p_class, int p_style)
    {
        for (Control l_child : p_parent.getChildren())
        {
            if (p_class.isInstance(l_child) && (l_child.getStyle() & p_style) == p_style)
            {
                return p_class.cast(l_child);
            }
            T l_found = l_child instanceof Composite ? find((Composite) l_child, p_class, p_style) : null;
            if (l_found != null)
            {
                return l_found;
            }
        }
        return null;
    }

    /** Waits for a dialog showing the text (for null it does not wait), then closes the open dialogs; their texts, each ended by '|'. */
    private String closeDialogs(final String p_awaited) throws Exception
    {
        // With null the method does not wait and only collects and closes what is open now.
        if (p_awaited != null)
        {
            waitFor(new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return dialogTexts(false).contains(p_awaited);
                }
            });
        }
        return ui(new Callable<String>()
        {
            @Override
            public String call()
            {
                return dialogTexts(true);
            }
        });
    }

    /**
     * Must run on the UI thread. Every visible shell other than the first workbench window counts
     * as a dialog; its text is the first wrapping Label's text, or else the shell title. Two
     * dialogs give "A|B|".
     */
    private String dialogTexts(boolean p_close)
    {
        StringBuilder l_texts = new StringBuilder();
        Shell l_window = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        for (Shell l_shell : m_display.getShells())
        {
            if (!l_shell.isDisposed() && l_shell != l_window && l_shell.isVisible())
            {
                Label l_label = find(l_shell, Label.class, SWT.WRAP);
                l_texts.append(l_label == null ? l_shell.getText() : l_label.getText()).append('|');
                if (p_close)
                {
                    l_shell.close();
                }
            }
        }
        return l_texts.toString();
    }

    /** Moves the files, written whole in the workspace, into the auto-import folder, as a finished copy comes. */
    private void drop(String... p_names) throws IOException
    {
        // ATOMIC_MOVE makes the whole file appear at once and throws if the two folders do not
        // allow an atomic move between them.
        for (String l_name : p_names)
        {
            Files.move(new File(WorkspaceUtils.getRootFolder(), l_name).toPath(), new File(m_folder, l_name).toPath(), StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /** Waits until the auto-import folder holds only renamed files. */
    private void waitUntilImported() throws Exception
    {
        // A name passes if it ends in .done, .invalid or .notProcessed, or is exactly e.csv, which
        // stays because its rename is blocked. The e.csv.done directory matches too.
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                for (String l_name : m_folder.list())
                {
                    if (!l_name.matches(".*\\.(done|invalid|notProcessed)|e\\.csv"))
                    {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Waits until the condition, asked in the UI thread, holds. */
    private void waitFor(Callable<Boolean> p_condition) throws Exception
    {
        // The deadline is 90 s; an exception thrown by the condition ends the wait at once.
        long l_end = System.currentTimeMillis() + 90000;
        while (!ui(p_condition).booleanValue())
        {
            if (System.currentTimeMillis() > l_end)
            {
                throw new IllegalStateException("timed out: " + p_condition.getClass().getName());
            }
            Thread.sleep(200);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T ui(final Callable<T> p_step) throws Exception
    {
        // Slot 0 holds the step's result and slot 1 its exception. Catching inside the runnable
        // lets the caller get the step's own exception rather than one raised by syncExec; an
        // Error is not caught here.
        final Object[] l_result = new Object[2];
        m_display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    l_result[0] = p_step.call();
                }
                catch (Exception e)
                {
                    l_result[1] = e;
                }
            }
        });
        if (l_result[1] != null)
        {
            throw (Exception) l_result[1];
        }
        return (T) l_result[0];
    }
}
