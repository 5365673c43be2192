package b2;

import android.view.View;

/**
 * Tells whether a view matches.
 */
public interface c_2 {
    boolean c(View view);
}
