/*
 * Holds the latest installation status and pushes it to remote clients subscribed through a
 * Messenger. Subscribe and unsubscribe messages run on the handler's Looper thread, while
 * setInstallationStatus is called from the installation's observer thread, so the synchronized
 * methods guard the subscriber list and status between them. A subscriber whose send throws
 * RemoteException is dropped from the list.
 */
package com.dortedex.acc.setup.installation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dortedex.lib.log.AxisLog;

import java.util.ArrayList;
import java.util.List;

class InstallServiceMessageHandler extends Handler {

  private Messenger messenger;
  private final List<Messenger> statusSubscribers;
  private InstallationStatus currentStatus;

  /**
   * The starting status comes from stored preferences, so the first subscriber gets a meaningful
   * report before any run.
   */
  InstallServiceMessageHandler(InstallationStatus installationStatus) {
    this.messenger = new Messenger(this);
    this.statusSubscribers = new ArrayList<>();
    this.currentStatus = installationStatus;
  }

  Messenger getMessenger() {
    return messenger;
  }

  /**
   * Records the new status and broadcasts it under the same lock, so each subscriber receives
   * statuses in the order they were set.
   */
  synchronized void setInstallationStatus(InstallationStatus status) {
    currentStatus = status;
    sendInstallationStatus();
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      // Sends the current status immediately after adding the subscriber, so a new client does not
      // wait for the next change.
      case InstallService.MESSAGE_SUBSCRIBE_TO_STATUS_REPORTS: {
        AxisLog.i("Received subscribe request, adding subscriber");
        Messenger subscriber = msg.replyTo;
        addStatusSubscriber(subscriber);
        sendInstallationStatus(subscriber);
        break;
      }
      case InstallService.MESSAGE_UNSUBSCRIBE_FROM_STATUS_REPORTS: {
        AxisLog.i("Received unsubscribe request, removing subscriber");
        Messenger subscriber = msg.replyTo;
        removeStatusSubscriber(subscriber);
        break;
      }
      // Other codes, including MESSAGE_STATUS_REPORT, fall through to the default Handler
      // behaviour.
      default:
        super.handleMessage(msg);
    }
  }

  private synchronized void addStatusSubscriber(Messenger subscriber) {
    statusSubscribers.add(subscriber);
  }

  private synchronized void removeStatusSubscriber(Messenger subscriber) {
    statusSubscribers.remove(subscriber);
  }

  private synchronized void sendInstallationStatus() {
    AxisLog.v("Updating subscribers with status " + currentStatus);
    // Iterate over a copy, dead subscribers are removed while sending
    for (Messenger subscriber : new ArrayList<>(statusSubscribers)) {
      sendInstallationStatus(subscriber);
    }
  }

  private synchronized void sendInstallationStatus(Messenger subscriber) {
    // The status is read while the lock is held, so it cannot change while the message is being
    // built; each subscriber gets its own Message.
    final Message message = Message.obtain(null, InstallService.MESSAGE_STATUS_REPORT);
    Bundle bundle = new Bundle();
    bundle.putParcelable(InstallService.MESSAGE_BUNDLE_KEY_STATUS, currentStatus);
    message.setData(bundle);
    try {
      subscriber.send(message);
    } catch (RemoteException e) {
      AxisLog.i("Removing dead subscriber from subscribers");
      // The lock is reentrant, so this removal works when called from the broadcast loop, which
      // iterates over a copy.
      statusSubscribers.remove(subscriber);
    }
  }
}
