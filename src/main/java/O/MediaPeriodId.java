package O;

/**
 * Which media period a load belongs to.
 */
public final class MediaPeriodId {
}
