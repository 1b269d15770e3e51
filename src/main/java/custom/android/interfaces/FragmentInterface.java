/*
 * Callback for a fragment to be told it has become visible.
 */
package custom.android.interfaces;

public interface FragmentInterface {
    void onVisible();
}
