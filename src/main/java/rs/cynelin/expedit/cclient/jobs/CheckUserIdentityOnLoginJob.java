/*
 * Polls on a timer to decide whether the logged-in user should confirm their identity. On a Monday
 * that falls on the 25th, 26th or 27th of the month, it asks each user once per application run,
 * on the UI thread. If the user answers no, it mails the profile details to a fixed recipient list
 * and shows an information dialog. The job reschedules itself every 10 seconds while a user is
 * logged in and every 230 ms otherwise, until it is cancelled or shutdown starts. A static map
 * shared by all instances records which user IDs were already asked.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.MailSettings;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.exchange.mail.MailUtils;

/**
 * Asks the logged-in user (Express One, Bosnia) to confirm their identity on certain Mondays,
 * and sends a notification mail if the user does not confirm it.
 */
public class CheckUserIdentityOnLoginJob extends Job {

    static private final int RESCHEDULE_TIME_SECONDS = 10;

    /**
     * Keyed by the profile's CargoNetID. Only the presence of a key is checked and the stored time
     * is never read. Entries are never removed in this class, so a user is asked at most once per
     * JVM run.
     */
    static private Map<Integer, Long> LAST_CHECK_MILLIS = new HashMap<Integer, Long>();

    public CheckUserIdentityOnLoginJob() {
        super("");
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (SessionDataProvider.isShutdownInProgress()) {
            return Status.CANCEL_STATUS;
        }

        if (SessionDataProvider.isSessionDataProviderCreated() &&
            SessionDataProvider.getInstance().isUserLoggedIn()) {
            try {
                final Calendar now = Calendar.getInstance();
                // Days 25 to 27 span three days, so at most one Monday per month matches. For
                // example, a month whose Mondays fall on the 3rd, 10th, 17th, 24th and 31st never
                // matches.
                if ((   now.get(Calendar.DAY_OF_MONTH) == 25 ||
                        now.get(Calendar.DAY_OF_MONTH) == 26 ||
                        now.get(Calendar.DAY_OF_MONTH) == 27
                    ) &&
                    now.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    int key = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getCargoNetID();

                    //Ask each user only once while the application runs
                    final Long lastCheck = LAST_CHECK_MILLIS.get(key);
                    if (lastCheck == null) {
                        // The key is stored before the dialog is posted. As a result, a user who
                        // declines or dismisses the dialog is not asked again, and the 10-second
                        // reruns on the same day skip the interview.
                        LAST_CHECK_MILLIS.put(key, now.getTimeInMillis());

                        //Perform single interview...
                        performUserInterview();
                    }
                }
            }
            finally {
                // Rescheduling sits in finally, so the job is re-queued even when the profile
                // lookup throws; that exception still propagates out of run().
                if (!monitor.isCanceled()) {
                    this.schedule(RESCHEDULE_TIME_SECONDS * 1000);
                }
            }

            return Status.OK_STATUS;
        }
        else {
            // With no session or no logged-in user, the job checks again in 230 ms.
            this.schedule(230);
            return Status.OK_STATUS;
        }
    }

    ///////////////////////////////////////////////////////////
    private void performUserInterview() {
        // SWT dialogs must be opened on the display thread, so the interview is posted
        // asynchronously and run() returns without waiting for the answer.
        Display.getDefault().asyncExec(
            new Runnable() {
                @Override
                public void run() {
                    final UserProfile profile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

                    final StringBuffer question = new StringBuffer();
                    // The yes/no question names the profile's contact person and is read again
                    // from the session when the runnable executes.
                    question.append("Da li ste vi ").append(profile.getContactPerson()).append(", korisnik Expedit aplikacije?");

                    final boolean confirm = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, question.toString());
                    if (!confirm) {
                        //User did not confirm identity, send email...
                        sendMail(profile);

                        MessageDialog.openInformation(
                            Display.getDefault().getActiveShell(),
                            AppUtils.APPLICATION_TITLE,
                            "Radi promjene uposlenika, molimo vas kontaktirajte Express One na broj 5555."
                            );
                    }
                }
            }
            );
    }

    ///////////////////////////////////////////////////////////
    private void sendMail(final UserProfile profile) {
        // When mail sending is disabled in the profile nothing is sent, but the caller still shows
        // the information dialog.
        if (!profile.getEmailSendEnabled()) return;     //Cannot send mail when it is disabled...

        String mailSubject = String.format("[%s - %s] %s", AppUtils.APPLICATION_TITLE, profile.getName(), "Promjena uposlenika");
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("Nastala je promjena uposlenika kod klijenta.\r\n\r\n");
            sb.append("--------------------------------------------\r\n\r\n");
            sb.append("Uposlenik (stari): ").append(profile.getContactPerson());
            sb.append("\r\n\r\nKlijent: ").append(profile.getName());
            sb.append("\r\nID:      ").append(profile.getCargoNetID());
            sb.append("\r\nAdresa:  ").append(profile.getAddress());
            // House number and second e-mail are appended only when non-null. The other fields are
            // appended as they are, so a null value appears as the text null.
            if (profile.getAddrHouseNr() != null) {
                sb.append(" ").append(profile.getAddrHouseNr());
            }
            sb.append("\r\nGrad:    ").append(profile.getPostalCode()).append(" ").append(profile.getCity());
            sb.append("\r\nTelefon: ").append(profile.getPhoneNr());
            sb.append("\r\nMob.:    ").append(profile.getGsmTel());
            sb.append("\r\nEmail:   ").append(profile.getEmail());
            if (profile.getEmail2() != null) {
                sb.append("\r\nEmail2:  ").append(profile.getEmail2());
            }
            sb.append("\r\n\r\n--------------------------------------------\r\n\r\n");
            sb.append("\r\n\r\nOvo je Expedit automatski e-mail.\r\nMolimo ne odgovarajte na ovu e-mail poruku.");

            // Mail server settings come from the profile's workspace configuration profile. A
            // failure here, or while building the body, is caught by the outer handler and logged.
            final MailSettings mailingProfile = profile.getWorkspaceConfigurationProfile().getMailSettings();

            final List<String> mails = new ArrayList<String>();
            mails.add("staff.contact@company.example");
            mails.add("staff.contact@mail.example");
            // The recipient list is fixed and does not depend on the profile.
            final String[] mailRecipientsArray = mails.toArray(new String[mails.size()]);

            try {
                // Send failures are logged and swallowed, so the interview continues to the
                // information dialog.
                MailUtils.sendMail(mailingProfile, mailRecipientsArray, mailSubject, sb.toString());
            }
            catch (Exception x) {
                AppUtils.getLogger().logException(x);
            }
        }
        catch (Exception x) {
            AppUtils.getLogger().logException(x);
        }
    }

}
