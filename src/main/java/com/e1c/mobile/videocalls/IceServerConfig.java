/*
 * Holds one ICE server's URL and credentials, which CallPeer reads when building its connection.
 */
package com.e1c.mobile.videocalls;

public final class IceServerConfig {
    public String username;
    public String password;
    public String url;
}
