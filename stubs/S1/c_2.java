// Stand-in for the Flutter message reply: receives the Dart side's answer to a message.
package S1;

public interface c_2 {
    void O(Object reply);
}
