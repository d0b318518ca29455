package app.threading;

import functions.Invocable;

public interface Scheduler {

    void schedule(Invocable task);
}
