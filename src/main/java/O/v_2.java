package O;

/**
 * One load's event information.
 */
public final class v_2 {
}
