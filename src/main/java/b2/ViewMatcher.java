/*
 * A predicate over Android views with one method, so a lambda can implement it.
 */
package b2;

import android.view.View;

/**
 * Tells whether a view matches.
 */
public interface ViewMatcher {
    boolean matches(View view);
}
