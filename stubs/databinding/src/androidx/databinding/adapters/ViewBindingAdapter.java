// Stand-in for androidx.databinding:databinding-adapters (not served by any registry): ViewBindingAdapter, written from this project's binding classes.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {

    /**
     * Sets the click listener, then the clickable state (setting a listener alone would make the
     * view clickable).
     */
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
