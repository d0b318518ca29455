/*
 * A TimerTask that checks whether a LightEcsClient reached the expected state. Kind 0 checks that
 * the connection is up, and any other kind checks that an invitation arrived. If a check fails and
 * the client is not still connecting, the shared VoIPService, when present, is told that the VoIP
 * connection failed. The flag passed is true only for the invitation check.
 */
package com.app.mobile;

import com.e1c.mobile.videocalls.VoIPService;

import java.util.TimerTask;

public final class EcsTimeoutHandler extends TimerTask {
   public final LightEcsClient connection;
   public final int kind;

   public EcsTimeoutHandler(LightEcsClient connection, int kind) {
      super();
      this.kind = kind;
      this.connection = connection;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         LightEcsClient client = this.connection;
         boolean connected;
         synchronized(client) {
            // The connected flag is read while holding the client's monitor.
            connected = client.connected;
         }
         if(!connected) {
            if(!this.connection.connecting) {
               VoIPService service = VoIPService.getSharedInstance();
               if(service != null) {
                  service.handleEcsVoIPConnectionFailed(false);
               }
            }
         } else {
            Utils.log("-> Ecs Connection CHECKED");
         }
         return;
      }
      default: {
         LightEcsClient client = this.connection;
         if(client.activeInvitationId == null) {
            if(!client.connecting) {
               VoIPService service = VoIPService.getSharedInstance();
               if(service != null) {
                  service.handleEcsVoIPConnectionFailed(true);
               }
            }
         } else {
            Utils.log("-> VoIP Invitation CHECKED");
         }
         return;
      }
      }
   }
}
