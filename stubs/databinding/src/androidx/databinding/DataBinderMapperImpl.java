// Stand-in for the app-level mapper the data-binding build tool generates (no such tool here): registers the mappers of the app and its libraries.
package androidx.databinding;

/**
 * The mapper DataBindingUtil asks. The build tool would name the module mappers directly; here
 * they are loaded by class name, so a build that leaves a module out still binds the others.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    /**
     * The app's mapper first (its dependencies bring in the libraries' mappers), then the library
     * mappers themselves for builds without the app package.
     */
    private static final String[] MODULE_MAPPERS = {
            "com.dortedex.acc.DataBinderMapperImpl",
            "com.dortedex.lib.ptz.DataBinderMapperImpl",
            "com.dortedex.lib.multiview.DataBinderMapperImpl",
            "com.dortedex.lib.media.DataBinderMapperImpl",
    };

    DataBinderMapperImpl() {
        for (String className : MODULE_MAPPERS) {
            DataBinderMapper mapper = load(className);
            if (mapper != null) {
                addMapper(mapper);
            }
        }
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }

    private static DataBinderMapper load(String className) {
        try {
            return (DataBinderMapper) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create data binder mapper " + className, e);
        }
    }
}
