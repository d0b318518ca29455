/*
 * Adds no members to BaseObserver and offers no shared instance.
 */
package app.rx.empty;

public final class DefaultObserver extends BaseObserver {
}
