/*
 * Outcome of one SpeechDetector.detect call: keep reading, transcribe, or give up.
 */
package app.backup;

public enum SpeechDecision {
    KEEP_LISTENING,
    TRANSCRIBE,
    NO_SPEECH
}
