/*
 * Runs in the background to request new tracking number ranges from the server and store the
 * returned series locally. run checks a chain of preconditions: shutdown, session readiness,
 * login, debug flags, connectivity and the profile's auto-assignment flag. It then calls
 * handleRemoteRangeRequest, which enforces local number limits, sends a TRK_REQUEST and turns an
 * INFO reply into saved or deleted tracking series, returning (action code, (user UID, text))
 * pairs or null. run counts a null result as a failed attempt and, for manual runs, shows a
 * summary. updateActiveView refreshes the active shipment editor's status bar on the UI thread
 * after each database change and when run finishes.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.AbstractRecordType;
import e10.ServerMessage;
import e10.TrackingSerie;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.cclient.communication.ProfilesRequestHandler;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.ResourcesHelper;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class FetchSoapNumberRangeJob extends Job {

	/**
	 * Serves both as the Eclipse job name and as the progress task name passed to beginTask.
	 */
	private final String m_jobName;
	/**
	 * True for a manual request: enables user-facing messages and routes the network call through
	 * a blocking progress dialog instead of the quiet call.
	 */
	private final boolean m_userTrigerred;

	public FetchSoapNumberRangeJob(boolean userTrigerred) {
		this(Messages._LBL_NEW_NUMBER_RANGE_REQUEST, userTrigerred);
	}

	public FetchSoapNumberRangeJob(String name, boolean userTrigerred) {
		super(name);
		m_jobName = name;
		m_userTrigerred = userTrigerred;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// Checked before anything else, so nothing is logged or requested once shutdown has
		// started.
		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}
		// schedule(300L) requeues this same job 300 ms later and returns OK, so the checks repeat
		// until the session data provider exists.
		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			// session not ready yet - retry shortly
			schedule(300L);
			return Status.OK_STATUS;
		}

		if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
			return Status.CANCEL_STATUS;
		}
		// In debug mode the job continues only when fake number ranges are allowed.
		if (AppConfiguration.getInstance().isDebugMode() && !AppConfiguration.getInstance().isDebugModeAllowFakeNumberRanges()) {
			return Status.CANCEL_STATUS;
		}

		UserProfile userProfile = DataProvider.getInstance().getUserProfile();

		String message = String.format("SOAP number range request attempt for %s [%s]",
				userProfile.getUniqueServerUID(), m_userTrigerred ? "MANUAL" : "AUTO");
		AppUtils.getLogger().logInfo(message, true);
		if (AppConfiguration.getInstance().isDebugMode())
			System.out.println("DEBUG: " + message);

		// Both the proxy-level Internet check and the server liveness flag must be true.
		boolean connectionAvailable = ProxySettings.getInstance().hasInternetConnection() && CommunicationUtils.SERVER_CONNECTION_ALIVE;
		if (!connectionAvailable) {
			if (m_userTrigerred) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages._MSG_NO_INTERNET_CONTACT_SUPPORT_BY_PHONE);
			}

			AppUtils.getLogger().logWarning("SOAP number range request attempt cancelled - no Internet connection.", true);
			return Status.CANCEL_STATUS;
		}

		// Tested after the connectivity check, so a manual request with auto-assignment disabled
		// is cancelled with no message to the user.
		if (!userProfile.getAutoNumberRangesAsignmentEnabled()) {
			return Status.CANCEL_STATUS;
		}

		// The finally block refreshes the status bar and closes the monitor on every exit from
		// this block, including the early return on a null result.
		try {
			monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);

			boolean messagesDisplayed = false;
			List<Pair<ECommunicationActionCode, Pair<Integer, String>>> updatesInfo = handleRemoteRangeRequest();

			// Null (limit reached, NO_ACTION, ERROR, unexpected reply, or no connection on a
			// manual run) increments the failure counter; any list, even an empty one, resets it.
			if (updatesInfo == null) {
				SessionDataProvider.getInstance().incSOAPrequestAttemptFailureCount();
				return Status.OK_STATUS;
			} else {
				SessionDataProvider.getInstance().resetSOAPrequestAttemptFailureCount();
			}

			if (m_userTrigerred) {
				if (SessionDataProvider.isShutdownInProgress()) {
					return Status.CANCEL_STATUS;
				}
				if (updatesInfo.size() > 0) {
					boolean changesTRK = false;
					// Entries are numbered by their position in the whole list; only TRK_RESPONSE
					// pairs are ever added, so two series give "\n1. …\n2. …".
					StringBuffer buffer = new StringBuffer(Messages.ProfilesView_47).append(":\n");
					for (int i = 0; i < updatesInfo.size(); i++) {
						Pair<Integer, String> pair = updatesInfo.get(i).getRight();
						if (ECommunicationActionCode.TRK_RESPONSE.equals(updatesInfo.get(i).getLeft())) {
							buffer.append(String.format("\n%d. %s", i + 1, pair.getRight()));
							changesTRK = true;
						}
					}
					messagesDisplayed = true;
					// If no TRK_RESPONSE entry was found, the generic ProfilesView_55 text is
					// shown instead of the list.
					GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, changesTRK ? buffer.toString() : Messages.ProfilesView_55);

				} else {
					messagesDisplayed = true;
					GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.ProfilesView_55);
				}
			}

			// Second pass keeps only the texts that belong to the logged-in user, each followed by
			// a newline.
			if (SessionDataProvider.getInstance().isUserLoggedIn()) {
				int userUID = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUID();
				StringBuffer buffer = new StringBuffer();
				for (Pair<ECommunicationActionCode, Pair<Integer, String>> pair : updatesInfo) {
					// getLeft() is an Integer that is unboxed here, so the comparison is numeric
					// rather than by reference.
					if (ECommunicationActionCode.TRK_RESPONSE.equals(pair.getLeft()) && pair.getRight().getLeft() == userUID) {
						buffer.append(pair.getRight().getRight()).append('\n');
					}
				}
				if (buffer.length() > 0) {
					// Drops the trailing newline, so "A\nB\n" becomes "A\nB".
					buffer.setLength(buffer.length() - 1);
					if (!messagesDisplayed && m_userTrigerred)
						GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, buffer.toString());
				}
			}

			String messageSuccess = String.format(
					"SOAP number range request attempt for %s [%s] finished properly.",
					userProfile.getUniqueServerUID(), m_userTrigerred ? "MANUAL" : "AUTO");
			AppUtils.getLogger().logInfo(messageSuccess, true);
		} finally {
			updateActiveView();
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns null when the request is refused or fails, and otherwise a list of pairs describing
	 * each series that was saved, deleted, already present or could not be checked.
	 */
	private List<Pair<ECommunicationActionCode, Pair<Integer, String>>> handleRemoteRangeRequest() {

		List<Pair<ECommunicationActionCode, Pair<Integer, String>>> responseList = new ArrayList<Pair<ECommunicationActionCode, Pair<Integer, String>>>();

		// A final list is used because the anonymous Runnable cannot assign a local variable; it
		// holds at most one response.
		final List<AbstractRecordType> responseHolder = new ArrayList<AbstractRecordType>();

		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

		boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();

		if (hasInternetConnection) {

			SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
			DBHandlerTRKSeries dbHandlerTrackingSeries = sessionDataProvider.getDataProvider().getDBHandlerTrackingSeries();
			int[] availableNumbers = dbHandlerTrackingSeries.getAvailableNumbersCount();
			// Sums the first two counts from the tracking-series handler into a single total for
			// the limit check.
			int totalReservedAndNonreservedNumbersCount = availableNumbers[0] + availableNumbers[1];

			// Limits are checked first against that total and then per profile; if either is
			// exceeded, a warning with the maximum allowed count is shown, even on automatic runs,
			// and null is returned.
			if (!ResourcesHelper.isNewSoapRequestAllowed(totalReservedAndNonreservedNumbersCount)) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(rs.cynelin.expedit.cclient.gui.i18n.Messages.SoapRangeRequestHandler_MAX_REACHED_MSG, ResourcesHelper.getSoapMaxAllowedNumbersCount()));
				return null;
			}

			int availableNumbersForProfile = DBDirect.getInstance().getAvailableNumbersForProfile(sessionDataProvider.getDataProvider().getUserProfile());
			if (!ResourcesHelper.isNewSoapRequestAllowed(availableNumbersForProfile)) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(rs.cynelin.expedit.cclient.gui.i18n.Messages.SoapRangeRequestHandler_MAX_REACHED_MSG, ResourcesHelper.getSoapMaxAllowedNumbersCount()));
				return null;
			}

			ServerMessage message = DataTypesFactory.createServerMessage(ECommunicationActionCode.TRK_REQUEST);

			// The request carries the current user's unique server UID.
			message.addMessage(dataProvider.getUserProfile().getUniqueServerUID());

			final String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.TRK_REQUEST, message);

			if (m_userTrigerred) {
				// syncExec blocks the job thread until the non-cancelable dialog closes, so
				// responseHolder is filled before it is read below.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
						dialog.setCancelable(false);
						dialog.open();

						IProgressMonitor monitor = dialog.getProgressMonitor();
						monitor.beginTask(Messages.ProfilesView_44, IProgressMonitor.UNKNOWN);

						AbstractRecordType response = CommunicationUtils.manageRequest(urlData, null, monitor);

						responseHolder.add(response);

						monitor.done();

						dialog.close();
					}
				});
			} else {
				AbstractRecordType response = CommunicationUtils.manageRequestQuiet(urlData);
				responseHolder.add(response);
			}
		} else {
			// Without a connection, a manual run returns null; an automatic run falls through with
			// an empty holder and gets back an empty list.
			if (m_userTrigerred)
				return null;
		}

		// Any holder size other than one yields a null response, which leads to the empty list at
		// the end.
		AbstractRecordType response = responseHolder.size() == 1 ? responseHolder.get(0) : null;

		if (response != null) {

			// An INFO reply carries encoded entries; each is decoded by CommunicationDataManager,
			// and only TRK_RESPONSE entries are acted on.
			if (response instanceof ServerMessage && ECommunicationActionCode.INFO.name().equals(((ServerMessage) response).getCode())) {

				ServerMessage message = (ServerMessage) response;

				for (String entry : message.getMessageArray()) {
					CommunicationDataManager dataManager = new CommunicationDataManager(entry);

					final ECommunicationActionCode actionCode = dataManager.getActionCode();

					switch (actionCode) {
						case TRK_RESPONSE:
							TrackingSerie serie = (TrackingSerie) dataManager.getRecord();

							// The series is matched to a local profile by its unique server UID;
							// an unknown profile logs and shows error PRH002 and adds nothing to
							// the list.
							UserProfile userProfile = dataProvider.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(serie.getUserUniqueServerUID());
							if (userProfile != null) {
								// A series marked for remote deletion is deleted locally; the
								// break leaves the switch, not the loop, so the save logic below
								// is skipped.
								if (serie.getMarkedForRemoteDeletion()) {
									final DBResponse dbResponseDelete = dataProvider.getDBHandlerTrackingSeries().deleteRecord(serie);
									if (dbResponseDelete.isOK()) {
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer, String>>(actionCode, new MutablePair<Integer, String>(userProfile.getUID(),
												String.format(Messages.ProfilesRequestHandler_3, serie.getBaseCode(), serie.getInitialAmount(), userProfile.getName()))));
										updateActiveView();
									} else {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, dbResponseDelete.getMessage());
											}
										});
									}
									break;
								}

								// Three outcomes: false saves the series, null adds an error text
								// tagged FSNR01, true reports it as already present.
								Boolean serieExists = dataProvider.getDBHandlerTrackingSeries().checkIfSerieExists(serie);

								if (serieExists != null && !serieExists) {
									// not saved yet - save it
									final DBResponse dbResponse = dataProvider.getDBHandlerTrackingSeries().saveRecord(serie);
									if (dbResponse.isOK()) {
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer, String>>(actionCode, new MutablePair<Integer, String>(userProfile.getUID(),
												String.format(Messages.ProfilesRequestHandler_0, serie.getBaseCode(), serie.getInitialAmount(), userProfile.getName()))));
										// Refreshes the status bar after each successful save so
										// the new counts show at once.
										updateActiveView();
									} else {
										Display.getDefault().asyncExec(new Runnable() {
											public void run() {
												MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, dbResponse.getMessage());
											}
										});
									}
								} else if (serieExists == null) {
									responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer, String>>(actionCode, new MutablePair<Integer, String>(userProfile.getUID(), String
											.format("%s [%s].", Messages.ProfilesRequestHandler_5, "FSNR01"))));
								} else {
									// already present
									responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer, String>>(actionCode, new MutablePair<Integer, String>(userProfile.getUID(), String
											.format(Messages.ProfilesRequestHandler_2, userProfile.getName(), serie.getBaseCode(), serie.getInitialAmount()))));
								}
							} else {
								final String msg = String.format("%s [%s]. %s.", Messages.ProfilesRequestHandler_5, "PRH002", Messages.ProfilesRequestHandler_10);
								AppUtils.getLogger().logError(msg);
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, msg);
									}
								});
							}
							break;
						default:
							break;
					}
				}

				return responseList;
			} else if (response instanceof ServerMessage && ECommunicationActionCode.NO_ACTION.name().equals(((ServerMessage) response).getCode())) {
				return null;
			} else if (response instanceof ServerMessage && ECommunicationActionCode.ERROR.name().equals(((ServerMessage) response).getCode())) {
				// ERROR messages are joined with newlines (trailing one trimmed), shown only on
				// manual runs, and always logged when non-empty.
				ServerMessage message = (ServerMessage) response;
				final StringBuffer buffer = new StringBuffer();
				for (String msg : message.getMessageArray()) {
					buffer.append(msg).append('\n');
				}
				if (buffer.length() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				if (m_userTrigerred) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, buffer.toString());
						}
					});
				}
				if (buffer.length() > 0)
					AppUtils.getLogger().logWarning(ProfilesRequestHandler.class.getSimpleName() + ": " + buffer.toString());
				return null;
			} else {
				// Any other reply, including a non-ServerMessage, produces the generic LoginView_6
				// warning.
				if (m_userTrigerred) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, Messages.LoginView_6);
						}
					});
				}
				AppUtils.getLogger().logWarning(ProfilesRequestHandler.class.getSimpleName() + ": " + Messages.LoginView_6);
				return null;
			}
		}

		// Reached only when there was no response, giving an empty list.
		return responseList;

	}

	private void updateActiveView() {
		// asyncExec lets job threads call this without blocking; the update is skipped while the
		// workbench is closing and applies only to a shipment editor view.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!PlatformUI.getWorkbench().isClosing()) {
					IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
					if (activePart != null && activePart instanceof AbstractShipmentEditorView) {
						((AbstractShipmentEditorView) activePart).updateStatusBar();
					}
				}
			}
		});
	}
}
