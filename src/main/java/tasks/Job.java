/*
 * Interface for background work whose one method returns an Object.
 */
package tasks;

/**
 * Work that runs on a background thread and gives a result.
 */
public interface Job {
    Object compute();
}
