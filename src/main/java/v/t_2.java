package v;

import util.FrameCallback;

/**
 * Takes one SEI message buffer with its presentation time.
 */
public interface t_2 {
    void b(long timeUs, FrameCallback buffer);
}
