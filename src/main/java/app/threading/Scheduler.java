/*
 * Contract for submitting a no-argument task to run later, implemented by executor and handler
 * schedulers.
 */
package app.threading;

import kotlin.jvm.functions.Function0;

public interface Scheduler {

    void schedule(Function0 task);
}
