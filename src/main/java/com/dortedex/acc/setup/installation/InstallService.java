/*
 * Runs one installation at a time as a foreground IntentService and reports its progress to bound
 * clients and to a notification. Callers start it with the intent from createStartServiceIntent;
 * onHandleIntent unpacks that intent, builds an Installation through the factory, observes it and
 * blocks until its task ends. Each status change goes to the message handler, which forwards it to
 * subscribed Messenger clients, and to the ongoing notification. The final status is stored by the
 * prefs helper, so a later onCreate can seed the handler with it; each new run clears it first.
 */
package com.dortedex.acc.setup.installation;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsInstallation;
import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class InstallService extends IntentService {

  /**
   * Message "what" codes shared with clients: subscribe and unsubscribe requests carry the
   * client's Messenger in replyTo, and status reports come back with the status stored under
   * MESSAGE_BUNDLE_KEY_STATUS.
   */
  public static final int MESSAGE_SUBSCRIBE_TO_STATUS_REPORTS = 0;
  public static final int MESSAGE_UNSUBSCRIBE_FROM_STATUS_REPORTS = 1;
  public static final int MESSAGE_STATUS_REPORT = 2;

  public static final String MESSAGE_BUNDLE_KEY_STATUS = "status";

  /**
   * Each extra key is prefixed with the package name so it stays distinct from other extras on the
   * intent.
   */
  private static final String INTENT_EXTRA_KEY_INSTALLATION_ID =
      InstallService.class.getPackage().getName() + ".Id";
  private static final String INTENT_EXTRA_KEY_INSTALLATION_DEVICES =
      InstallService.class.getPackage().getName() + ".InstallationDevices";
  private static final String INTENT_EXTRA_KEY_SITE_PASSWORD =
      InstallService.class.getPackage().getName() + ".Password";
  private static final String INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT =
      InstallService.class.getPackage().getName() + ".NotificationContentIntent";

  private static final int NOTIFICATION_REQUEST_CODE = 1;

  /**
   * The Installation calls this on each status change, on whatever thread it notifies from. It
   * pushes the status to subscribers, then passes the total progress to the notification, which is
   * set only while onHandleIntent runs.
   */
  private final Observer INSTALLATION_STATUS_OBSERVER = new Observer() {
    @Override
    public void update(Observable installation, Object installationStatus) {
      messageHandler.setInstallationStatus((InstallationStatus) installationStatus);
      int progress = ((InstallationStatus) installationStatus).getTotalProgress();
      installNotification.issueUpdateForOngoingNotification(progress);
    }
  };

  /**
   * Creating Installations through this object lets setInstallationFactory swap in another source.
   */
  static class InstallationFactory {

    Installation newInstance(
        String id,
        List<DeviceInstallationInstruction> deviceInstallationInstructions,
        String password) {
      return new Installation(id, deviceInstallationInstructions, password);
    }
  }

  private InstallServicePrefsHelper prefsHelper;
  private InstallServiceMessageHandler messageHandler;
  private InstallNotification installNotification;
  private InstallationFactory installationFactory = new InstallationFactory();

  public InstallService() {
    super(InstallService.class.getName());
    // With false, a start intent is not redelivered if the process dies, so an interrupted
    // installation is not restarted automatically.
    setIntentRedelivery(false);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Loads the last stored status so clients that bind before any new run still receive the
    // previous result.
    prefsHelper = new InstallServicePrefsHelper(this);
    InstallationStatus installationStatus = prefsHelper.getInstallationStatus();
    messageHandler = new InstallServiceMessageHandler(installationStatus);
  }

  /**
   * Builds the startService intent. The collection is copied into an ArrayList because
   * putParcelableArrayListExtra requires one, and the notification's content intent opens
   * notificationActivity. A null or empty password throws IllegalArgumentException before anything
   * is built.
   */
  public static Intent createStartServiceIntent(
      Context context,
      String id,
      Collection<DeviceInstallationInstruction> deviceInstallationInstructions,
      String password,
      Class<? extends Activity> notificationActivity) {
    if (TextUtils.isEmpty(password)) {
      throw new IllegalArgumentException("Password can't be null or empty.");
    }
    Intent intent = new Intent(context, InstallService.class);
    intent.putExtra(INTENT_EXTRA_KEY_INSTALLATION_ID, id);
    ArrayList<DeviceInstallationInstruction> installationInstructions =
        new ArrayList<DeviceInstallationInstruction>(deviceInstallationInstructions);
    intent.putParcelableArrayListExtra(
        INTENT_EXTRA_KEY_INSTALLATION_DEVICES,
        installationInstructions);
    intent.putExtra(INTENT_EXTRA_KEY_SITE_PASSWORD, password);
    Intent startActivityIntent = new Intent(context, notificationActivity);
    PendingIntent notificationContentIntent = PendingIntent.getActivity(
        context,
        NOTIFICATION_REQUEST_CODE,
        startActivityIntent,
        PendingIntent.FLAG_IMMUTABLE);
    intent.putExtra(INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT, notificationContentIntent);
    return intent;
  }

  /**
   * Builds a notification helper without a content intent only to clear the completion
   * notification, so it works without a running service.
   */
  public static void removeCompleteNotification(Context context) {
    InstallNotification installNotification = new InstallNotification(context, null);
    installNotification.removeCompleteNotification();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    AxisLog.i("Received installation start command");
    // Clears the stored result first, so a run that never finishes does not leave the previous
    // result for a later onCreate to load.
    prefsHelper.removeInstallationStatus();
    String id = intent.getStringExtra(INTENT_EXTRA_KEY_INSTALLATION_ID);
    List<DeviceInstallationInstruction> deviceInstallationInstructions =
        intent.getParcelableArrayListExtra(INTENT_EXTRA_KEY_INSTALLATION_DEVICES);
    String password = intent.getStringExtra(INTENT_EXTRA_KEY_SITE_PASSWORD);
    PendingIntent contentIntent = intent.getParcelableExtra(INTENT_EXTRA_NOTIFICATION_CONTENT_INTENT);
    AnalyticsInstallation.logInstallationData(deviceInstallationInstructions);

    installNotification = new InstallNotification(getApplicationContext(), contentIntent);
    installNotification.removeCompleteNotification();
    // The service enters the foreground with the initial ongoing notification before the long
    // blocking install begins.
    startForeground(NOTIFICATION_REQUEST_CODE, installNotification.getInitialOngoingNotification());

    Task<InstallationStatus> installationTask;
    try {
      installationTask = installAsync(id, deviceInstallationInstructions, password);
      // Blocks the IntentService worker thread, so start intents queued meanwhile wait and runs
      // happen one after another.
      installationTask.waitForCompletion();
      if (installationTask.isFaulted()) {
        // A faulted task is rethrown; the status is then neither stored nor shown as complete, but
        // the finally block still leaves the foreground.
        throw new RuntimeException(installationTask.getError());
      } else {
        prefsHelper.setInstallationStatus(installationTask.getResult());
        installNotification.issueCompleteNotification(installationTask.getResult());
      }
    } catch (InterruptedException e) {
      // An interruption is only logged, and nothing is stored.
      AxisLog.e("Installation interrupted");
    } finally {
      // Whatever the outcome, the observer loses its notification target and the ongoing
      // notification is removed.
      installNotification = null;
      stopForeground(true);
    }
  }

  /**
   * The observer is attached before the install starts, so no update is missed. The continuation
   * detaches it whether the task completed, faulted or was cancelled, and returns the same task,
   * so the result or error passes through unchanged.
   */
  private Task<InstallationStatus> installAsync(
      String installationId,
      final List<DeviceInstallationInstruction> deviceInstallationInstructions,
      String password) {
    final Installation installation =
        installationFactory.newInstance(installationId, deviceInstallationInstructions, password);
    installation.addObserver(INSTALLATION_STATUS_OBSERVER);
    return installation.installAsync().continueWithTask(
        new Continuation<InstallationStatus, Task<InstallationStatus>>() {
          @Override
          public Task<InstallationStatus> then(Task<InstallationStatus> task) {
            installation.deleteObserver(INSTALLATION_STATUS_OBSERVER);
            return task;
          }
        });
  }

  @Override
  public IBinder onBind(Intent intent) {
    AxisLog.i("Client bound to service: " + intent);
    // Every client gets the binder of the same Messenger, so all messages land in one handler.
    return messageHandler.getMessenger().getBinder();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    AxisLog.i("Client unbound from service: " + intent);
    return super.onUnbind(intent);
  }

  /**
   * Must be called before onHandleIntent to take effect for a run.
   */
  void setInstallationFactory(InstallationFactory installationFactory) {
    this.installationFactory = installationFactory;
  }
}
