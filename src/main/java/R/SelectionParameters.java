package R;

/**
 * The parameters tracks are selected by.
 */
public final class SelectionParameters {
}
