// Stand-in for androidx.databinding:databinding-adapters (not served by any registry): Converters, written from this project's binding classes.
package androidx.databinding.adapters;

import android.content.res.ColorStateList;

public class Converters {

    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
