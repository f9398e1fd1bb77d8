/*
 * Builds the animations for the door station call screen. The implode and explode animations scale
 * a button between 0 and 1 over 150 ms, and the call-answered fades change alpha over 750 ms. The
 * ViewPropertyAnimator variants act on the view's own animator from animate(), which starts by
 * itself. The fade Animation objects must be started by the caller.
 */
package com.dortedex.acc.doorstation;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

class CallAnimationFactory {
    private static final float DECELERATE_INTERPOLATOR_FACTOR = 2.0f;
    private static final int CALL_ANSWERED_ANIMATION_TIME = 750;
    private static final int CALL_ENDED_ANIMATION_TIME = 150;

    private CallAnimationFactory() {}

    static ViewPropertyAnimator getImplodeAnimator(View button) {
        // Passing null clears any listener left on the view's shared animator by an earlier
        // implode or explode.
        return getImplodeAnimator(button, null);
    }

    static ViewPropertyAnimator getImplodeAnimator(View button, AnimatorListenerAdapter listener) {
        return button.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(CALL_ENDED_ANIMATION_TIME)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(listener);
    }

    static ViewPropertyAnimator getExplodeAnimator(View button, AnimatorListenerAdapter listener) {
        return button.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(CALL_ENDED_ANIMATION_TIME)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(listener);
    }

    static Animation getCallAnsweredFadeInAnimation() {
        return getCallAnsweredAnimation(0, 1);
    }

    static Animation getCallAnsweredFadeOutAnimation() {
        return getCallAnsweredAnimation(1, 0);
    }

    /**
     * A decelerate factor of 2 makes the fade slow down more sharply toward its end than the
     * default factor of 1 does.
     */
    private static Animation getCallAnsweredAnimation(float startAlpha, float endAlpha) {
        Animation fadeAnim = new AlphaAnimation(startAlpha, endAlpha);
        fadeAnim.setDuration(CALL_ANSWERED_ANIMATION_TIME);
        fadeAnim.setInterpolator(new DecelerateInterpolator(DECELERATE_INTERPOLATOR_FACTOR));

        return fadeAnim;
    }
}
