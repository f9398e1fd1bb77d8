// Stand-in for androidx.databinding:databinding-runtime (not served by any registry): DataBinderMapper, written from this project's mapper classes.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns an inflated layout into its binding class. Each module (the app and each library with
 * bound layouts) has one; a mapper names the mappers of the modules it depends on.
 */
public abstract class DataBinderMapper {

    /**
     * Returns the binding for a layout with one root view, or null when the layout is not this
     * module's.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /**
     * Returns the binding for a layout whose top level holds several views, or null.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId);

    /**
     * Returns the layout id for a root tag such as "layout/name_0", or 0 when unknown.
     */
    public abstract int getLayoutId(String tag);

    /**
     * Returns the name of a BR id, or null when unknown.
     */
    public abstract String convertBrIdToString(int id);

    /**
     * The mappers of the modules this module depends on.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
