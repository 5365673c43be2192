/*
 * A Job whose compute dispatches on kind. target must have the type that kind expects, or the cast
 * throws: MainActivity for kinds 0 and 1, and ListenerState for any other kind. Kinds 0 and 1
 * return true, and the restart returns null. Loading delegates to MainActivity.loadModel.
 * ResultPost runs kind 1 inline on its own target.
 */
package app.backup;

import com.lanlenix.theresa.MainActivity;

import tasks.Job;

import org.vosk.Model;

import speech.ListenerState;
import speech.SpeechListener;

/**
 * Kind 0 loads the model, kind 1 releases it, and any other kind restarts the listener in the
 * ListenerState target.
 */
public final class SpeechCommand implements Job {
    /**
     * kind is fixed at construction and picks the branch in compute, which in turn decides what
     * type target must have.
     */
    public final int kind;
    public final Object target;

    public SpeechCommand(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // 0 loads the model, 1 releases it, anything else restarts the listener.
    @Override
    public final Object compute() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((MainActivity) obj).loadModel();
                return true;
            case 1:
                MainActivity mainActivity = (MainActivity) obj;
                // The field is read once into a local, so the null check and the close act on the
                // same model.
                Model model = mainActivity.model;
                if (model != null) {
                    model.close();
                }
                // The field is cleared even when it was already null, so a second release never
                // closes the same model twice.
                mainActivity.model = null;
                return true;
            default:
                ListenerState listenerState = (ListenerState) obj;
                // The restart happens only while the state still says listening and a listener
                // exists.
                if (listenerState.listening) {
                    SpeechListener listener = listenerState.listener;
                    if (listener != null) {
                        listener.start();
                    }
                }
                return null;
        }
    }
}
