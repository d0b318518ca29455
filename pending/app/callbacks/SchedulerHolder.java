/*
 * Exposes two shared holders built once at class load, each wrapping a supplier from
 * SchedulerSuppliers.
 */
package app.callbacks;

import factories.Holders;

import values.ValueHolder;

public abstract class SchedulerHolder {
    public static final ValueHolder mainScheduler = Holders.of(SchedulerSuppliers.mainSupplier);
    public static final ValueHolder ioScheduler = Holders.of(SchedulerSuppliers.ioSupplier);
}
