/*
 * Sets an ImageView's drawable from a resource chosen for the given state, or from
 * defaultResource; does nothing when neither yields a resource.
 */
package com.dortedex.lib.multiview.extensions

import android.widget.ImageView

import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewState

fun ImageView.setImageDrawableResourceFor(streamViewResource: StreamViewResource?, state: StreamViewState, defaultResource: Int?) {
  val drawableResource = streamViewResource?.getDrawableResourceFor(state) ?: defaultResource
  drawableResource?.let { setImageDrawable(resources.getDrawable(it, null)) }
}
