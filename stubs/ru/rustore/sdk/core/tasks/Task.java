// Stand-in for the RuStore SDK core's ru.rustore.sdk.core.tasks.Task (not served by any registry):
// only the member the app calls.
package ru.rustore.sdk.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    // Blocks until the task completes and returns its result; not for the main thread.
    public T await() {
        return result;
    }
}
