// Stand-in for androidx.databinding:databinding-runtime (not served by any registry): ObservableBoolean, written from this project's callers.
package androidx.databinding;

/**
 * Holds one boolean and tells its callbacks when {@link #set} changes it.
 */
public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
