package u;

/**
 * The clock that playback positions are measured against.
 */
public interface C_2 {
}
