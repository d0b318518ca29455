/*
 * Routes biometric prompt results to a target chosen by mode. In mode 0 the target is an Object
 * array whose first two slots receive the boxed error code and the message, and success does
 * nothing. In any other mode the target is an ActionCallback that gets 0 on success, 1 on a system
 * or user cancel, and 2 with the message for any other error.
 */
package com.app.mobile;

import android.hardware.biometrics.BiometricPrompt;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback
{
   public final Object target;
   public final int mode;

   public BiometricAuthCallback(final int mode, final Object target)
   {
      super();
      this.mode = mode;
      this.target = target;
   }

   private final void onAuthResult(final BiometricPrompt.AuthenticationResult result)
   {

   }

   @Override
   public final void onAuthenticationError(int errorCode, CharSequence errString)
   {
      switch (mode)
      {
      case 0:
         ((Object[])target)[0] = errorCode;
         ((Object[])target)[1] = errString;
         break;
      default:
         if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED ||
            errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)
         {
            ((ActionCallback)target).onResult(1, null);
         }
         else
         {
            ((ActionCallback)target).onResult(2, (String)errString);
         }
         break;
      }
   }

   @Override
   public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
   {
      switch (mode)
      {
      case 0:
         break;
      default:
         ((ActionCallback)target).onResult(0, null);
      }
   }
}
