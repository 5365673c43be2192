// Stand-in for the Flutter method call: a method name and its arguments.
package S1;

import java.util.Map;

public final class n_2 {
    public final String a;
    public final Object b;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }

    // Returns the named argument, or null when the arguments are not a map or lack the key.
    public Object a(String key) {
        return this.b instanceof Map ? ((Map) this.b).get(key) : null;
    }
}
