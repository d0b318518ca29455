// Stand-in for a class of the VK push SDK (bundled in the RuStore push SDK; not served by any
// registry) that the shrinker renamed, so its real name is unknown; named here as the code names it.
// Only the member the code reads.
package app.push.messages;

import com.vk.push.common.Logger;

public class PushHost {
    private final Logger logger;

    public PushHost(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }
}
