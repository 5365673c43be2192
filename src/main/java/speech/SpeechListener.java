/*
 * Listener interface with one method that starts listening for speech.
 */
package speech;

public interface SpeechListener {
    void start();
}
