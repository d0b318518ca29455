/*
 * Lists four call actions: end, answer, decline and a default.
 */
package com.e1c.mobile.videocalls;

public enum CallAction {
  eEndCall,
  eAnswerCall,
  eDeclineCall,
  eDefault
}
