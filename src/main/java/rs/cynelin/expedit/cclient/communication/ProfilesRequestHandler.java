/*
 * Asks the server for news about local user profiles and applies its reply to local storage. The
 * single method sends an INFO request listing the profiles' unique server IDs, with a progress
 * dialog, quietly, or through a manual response when offline and interactive. It then decodes each
 * entry of an INFO reply by action code and updates profiles, tracking series, services, billing
 * options, unknown accounts and shipments. Afterwards it may schedule a question about a newer
 * version. It returns (action code, (profile UID, message)) pairs for the caller to show, or null
 * for NO_ACTION, ERROR and unexpected replies; the method is synchronized on the class, so two
 * updates never overlap.
 */
package rs.cynelin.expedit.cclient.communication;

import e10.AbstractRecordType;
import e10.BillingOption;
import e10.OwnedShipment;
import e10.Packet;
import e10.ServerMessage;
import e10.Service;
import e10.Shipment;
import e10.TrackingSerie;
import e10.UserProfile;

import java.sql.SQLException;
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
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerBillingOption;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

/**
 * Manages UserProfiles requests to the server
 */
public class ProfilesRequestHandler {

	static boolean UPDATE_QUESTION_OPENED = false;
	
	
	
	// update profiles
	public synchronized static List<Pair<ECommunicationActionCode, Pair<Integer, String>>> handleRemoteProfilesUpdate(final boolean interactive, final boolean currentUserOnly) {
		// Collected messages; it stays empty when there is no response or no entry yields a
		// message.
		List<Pair<ECommunicationActionCode, Pair<Integer, String>>> responseList = new ArrayList<Pair<ECommunicationActionCode,Pair<Integer,String>>>();
		
		// It stays null when offline and not interactive, so the method then returns the empty
		// list.
		AbstractRecordType response = null;

		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		
		// Read once; the value also decides the offline flag passed to updateFromServerInfo below.
		final boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();
		
		if (hasInternetConnection) {
			ServerMessage message = DataTypesFactory.createServerMessageINFO();

			List<UserProfile> records = new ArrayList<UserProfile>();
			
			// With currentUserOnly and nobody logged in, the request is still sent but carries no
			// IDs.
			if (currentUserOnly) {
				if (SessionDataProvider.getInstance().isUserLoggedIn()) {
					records.add(dataProvider.getUserProfile());
				}
			} else {
				// Invalidated profiles are added as well so that the server reports on them too;
				// the two lists are appended without removing duplicates.
				records.addAll(dataProvider.getUserProfiles());
				final List<UserProfile> invalidatedRecords = dataProvider.getDBHandlerUserProfile().getInvalidatedRecords();
				records.addAll(invalidatedRecords);
			}
					
			for (UserProfile profile : records) {
				message.addMessage(profile.getUniqueServerUID());
			}
			
			String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.INFO, message);
					
			if (interactive) {
				// The dialog cannot be cancelled; its monitor is handed to manageRequest, which
				// runs on this thread.
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
				dialog.setCancelable(false);
				dialog.open();
				IProgressMonitor monitor = dialog.getProgressMonitor();
				monitor.beginTask(Messages.ProfilesView_44, IProgressMonitor.UNKNOWN);
				// Lets the display process one pending event so the newly opened dialog can be
				// drawn before the request blocks.
				Display.getDefault().readAndDispatch();
				response = CommunicationUtils.manageRequest(urlData, null, monitor);
				monitor.done();
				dialog.close();
			} else {
				response = CommunicationUtils.manageRequestQuiet(urlData);
			}
		} else {
			if (interactive) {
				// Offline and interactive, the reply comes from manageManualResponse instead of
				// the network.
				response = CommunicationUtils.manageManualResponse(null);
			}
		}
		
		if (response != null) {
			// Only an INFO reply has its entries applied; NO_ACTION, ERROR and anything else are
			// handled in the branches below.
			if (response instanceof ServerMessage && ECommunicationActionCode.INFO.name().equals(((ServerMessage) response).getCode())) {
				ServerMessage message = (ServerMessage)response;
				
				Version declaredVersion = null;
				try {
					// If the version cannot be parsed, the running version is used instead, so the
					// comparison at the end yields zero and no update question is scheduled.
					declaredVersion = Version.parseVersion(message.getVersion());
				} catch (IllegalArgumentException e) {
					AppUtils.getLogger().logError(e.getMessage(), true);

					declaredVersion = AppUtils.getVersion();
				}
						
				DBHandlerUserProfile dbHandlerUserProfile = dataProvider.getDBHandlerUserProfile();
					
				// Only the first deleted unknown account triggers the logout check or a message;
				// later ones are still deleted silently.
				boolean anyUnknownAccounts = false; 
				
				// The services flush runs once per reply, before the first saved service, so later
				// services in the same reply add to it instead of wiping it.
				boolean servicesFlushed = false;
				
				for (String entry : message.getMessageArray()) {

					// Each entry carries its own action code and record, decoded here.
					CommunicationDataManager dataManager = new CommunicationDataManager(entry);
					ECommunicationActionCode actionCode = dataManager.getActionCode();
					
					switch (actionCode) {
					case PROFILE:
						UserProfile profile = (UserProfile) dataManager.getRecord();
						// The second argument is true only when the reply came through the offline
						// manual path; each returned line is reported under the profile's UID.
						final List<String> profileMessages = dbHandlerUserProfile.updateFromServerInfo(profile, !hasInternetConnection && interactive);
						for(String string : profileMessages) {
							responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(actionCode, new MutablePair<Integer, String>(profile.getUID(), string)));
						}
						break;
					case TRK_RESPONSE:
						final TrackingSerie serie = (TrackingSerie) dataManager.getRecord();
						
						final UserProfile userProfile = dbHandlerUserProfile.getUserProfileByUniqueServerUID(serie.getUserUniqueServerUID());
						
						// A series whose owner is not found locally is logged and shown as an
						// error later on the UI thread, and then skipped.
						if (userProfile == null) {
							final String msg = String.format("%s [%s]. %s.", Messages.ProfilesRequestHandler_5, "PRH002", Messages.ProfilesRequestHandler_10);
							AppUtils.getLogger().logError(msg);
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, msg);
								}
							});
						} else { // userProfile != null

							// Series flagged for remote deletion are removed locally; success adds
							// a message and refocuses the active part, while failure shows the
							// handler's message.
							if (serie.getMarkedForRemoteDeletion()) {
								// deleting series
								final DBResponse dbResponseDelete = dataProvider.getDBHandlerTrackingSeries().deleteRecord(serie);
								if (dbResponseDelete.isOK()) {
									responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(
											actionCode, 
											new MutablePair<Integer, String>(
													userProfile.getUID(),
													String.format(Messages.ProfilesRequestHandler_3, serie.getBaseCode(), serie.getInitialAmount(), userProfile.getName()))
										));
									IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
									if (activePart != null) {
										activePart.setFocus();
									}
								} else {
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, dbResponseDelete.getMessage());
										}
									});
								}
							} else {// check if exists
								// Three outcomes: false saves the series, null means the check
								// failed (PRH001 message), and true reports that the series
								// already exists.
								final Boolean serieExists = dataProvider.getDBHandlerTrackingSeries().checkIfSerieExists(serie);
								if (serieExists != null && !serieExists) {
									// save tracking series
									final DBResponse dbResponse = dataProvider.getDBHandlerTrackingSeries().saveRecord(serie);
									if (dbResponse.isOK()) {
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(
												actionCode,
												new MutablePair<Integer, String>(
														userProfile.getUID(),
														String.format(Messages.ProfilesRequestHandler_0, serie.getBaseCode(), serie.getInitialAmount(), userProfile.getName())
													)
											));
										IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
										if (activePart != null) {
											activePart.setFocus();
										}
									} else {
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, dbResponse.getMessage());
											}
										});
									}
								} else {
									if (serieExists == null) {										
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(
														actionCode,
														new MutablePair<Integer, String>(
																userProfile.getUID(),
																String.format("%s [%s].", Messages.ProfilesRequestHandler_5, "PRH001")
															)
													));
									} else {
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(
														actionCode,
														new MutablePair<Integer, String>(
																userProfile.getUID(),
																String.format(
																		Messages.ProfilesRequestHandler_2, 
																		userProfile.getName(), 
																		serie.getBaseCode(), 
																		serie.getInitialAmount()
																	)
															)
													));
									}
								}
								
							} // end if (serie.getMarkedForRemoteDeletion()) 
						}
						
						break;
					case UPDATE_SERVICES:
						final Service service = (Service) dataManager.getRecord();
						// Services are applied only while no user is logged in; entries without a
						// UUID or with an unknown UUID are ignored.
						if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
							String uuid = service.getUUID();
							if (uuid != null) {
								UserProfile pr = dbHandlerUserProfile.getUserProfileByUniqueServerUID(uuid);
								if (pr != null) {
									final DBHandlerServices handler = new DBHandlerServices(pr);
									if (!servicesFlushed) {
										handler.flush();
										servicesFlushed = true;
									}
									handler.saveRecord(service);
								}
							}
						}		
						
						break;
					case UPDATE_BILLINGOPTIONS:

						final BillingOption billingOption = (BillingOption) dataManager.getRecord();

						// Billing options follow the same login and UUID rules as services but are
						// saved without any flush.
						if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
							String uuid = billingOption.getUUID();
							if (uuid != null) {
								UserProfile pr = dbHandlerUserProfile.getUserProfileByUniqueServerUID(uuid);
								if (pr != null) {
									final DBHandlerBillingOption handler = new DBHandlerBillingOption(pr);
									
									handler.saveRecord(billingOption);
								}
							}
						}		
						
						break;						
					case ACCOUNT_UNKNOWN_BLOCK:
						// The server does not know this account, so the matching local profile is
						// deleted.
						final UserProfile unknownProfile = (UserProfile) dataManager.getRecord();
						
						final UserProfile localUnknownProfile = dbHandlerUserProfile.getUserProfileByUniqueServerUID(unknownProfile.getUniqueServerUID());
						
						if (localUnknownProfile != null) {
							dbHandlerUserProfile.deleteRecord(localUnknownProfile);
							if (!anyUnknownAccounts) {
								anyUnknownAccounts = true;
								
								// The comparison with the logged-in profile runs later on the UI
								// thread; only if it matches is the user warned, the editor reset
								// to its default record, and the session logged out.
								if (currentUserOnly) {
									// check current account
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUID() == localUnknownProfile.getUID()) {
												MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, String.format(Messages.ProfilesRequestHandler_1, localUnknownProfile.getName()));
												
												final AbstractRecordEditorView<?> currentEditorView = WorkbenchUtils.findEditorView();
												if (currentEditorView!=null) {
													currentEditorView.loadDefaultRecord(false);
												}
												SessionDataProvider.getInstance().logOut();
												PartManager.getInstance().handleSessionChanged();
											}
										}
									});
								} else {
									// Already invalidated profiles are deleted without adding a
									// message.
									if (!localUnknownProfile.getInvalidated()) {
										responseList.add(new MutablePair<ECommunicationActionCode, Pair<Integer,String>>(
												actionCode,
												new MutablePair<Integer, String>(
														localUnknownProfile.getUID(),
														String.format(Messages.ProfilesRequestHandler_1, localUnknownProfile.getName())
													)
											));
									}
								}
							}
						}
						break;
					case EXT_SHP_PRT_RSP:
						
						// An external shipment is imported for its owner only if the first packet
						// has no local shipment yet; shipments without packets are ignored.
						final OwnedShipment ownedShipment = (OwnedShipment) dataManager.getRecord();
						
						final UserProfile userProfileByOwnedShipment = dbHandlerUserProfile.getUserProfileByUniqueServerUID(ownedShipment.getOwnerUUID());

						if (userProfileByOwnedShipment != null) {
							final DBHandlerShipment dbHandlerShipment = new DBHandlerShipment(userProfileByOwnedShipment);
							
							Shipment shipment = ownedShipment.getShipment();
							
							if (shipment.getPacketsArray() != null && shipment.getPacketsArray().length > 0) {
								Packet parcel = shipment.getPacketsArray()[0];
								
								Shipment localShipment = dbHandlerShipment.getShipmentForParcel(parcel);
								
								if (localShipment == null) {
									dbHandlerShipment.saveRecord(shipment);
									// A failed parcel import is only logged; the shipment record
									// saved just before remains.
									try {
										dbHandlerShipment.importParcels(shipment, false);
									} catch (SQLException e) {
										AppUtils.getLogger().logException(e);
									}
									
									// Shipment viewers are refreshed through a UI job delayed by
									// 150 ms, and only while a user is logged in and the workbench
									// is not closing.
									if (SessionDataProvider.getInstance().isUserLoggedIn() && !PlatformUI.getWorkbench().isClosing()) {
										final UIJob uJob = new UIJob("") {
									        @Override
									        public IStatus runInUIThread(IProgressMonitor monitor) {
									        	PartManager.getInstance().refreshRecordViewers(Shipment.class);
									        	return Status.OK_STATUS;
									        }
									    };
									    uJob.setPriority(Job.LONG);
									    uJob.setUser(false);
									    uJob.schedule(150);
									}
								}
							}
						} else {
							AppUtils.getLogger().logWarning("[PRH001] no user found with UUID "+ownedShipment.getOwnerUUID(), true); //$NON-NLS-1$
						}
						
						break;
					default:
						break;
					}
					
				}
					
				// A server version newer than the running one schedules the update question after
				// 2 seconds, provided installing updates is allowed.
				if (AppUtils.getVersion().compareTo(declaredVersion) < 0) {
						
					final String declaredVersionStr = declaredVersion.toString();
					
					if(GUIUtils.isAllowedToInstallUpdate()) {
						Job job = new NewVersionQuestionJob("", declaredVersionStr);
						
						job.setUser(false);
						job.setSystem(false);
						job.schedule(2000);
						
					}
				}
			} else if (response instanceof ServerMessage && ECommunicationActionCode.NO_ACTION.name().equals(((ServerMessage) response).getCode())) {
				// NO_ACTION discards the reply and returns null instead of the empty list.
				return null;
			} else if (response instanceof ServerMessage && ECommunicationActionCode.ERROR.name().equals(((ServerMessage) response).getCode())) {
				ServerMessage message = (ServerMessage)response;
				
				// The messages are joined with newlines and the last newline is trimmed, so
				// ["a","b"] gives "a\nb". An empty array gives an empty text, which is not logged.
				final StringBuffer buffer = new StringBuffer();
				for (String msg : message.getMessageArray()) {
					buffer.append(msg).append('\n');
				}
				
				if (buffer.length() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				
				if (interactive) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, buffer.toString());
						}
					});
				}
				if (buffer.length() > 0) {
					AppUtils.getLogger().logWarning(ProfilesRequestHandler.class.getSimpleName()+": "+buffer.toString());
				}
				return null;

			} else {
				// Any other reply, including a non-ServerMessage, gets a generic warning and a
				// null result.
				if (interactive) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle, Messages.LoginView_6);
						}
					});
				}
				AppUtils.getLogger().logWarning(ProfilesRequestHandler.class.getSimpleName()+": "+Messages.LoginView_6);
				return null;
			}
		}
		
		// The result is reached only for an INFO reply or when no response was obtained.
		return responseList;
	}

}
