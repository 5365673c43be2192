package O;

/**
 * One load's event information.
 */
public final class LoadEventInfo {
}
