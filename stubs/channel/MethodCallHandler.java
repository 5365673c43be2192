// Stand-in for the Flutter method-call handler that a channel hands each call to.
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
