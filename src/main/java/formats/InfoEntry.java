package formats;

/**
 * One entry of the information that a format carries.
 */
public interface InfoEntry {
}
