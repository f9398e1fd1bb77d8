/*
 * Receives the connected DataChannel from a connect attempt, or reports failure through the
 * inherited onError.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

import com.dortedex.lib.remoteaccess.async.ErrorListener;
import com.dortedex.lib.remoteaccess.turn.DataChannel;

public interface IceConnectionListener extends ErrorListener {
    void onDataChannelConnected(DataChannel dataChannel);
}
