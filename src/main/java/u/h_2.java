package u;

public interface h_2 {
    void accept(Object value);
}
