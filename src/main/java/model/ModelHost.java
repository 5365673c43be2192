/*
 * Holds the runtime context that a model is hosted in.
 */
package model;

import runtime.RuntimeContext;

public final class ModelHost {
    public final RuntimeContext context;

    public ModelHost(RuntimeContext context) {
        this.context = context;
    }
}
