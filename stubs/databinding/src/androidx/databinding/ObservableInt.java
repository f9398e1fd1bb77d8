// Stand-in for androidx.databinding:databinding-runtime (not served by any registry): ObservableInt, written from this project's callers.
package androidx.databinding;

/**
 * Holds one int and tells its callbacks when {@link #set} changes it.
 */
public class ObservableInt extends BaseObservable {

    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
