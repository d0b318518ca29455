// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the suspend functions the code re-enters, in their compiled form (a trailing Continuation,
// an Object result); without the SDK they do nothing.
package zg;

import kotlin.coroutines.Continuation;

public class Owner {
    public Object clear(Continuation continuation) {
        return null;
    }

    public Object close(Continuation continuation) {
        return null;
    }

    public Object initialize(Continuation continuation) {
        return null;
    }

    public Object load(Object key, Continuation continuation) {
        return null;
    }

    public Object refresh(Continuation continuation) {
        return null;
    }

    public Object update(Continuation continuation) {
        return null;
    }
}
