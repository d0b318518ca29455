// Stand-in for the VK push SDK's com.vk.push.common.messaging.NotificationParams (bundled in the RuStore
// push SDK; not served by any registry): a Parcelable read back from a Bundle (androidx/activity/r_2.q);
// no member of it is called.
package com.vk.push.common.messaging;

import android.os.Parcelable;

public abstract class NotificationParams implements Parcelable {
}
