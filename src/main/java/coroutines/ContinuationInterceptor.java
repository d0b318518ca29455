/*
 * A context Element that declares no members of its own.
 */
package coroutines;

public  interface ContinuationInterceptor extends Element {

}
