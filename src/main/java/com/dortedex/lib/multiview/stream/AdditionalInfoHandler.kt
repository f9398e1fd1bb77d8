/*
 * Base for handlers that put extra info views into a container and report changes to an optional
 * listener.
 */
package com.dortedex.lib.multiview.stream

import android.view.ViewGroup

abstract class AdditionalInfoHandler {
  var updateListener: UpdateListener? = null

  open fun configure() {}

  open fun deConfigure() {}

  protected fun notifyListener() {
    updateListener?.onUpdate()
  }

  abstract fun putViewInto(additionalInfoRoot: ViewGroup?)

  interface UpdateListener {
    fun onUpdate()
  }
}
