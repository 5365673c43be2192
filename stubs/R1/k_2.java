// Stand-in for the Flutter method-channel result: the Dart side's answer to one call.
package R1;

public interface k_2 {
    void c(Object result);

    void b(String code, String message, Object details);

    void a();
}
