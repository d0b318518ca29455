package com.app.mobile;

import java.util.concurrent.Executor;

// Runs each command at once in the calling thread.
public final class DirectExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
