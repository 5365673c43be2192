package v;

import util.FrameCallback;

/**
 * Takes one SEI message buffer with its presentation time.
 */
public interface SeiConsumer {
    void consume(long timeUs, FrameCallback buffer);
}
