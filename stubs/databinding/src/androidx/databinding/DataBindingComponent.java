// Stand-in for androidx.databinding (data-binding runtime, not served by any registry): the per-app component interface the build tool would generate; this project declares no binding adapters of its own, so it has no members.
package androidx.databinding;

/**
 * Handed to every binding; the app declares no instance binding adapters, so it carries nothing.
 */
public interface DataBindingComponent {
}
