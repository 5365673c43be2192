/*
 * A Runnable for posting a speech event. run acts only for kind 1: it casts target to MainActivity
 * and passes event to its eventSink. Any other kind does nothing.
 */
package events;

import com.lanlenix.theresa.MainActivity;

/**
 * Kind 1 sends a speech event map to the event sink of the MainActivity target.
 */
public final class EventDispatch implements Runnable {
    public final int sessionId;
    public final int kind;
    public final Object target;
    public final Object event;

    public EventDispatch(int sessionId, int kind, Object target, Object event) {
        this.sessionId = sessionId;
        this.kind = kind;
        this.target = target;
        this.event = event;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            ((MainActivity) this.target).eventSink.success(this.event);
        }
    }
}
