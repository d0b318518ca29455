// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the suspend functions the code re-enters, in their compiled form (a trailing Continuation,
// an Object result); without the SDK they do nothing.
package app.push.service;

import kotlin.coroutines.Continuation;

public class Opener {
    public static Object open(Opener opener, Continuation continuation) {
        return null;
    }
}
