// Stand-in for the Flutter method-channel result: the Dart side's answer to one call.
package channel;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
