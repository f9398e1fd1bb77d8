/*
 * Combines ActivityAttacher's activity reference handling with SiteResourcesUrlListener callbacks,
 * leaving both callback methods to subclasses.
 */
package com.dortedex.lib.remoteaccess.accws.interfaces;

import android.app.Activity;

import com.dortedex.lib.remoteaccess.async.ActivityAttacher;

public abstract class SiteResourcesUrlUiListener<T extends Activity> extends ActivityAttacher<T>
    implements SiteResourcesUrlListener {
}
