/*
 * Mutable box for one DelegateCallback, which stays null until assigned.
 */
package database.sqlite;

public final class CallbackHolder {
    public DelegateCallback delegateCallback = null;
}
