// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the suspend functions the code re-enters, in their compiled form (a trailing Continuation,
// an Object result); without the SDK they do nothing.
package app.push.service;

import kotlin.coroutines.Continuation;

public class Service {
    public Object sendAnalytics(Object sender, Object event, Continuation continuation) {
        return null;
    }

    public Object check(Continuation continuation) {
        return null;
    }

    public Object fetch(Continuation continuation) {
        return null;
    }

    public Object handle(Object value, Continuation continuation) {
        return null;
    }

    public Object load(Object key, Continuation continuation) {
        return null;
    }

    public Object send(Object value, Continuation continuation) {
        return null;
    }

    public Object register(Object request, Continuation continuation) {
        return null;
    }
}
