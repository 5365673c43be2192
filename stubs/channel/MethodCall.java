// Stand-in for the Flutter method call: a method name and its arguments.
package channel;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    // Returns the named argument, or null when the arguments are not a map or lack the key.
    public Object argument(String key) {
        // Non-map arguments give null here; Flutter's argument() throws ClassCastException unless
        // they are null or a JSONObject.
        return this.arguments instanceof Map ? ((Map) this.arguments).get(key) : null;
    }
}
