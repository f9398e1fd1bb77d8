/*
 * Listener bound to an Activity through ActivityAttacher that receives sync errors and the final
 * all-sites-done signal.
 */
package com.dortedex.acc.sitesync;

import android.app.Activity;

import com.dortedex.lib.remoteaccess.async.ActivityAttacher;
import com.dortedex.lib.remoteaccess.async.ErrorListener;

public abstract class GetRemoteSitesListener<T extends Activity>
        extends ActivityAttacher<T>
        implements ErrorListener {
    public abstract void onAllSitesDone();
}
