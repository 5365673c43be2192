// Stand-in for the Flutter message reply: receives the Dart side's answer to a message.
package channel;

public interface MessageReply {
    void reply(Object reply);
}
