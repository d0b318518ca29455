/*
 * Holds a token and a server; EcsTransport sends the token when authenticating.
 */
package com.app.mobile;

public final class EcsServerInfo {
   public String token;
   public String server;
}
