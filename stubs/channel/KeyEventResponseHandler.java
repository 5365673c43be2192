// Stand-in for the Flutter key-event answer: told whether the Dart side handled a key event.
package channel;

public interface KeyEventResponseHandler {
    void onFrameworkResponse(boolean handled);
}
