/*
 * A base activity that keeps a no-connection alert alive across pause and recreation and can close
 * itself when another activity broadcasts a finish request. onPause dismisses a visible dialog and
 * records that it was showing, onSaveInstanceState writes that flag to the bundle, onCreate reads
 * it back, and onResume shows the dialog again. A dialog reshown this way has no click listener.
 * registerFinishActivityReceiver keeps one receiver, which onDestroy unregisters, and that
 * receiver finishes the activity for any sender name other than the activity's own class name.
 */
package com.dortedex.acc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortedex.lib.util.NetworkConnectivityHelper;

public abstract class BaseActivity extends AppCompatActivity {
    private final static String IS_SHOWING_NO_CONNECTION = "isShowingNoConnection";

    private AlertDialog noConnectionDialog;
    /**
     * True only when the dialog was visible at the last pause; onResume uses it to show the dialog
     * again.
     */
    private boolean isShowingNoConnection;
    private FinishActivityReceiver finishActivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag saved before recreation, so onResume can show the dialog again.
            isShowingNoConnection = savedInstanceState.getBoolean(IS_SHOWING_NO_CONNECTION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isShowingNoConnection) {
            // Uses the overload without a listener, so a click on the reshown dialog's button only
            // closes it.
            showNoConnectionDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (noConnectionDialog != null && noConnectionDialog.isShowing()) {
            noConnectionDialog.dismiss();
            // The dialog is dismissed at pause and the flag is set, so onResume builds a new
            // dialog.
            isShowingNoConnection = true;
        } else {
            // Cleared otherwise, so a dialog the user already closed does not come back.
            isShowingNoConnection = false;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putBoolean(IS_SHOWING_NO_CONNECTION, isShowingNoConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (finishActivityReceiver != null) {
            // Null unless registerFinishActivityReceiver was called, and only the receiver from
            // the latest call is kept.
            unregisterReceiver(finishActivityReceiver);
        }
    }

    protected boolean hasNetworkConnection() {
        return NetworkConnectivityHelper.isConnectedToNetwork(this);
    }

    protected boolean hasWifiConnection() {
        return NetworkConnectivityHelper.isConnectedToWifi(this);
    }


    /**
     * Registers a broadcast receiver that finishes the given activity if it receives
     * the FinishActivityReceiver.FINISH_ACTIVITY_ACTION action with a sender activity
     * that differs from the given activity.
     *
     * @param activity the calling activity.
     */
    protected void registerFinishActivityReceiver(AppCompatActivity activity) {
        finishActivityReceiver = new FinishActivityReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(FinishActivityReceiver.FINISH_ACTIVITY_ACTION);
        // From Android 13 on, a receiver of the app's own broadcasts is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(finishActivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishActivityReceiver, filter);
        }
    }

    protected void showNoConnectionDialog(DialogInterface.OnClickListener onClickListener) {
        noConnectionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_d_error_title)
                .setMessage(R.string.app_d_no_connection_message)
                .setPositiveButton(R.string.app_ok, onClickListener)
                .show();
    }

    protected void showNoConnectionDialog() {
        showNoConnectionDialog(null);
    }

    private final static class FinishActivityReceiver extends BroadcastReceiver {
        private AppCompatActivity activity;
        /**
         * The only action the registered filter matches.
         */
        protected final static String FINISH_ACTIVITY_ACTION = "finishActivityAction";

        protected FinishActivityReceiver(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender puts its activity class name in the "broadcastSender" extra.
            String senderActivityName = intent.getStringExtra("broadcastSender");

            // A missing sender is ignored, and an activity never finishes itself; e.g. sender
            // "x.MainActivity" finishes every registered activity of another class.
            if (senderActivityName != null && !senderActivityName.equals(activity.getClass().getName())) {
                activity.finish();
            }
        }
    }
}
