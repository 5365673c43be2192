/*
 * Listener interface with five callbacks, each taking one reported value or list.
 */
package r;

import java.util.List;

/**
 * A player listener.
 */
public interface PlayerListener {
    void r(Metadata metadata);

    void C(d_2 value);

    void j(t.c_2 value);

    void w(C_2 value);

    void i(List values);
}
