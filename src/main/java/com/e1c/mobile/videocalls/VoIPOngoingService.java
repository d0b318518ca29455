/*
 * Adds nothing to CallService; it gives that binder and non-sticky start behaviour a separate
 * service class.
 */
package com.e1c.mobile.videocalls;

import androidx.annotation.Keep;

@Keep
public class VoIPOngoingService extends CallService {
}
