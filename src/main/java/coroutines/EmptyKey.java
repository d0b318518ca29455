/*
 * A stateless Key shared through the single INSTANCE.
 */
package coroutines;

public final class EmptyKey implements Key{
    public static final  EmptyKey INSTANCE = new  EmptyKey();
}
