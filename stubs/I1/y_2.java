// Stand-in for the Flutter key-event answer: told whether the Dart side handled a key event.
package I1;

public interface y_2 {
    void c(boolean handled);
}
