/*
 * Single-method interface handed a time in microseconds and a byte buffer.
 */
package v;

import util.ParsableByteArray;

/**
 * Takes one SEI message buffer with its presentation time.
 */
public interface SeiConsumer {
    void consume(long timeUs, ParsableByteArray buffer);
}
