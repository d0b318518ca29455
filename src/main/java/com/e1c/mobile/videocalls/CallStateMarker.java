/*
 * Interface with no members; implementing it adds no methods or behaviour.
 */
package com.e1c.mobile.videocalls;

public interface CallStateMarker {
}
