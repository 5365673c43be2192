/*
 * Single-method interface that takes one untyped value.
 */
package u;

public interface Consumer {
    void accept(Object value);
}
