// Stand-in for androidx.databinding:databinding-runtime (not served by any registry): ObservableField, written from this project's callers.
package androidx.databinding;

/**
 * Holds one value and tells its callbacks when {@link #set} changes it.
 */
public class ObservableField<T> extends BaseObservable {

    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /**
     * Stores the value; callbacks run only when it is a different object from the one held.
     */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
