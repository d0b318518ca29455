// Stand-in for a VK push SDK value class (bundled in the RuStore push SDK, shrunk so its real name
// is unknown; not served by any registry): the outcome of registering for pushes with a master
// host, with only the members the code reads.
package registration;

import com.vk.push.common.AppInfo;
import com.vk.push.core.push.RegisterForPushesResult;

public class RegistrationResult {
    private final AppInfo master;
    private final RegisterForPushesResult result;

    public RegistrationResult(AppInfo master, RegisterForPushesResult result) {
        this.master = master;
        this.result = result;
    }

    public AppInfo getMaster() {
        return master;
    }

    public RegisterForPushesResult getResult() {
        return result;
    }
}
