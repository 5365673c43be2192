/*
 * An immutable holder of one int data type, set at construction.
 */
package L;

/**
 * What a load carries: its data type.
 */
public final class LoadData {
    public final int dataType;

    public LoadData(int dataType) {
        this.dataType = dataType;
    }
}
