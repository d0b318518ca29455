/*
 * Sets the static mode to 0 and creates a ConstantsHolder when the class is first initialised.
 */
package app.threading;

import collections.ConstantsHolder;

public abstract class BaseScheduler implements Scheduler {
    public static final int mode;

    static {
        mode = 0;
        new ConstantsHolder();
    }
}
