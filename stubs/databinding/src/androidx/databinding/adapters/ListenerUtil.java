// Stand-in for androidx.databinding:databinding-adapters (not served by any registry): remembers the listener an adapter installed on a view, so the next bind can replace it.
package androidx.databinding.adapters;

import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

final class ListenerUtil {

    private static final Map<View, Map<String, Object>> LISTENERS =
            Collections.synchronizedMap(new WeakHashMap<View, Map<String, Object>>());

    private ListenerUtil() {
    }

    /**
     * Stores the listener under the key and returns the one stored before (or null).
     */
    @SuppressWarnings("unchecked")
    static <T> T trackListener(View view, T listener, String key) {
        synchronized (LISTENERS) {
            Map<String, Object> forView = LISTENERS.get(view);
            if (forView == null) {
                forView = new HashMap<>();
                LISTENERS.put(view, forView);
            }
            return (T) (listener == null ? forView.remove(key) : forView.put(key, listener));
        }
    }
}
