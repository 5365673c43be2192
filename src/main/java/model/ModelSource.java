/*
 * Single-method interface whose data comes back as Object, so callers cast it.
 */
package model;

/**
 * Gives the data that a model is showing now.
 */
public interface ModelSource {
    Object currentData();
}
