package u;

/**
 * The clock that playback positions are measured against.
 */
public interface Clock {
}
