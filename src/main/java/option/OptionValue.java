/*
 * Immutable option entry that holds only its name.
 */
package option;

/**
 * One entry of a queue of options.
 */
public final class OptionValue {
    public final String name;

    public OptionValue(String name) {
        this.name = name;
    }
}
