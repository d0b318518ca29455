// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the suspend function the code re-enters, in its compiled form (a trailing Continuation, an
// Object result); without the SDK it does nothing.
package app.push.service;

import kotlin.coroutines.Continuation;

public class Store {
    public Object store(Object first, Object second, Object third, Continuation continuation) {
        return null;
    }
}
