/*
 * Stores strings encrypted under per-entry AES keys held in the Android keystore, and reports each
 * result to native code together with the caller's ctx handle. beginPutData creates a key and
 * imports it under the entry name, with protection chosen from the protection and verification
 * types. It then saves "protectType,Base64(iv + ciphertext)" in the activity's preferences.
 * beginGetData parses that record, prepares a decrypting Cipher and posts DecryptRunnable with a
 * DecryptTask to the UI thread, and finishDecrypt turns the decrypted bytes into the reported
 * text. Prompts use BiometricPrompt from API 28, FingerprintDialog on API 23 to 27, or the
 * keyguard credential screen, and support probes decide beforehand which methods are offered.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.PowerManager;
import android.provider.Settings;
import android.security.keystore.KeyProtection;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

import biometric.CallerPersonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class Biometrics
{
	/**
	 * Callback waiting for the device-credential screen's result; startDeviceCredentialPrompt
	 * replaces it and reports status 1 to the one it replaces.
	 */
	public static ActionCallback currentCallback;
	
	/**
	 * Reports a data-read outcome with no plain text, for completions that end without decrypting.
	 */
	public static void notifyDataComplete(int i, String error, long ctx)
	{
		getDataComplete(i, error, null, ctx);
	}

	public static void notifyVerificationFinished(int i, String error, long ctx)
	{
		verificationFinished(i, error, ctx);
	}

	/**
	 * Deletes an entry only if the preferences hold its record. The keystore alias is removed only
	 * when present, so a record whose key is already gone is still deleted. Reports 0 on success,
	 * or 2 with the exception text or the not-found string.
	 */
	@Keep
	public static void beginDeleteData(String key, long ctx)
	{
		String error = null;
		
		SharedPreferences prefs = App.sActivity.getPreferences(0);
		if (prefs.contains(key))
		{
			try
			{
				KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
				keyStore.load(null);

				if (keyStore.containsAlias(key))
				{
					keyStore.deleteEntry(key);
				}
				
				// delete value from prefs
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.commit();

				deleteDataComplete(0, null, ctx);
				return;
			}
			catch (Exception e)
			{
				error = e.getLocalizedMessage();
			}
		}
		else
		{
			error = Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND");
		}
		
		deleteDataComplete(2, error, ctx);
	}

	/**
	 * Expects a cipher already initialised for decryption; exceptions from doFinal or from
	 * decoding go to the caller rather than to getDataComplete.
	 */
	public static void finishDecrypt(Cipher cipher, byte[] encryptedData, long ctx) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException
	{
		byte[] decodedData = cipher.doFinal(encryptedData);
		String plainText = new String(decodedData, "UTF-8");

		getDataComplete(0, null, plainText, ctx);
	}
	
	/**
	 * Reads a record written by encryptValue. A missing key yields "", which splits into one part,
	 * so parseInt throws and not-found status 2 is reported. For "3,AAAA..." verifyType becomes 3
	 * and the second part is Base64-decoded.
	 */
	@Keep
	public static void beginGetData(String key, String reason, long ctx)
	{
		SharedPreferences prefs = App.sActivity.getPreferences(0);
		String data = prefs.getString(key, "");
		String[] dataParts = data.split(",");
		int verifyType;
		byte[] encrypted;
		try
		{
			verifyType = Integer.parseInt(dataParts[0]);
			encrypted = Base64.decode(dataParts[1], 0);
		}
		catch(Exception e)
		{
		    getDataComplete(2, Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND"), null, ctx);
		    return;
		}
		
		// Below API 28, type-1 entries fail with the screen-locked message while the screen is not
		// interactive.
		if (verifyType == 1 && Build.VERSION.SDK_INT < 28)
		{
			PowerManager powerManager = (PowerManager)App.sActivity.getSystemService(Context.POWER_SERVICE);
			if (!powerManager.isInteractive())
			{
				getDataComplete(2, Utils.NativeLoadString("IDS_VERIFICATION_SCREEN_LOCKED"), null, ctx);
				return ;
			}
		}

		// Type-2 entries are reported as not found below API 23.
		if (Build.VERSION.SDK_INT < 23 && verifyType == 2)
		{
			getDataComplete(2, Utils.NativeLoadString("IDS_SECURE_STORAGE_DATA_NOT_FOUND"), null, ctx);
			return ;
		}

		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// The first 16 bytes are the CBC IV that encryptValue wrote ahead of the ciphertext; a
			// blob shorter than 16 bytes makes arraycopy throw, which is reported as status 2.
			byte[] iv = new byte[16];
			System.arraycopy(encrypted, 0, iv, 0, 16);
			byte[] encryptedData = new byte[encrypted.length - 16];
			System.arraycopy(encrypted, 16, encryptedData, 0, encryptedData.length);
			
			Cipher cipher = null;
			// For type 3 no cipher is made here; DecryptTask gets the keystore, alias and IV along
			// with a null cipher.
			if (verifyType != 3)
			{
				SecretKey secret = (SecretKey)keyStore.getKey(key, null);

				cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
			}

			DecryptTask t = new DecryptTask(ctx, cipher, keyStore, key, iv, encryptedData);

			// The prompt work runs later on the UI thread, so this method returns before any
			// result, which arrives through the callbacks.
			App.sActivity.runOnUiThread(new DecryptRunnable(verifyType, cipher, reason, t));
		}
		catch (Exception e)
		{
			getDataComplete(2, e.getLocalizedMessage(), null, ctx);
		}
	}

	/**
	 * Checks support first, then writes the encrypted record, replacing any record and key under
	 * the same name; status 0 on success, 2 with a message on failure.
	 */
	@Keep
	public static void beginPutData(String key, String data, int protectionType, int verificationType, long ctx)
	{
		if (!isProtectionMethodSupported(protectionType, verificationType))
		{
			putDataComplete(2, Utils.NativeLoadString("IDS_PROTECTION_METHOD_NOT_SUPPORTED"), ctx);
			return ;
		}

		try
		{
			SharedPreferences prefs = App.sActivity.getPreferences(0);
			String entryData = encryptValue(protectionType, verificationType, key, data);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, entryData);
			editor.commit();
			
			putDataComplete(0, null, ctx);
		}
		catch (Exception e)
		{
			putDataComplete(2, e.getLocalizedMessage(), ctx);
		}
	}

	/**
	 * Prompts without touching stored data. Support is checked on the calling thread, and
	 * BiometricTask starts the prompt on the UI thread with a BiometricCallbackAdapter bound to
	 * ctx.
	 */
	@Keep
	public static void beginVerification(int type, String reason, long ctx)
	{
		if (!isVerificationMethodSupported(type))
		{
			verificationFinished(2, Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED"), ctx);
			return;
		}

		BiometricCallbackAdapter callback = new BiometricCallbackAdapter(ctx);
		App.sActivity.runOnUiThread(new BiometricTask(type, reason, callback, ctx));
	}
	
	/**
	 * Returns the record that beginPutData stores. Input protection 1 maps to 1; 2 maps to 3 when
	 * verification is 1 and otherwise to 2; any other value maps to 0. For example (2, 1, "k",
	 * "abc") returns "3," followed by Base64 of a 16-byte IV plus 16 bytes of padded ciphertext,
	 * 44 characters in all.
	 */
	public static String encryptValue(int protectTypeIn, int verificationTypeIn, String key, String data) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] inputBytes = data.getBytes("UTF-8");

		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		keyStore.load(null);

		int protectType;
		if (protectTypeIn == 1)
		{
			protectType = 1;
		}
		else
		if (protectTypeIn == 2)
		{
			if (verificationTypeIn == 1)
				protectType = 3;
			else
				protectType = 2;
		}
		else
		{
			protectType = 0;
		}
	
		// The key is generated in memory and then imported, so the same SecretKey object encrypts
		// below without any prompt; the protection applies to later uses of the stored entry.
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		final int keyLengthInBits = 256;
		keyGenerator.init(keyLengthInBits);
		SecretKey key2 = keyGenerator.generateKey();

		KeyProtection keyProtection = null;
		// Below API 23 keyProtection stays null, and the entry is stored without protection
		// parameters.
		if (Build.VERSION.SDK_INT >= 23)
		{
			KeyProtection.Builder builder = PlatformHelper.newKeyProtectionBuilder().setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding");

			if (protectType == 2)
			{
				PlatformHelper.setUserAuthRequired(builder);
			}
			else if (protectType == 3)
			{
				PlatformHelper.setUserAuthRequired(builder);
				PlatformHelper.setAuthValidityDuration(builder);
			}
			else if (protectType == 1)
			{
				// Protection 1 passes the builder to setDeviceCredentialAllowed only on API 28 to
				// 30 and on 35 or later; on other levels it gets just the block mode and padding.
				if (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT < 31 || Build.VERSION.SDK_INT >= 35)
				{
					CallerPersonBuilder.setDeviceCredentialAllowed(builder);
				}
			}

			keyProtection = builder.build();
		}

		// Any previous entry is deleted first, so rewriting a name replaces its key together with
		// its record.
		if (keyStore.containsAlias(key))
		{
			keyStore.deleteEntry(key);
		}
		keyStore.setEntry(key, new KeyStore.SecretKeyEntry(key2), keyProtection);

		Cipher outCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		outCipher.init(Cipher.ENCRYPT_MODE, key2);
		
		ByteArrayOutputStream bArrayOutStream = new ByteArrayOutputStream();
		bArrayOutStream.write(outCipher.getIV());   // write iv to beginning of output stream
		bArrayOutStream.write(outCipher.doFinal(inputBytes)); // encryption write to byte stream
		
		StringBuffer output = new StringBuffer();

		if (output.length() > 0)
			output.append(',');

		output.append(protectType);
		output.append(',');
		output.append(Base64.encodeToString(bArrayOutStream.toByteArray(), Base64.NO_WRAP));

		return output.toString();
	}	

	/**
	 * Only the preferences are checked, not the keystore.
	 */
	@Keep
	public static boolean containsKey(String key)
	{
		SharedPreferences prefs = App.sActivity.getPreferences(0);
		return prefs.contains(key);
	}

	/**
	 * Falls back to an empty string if the label lookup throws.
	 */
	public static String getAppLabel()
	{
		try
		{
			PackageManager pm = App.sActivity.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(App.sActivity.getPackageName(), 0);
			return pm.getApplicationLabel(info).toString();
		}
		catch (Exception e) {}
		
		return "";
	}
	
	// asks the user to confirm the device credential
	public static void startDeviceCredentialPrompt(String reason, ActionCallback callback)
	{
		try
		{
			KeyguardManager km = (KeyguardManager) App.sActivity.getSystemService(Context.KEYGUARD_SERVICE);
			if (km != null)
			{
				// The new callback is installed before the old one is told status 1, so only the
				// newest request awaits the result of request code 6000.
				ActionCallback oldCallback = currentCallback;
				currentCallback = callback;

				if (oldCallback != null)
				{
					oldCallback.onResult(1, null);
				}

				// The screen shows the app label as its title and the reason as its description.
				Intent intent = km.createConfirmDeviceCredentialIntent(getAppLabel(), reason);
				App.sActivity.startActivityForResult(intent, 6000);
			}
			else
			{
				callback.onResult(2, Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED"));
			}
		}
		catch(Exception e)
		{
			callback.onResult(2, e.getLocalizedMessage());
		}
	}

	/**
	 * Any exception, including one from building the prompt, is reported as status 2 through the
	 * callback. With a cipher, authentication is bound to that cipher through a crypto object.
	 */
	public static void showBiometricPrompt(Cipher cipherIn, String reason, ActionCallback callback)
	{
		try
		{
			String title = getAppLabel();

			if (Build.VERSION.SDK_INT >= 28)
			{
				App activity = App.sActivity;
				String cancelText = Utils.NativeLoadString("IDS_CANCEL");
				
				CancellationSignal cancel = new CancellationSignal();

				CallerPersonBuilder.prepareAuthentication();
				BiometricPrompt bp = CallerPersonBuilder.createPromptBuilder(activity)
					.setTitle(title)
					.setDescription(reason)
					.setNegativeButton(cancelText, activity.getMainExecutor(), new CancelOnClickListener(cancel, callback))
					.build();

				// Mode 1 plus the caller's callback; the cancel button's listener shares the same
				// signal and callback.
				BiometricAuthCallback authcb = new BiometricAuthCallback(1, callback);
				if (cipherIn != null)
				{
					CallerPersonBuilder.prepareCryptoSupport();
					bp.authenticate(CallerPersonBuilder.toCryptoObject(cipherIn), cancel, activity.getMainExecutor(), authcb);
				}
				else
				{
					bp.authenticate(cancel, activity.getMainExecutor(), authcb);
				}
			}
			else if (Build.VERSION.SDK_INT >= 23)
			{
				// The fragment is not shown yet, so getDialog() is null here and the title and
				// description are picked up later in onCreateDialog.
				FingerprintDialog dialog = new FingerprintDialog();
				dialog.title = title;
				if (dialog.getDialog() != null)
				{
					dialog.getDialog().setTitle(dialog.title != null ? dialog.title : "");
				}

				dialog.description = reason;
				if (dialog.descriptionView != null)
				{
					dialog.descriptionView.setText(dialog.description != null ? dialog.description : "");
				}

				dialog.callback = callback;

				if (Build.VERSION.SDK_INT >= 23)
				{
					FingerprintManager.CryptoObject cryptoObject = null;
				
					if (cipherIn != null)
					{
						cryptoObject = PlatformHelper.createCryptoObject(cipherIn);
					}
					// Scanning starts before the dialog is shown, and the dialog's Cancel button
					// cancels this same signal.
					PlatformHelper.authenticateFingerprint(dialog.fingerprintManager, cryptoObject, dialog.cancellationSignal, new AuthCallback(dialog));
					dialog.show(App.sActivity.getFragmentManager(), "");
				}
			}
			else
			{
				callback.onResult(2, Utils.NativeLoadString("IDS_VERIFICATION_METHOD_NOT_SUPPORTED"));
			}
	    
		}
		catch(Exception e)
		{
			callback.onResult(2, e.getLocalizedMessage());
		}
	}

	/**
	 * Maps the secure setting "biometrics_prompt_type": -1 to 0, 1 to 1, 2 to 2 and any other
	 * value to 3. If reading it throws, for example when the setting is absent, the result is 1
	 * for a usable fingerprint, else 2 if the prompt probe succeeds, else 0.
	 */
	@Keep
	public static int getCurrentBiometricVerificationMethod()
	{
		try
		{
			int tmp = Settings.Secure.getInt(App.sActivity.getContentResolver(), "biometrics_prompt_type");
			switch(tmp)
			{
				case -1:
					return 0;
				case 1:
					return 1;
				case 2:
					return 2;
				default:
					return 3;
			}

		}
		catch (Exception e)
		{
			if (isFingerprintAvailable())
				return 1;
			else if (canUseBiometricPrompt())
				return 2;
			
			return 0;
		}
	}
	
	
	/**
	 * Probes BiometricPrompt on API 28 and up with USE_BIOMETRIC granted, calling authenticate
	 * with a signal that is already cancelled. True only if holder[0] still equals Integer 0
	 * afterwards; any exception gives false.
	 */
	public static boolean canUseBiometricPrompt()
	{
		boolean success = false;
		
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= 28)
		{	
			if (sdk >= 23)
			{
				if (App.sActivity.checkSelfPermission(Manifest.permission.USE_BIOMETRIC) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		
			App activity = App.sActivity;
			CancellationSignal cancel = new CancellationSignal();

			// The callback receives holder, so anything it stores in the first slot during
			// authenticate changes the check below.
			Object[] holder = new Object[] {0, null};
			
			DirectExecutor executor = new DirectExecutor();

		    NoOpClickListener connection  = new NoOpClickListener();
		
			BiometricPrompt bp = CallerPersonBuilder.setCancelButton(CallerPersonBuilder.setConfirmationRequired(CallerPersonBuilder.createPromptBuilder(activity)), executor, connection).build();
			BiometricAuthCallback authcb = new BiometricAuthCallback(0, holder);

			// probes the prompt with an already cancelled signal
			cancel.cancel();			
			try
			{
				bp.authenticate(cancel, executor, authcb);	
				success = Integer.valueOf(0).equals(holder[0]);
			}
			catch (Exception e) {}
		}
		
		return success;
	}
	
	/**
	 * True only on API 23 and up when the fingerprint service exists, USE_FINGERPRINT is granted,
	 * hardware is detected and a fingerprint is enrolled.
	 */
	public static boolean isFingerprintAvailable()
	{
		FingerprintManager fingerprintManager = null;

		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= 23)
		{
			fingerprintManager = (FingerprintManager)App.sActivity.getSystemService(Context.FINGERPRINT_SERVICE);
		}

		if (fingerprintManager == null || sdk < 23)
			return false;

		boolean containsUseFingerprint = false;
		if (sdk < 23 || (App.sActivity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED))
		{
			containsUseFingerprint = true;
		}

		if (containsUseFingerprint && ((fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())))
		{
			return true;
		}

		return false;
	}

	/**
	 * Protection 0 is always supported and 1 from API 23 on. Protection 2 needs a supported
	 * verification method: verification 1 is accepted directly, and others are tested by importing
	 * a throwaway AES key under a fixed alias with the user-auth setting, any exception meaning
	 * false.
	 */
	@Keep
	public static boolean isProtectionMethodSupported(int type, int verificationMethodType)
	{
		switch (type)
		{
		case 0:
			return true;
		case 1:
			return Build.VERSION.SDK_INT >= 23;
		case 2:
			{
				if (isVerificationMethodSupported(verificationMethodType))
				{
					if (verificationMethodType == 1)
					{
						return true;
					}

					if (Build.VERSION.SDK_INT >= 23)
					{
						try
						{
							KeyStore store = KeyStore.getInstance("AndroidKeyStore");
							store.load(null);
							String key = "CB290078-8E1B-4773-88DF-4C5B8D88759D";
					
							KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
							final int keyLengthInBits = 256;
							keyGenerator.init(keyLengthInBits);
							SecretKey key2 = keyGenerator.generateKey();
					
							KeyProtection keyProtection = null;
							if (Build.VERSION.SDK_INT >= 23)
							{
								PlatformHelper.noop();

								KeyProtection.Builder builder = PlatformHelper.newKeyProtectionBuilder().setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding");
								PlatformHelper.setUserAuthRequired(builder);
								keyProtection = builder.build();
							}
					
							if (store.containsAlias(key))
							{
								store.deleteEntry(key);
							}

							// The probe key is deleted right after a successful import; if that
							// delete throws, the next probe removes the alias before importing.
							store.setEntry(key, new KeyStore.SecretKeyEntry(key2), keyProtection);
							store.deleteEntry(key);	
										
							return true;
						}
						catch (Exception e) {}
					}
				}
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * True for any type when a fingerprint or the prompt probe works; otherwise only type 1 can
	 * pass, by falling back to a secure keyguard.
	 */
	@Keep
	public static boolean isVerificationMethodSupported(int type)
	{
		if (isFingerprintAvailable() || canUseBiometricPrompt())
		{
			return true;
		}
		
		if (type == 1)
		{
			KeyguardManager km = (KeyguardManager) App.sActivity.getSystemService(Context.KEYGUARD_SERVICE);
			if (km != null)
			{
				return km.isKeyguardSecure();
			}
		}
		
		return false;
	}

	/**
	 * Native completions; ctx is handed back unchanged with each status.
	 */
	private native static void getDataComplete(int status, String error, String plainText, long ctx);
	private native static void putDataComplete(int status, String error, long ctx);
	private native static void deleteDataComplete(int status, String error, long ctx);
	private native static void verificationFinished(int status, String error, long ctx);

	/**
	 * Fingerprint dialog for API 23 to 27. title, description and callback are set before it is
	 * shown, and onCreateDialog builds the view and keeps the views that updateIcon uses. state is
	 * the icon step, and 2 is the only value treated as an error when deciding on animation.
	 */
	public static class FingerprintDialog extends DialogFragment implements DialogInterface.OnClickListener
	{
		public final FingerprintAuthCallback authCallback = new FingerprintAuthCallback(this);
		public final FingerprintManager fingerprintManager = Build.VERSION.SDK_INT >= 23
				? (FingerprintManager) App.sActivity.getSystemService(Context.FINGERPRINT_SERVICE) : null;
		public final CancellationSignal cancellationSignal = new CancellationSignal();

		public String title;
		public String description;
		
		public Context context;
		public ActionCallback callback;
		public TextView descriptionView;
		public TextView errorView;
		public ImageView icon;

		public int state;
	
		public int errorColor;
		public int defaultTextColor;
		
			
		@Override
		public final void onClick(DialogInterface dialogInterface, int i)
		{
			// Only the negative button is handled; cancelling the signal stops the fingerprint
			// scan started in showBiometricPrompt.
			if (i == DialogInterface.BUTTON_NEGATIVE)
			{
				cancellationSignal.cancel();
			}
		}

		@Override
		public final void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Retained across configuration changes, and not cancelable, so the back key or an
			// outside tap cannot dismiss it.
			setRetainInstance(true);
			setCancelable(false);

			if (Build.VERSION.SDK_INT >= 23)
			{
				setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
			}
		}

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// context is kept for updateIcon, which therefore must not run before this method.
			context = getContext();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title != null ? title : "");
			
			builder.setNegativeButton(Utils.NativeLoadString("IDS_CANCEL"), this);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.fingerprint_dialog_layout, null);			

			descriptionView = v.findViewById(R.id.fingerprint_description);
			icon = v.findViewById(R.id.fingerprint_icon);
			errorView = v.findViewById(R.id.fingerprint_error);
			// errorView starts with the touch-sensor prompt, and its current text color is saved
			// just after as defaultTextColor.
			errorView.setText(Utils.NativeLoadString("IDS_TOUCH_SENSOR"));

			errorColor = Color.RED;

			defaultTextColor = errorView.getCurrentTextColor();

			if (description != null)
			{
				descriptionView.setText(description);
			}

			builder.setView(v);

			return builder.create();
		}

		/**
		 * Picks the drawable for a move from state to newState: 0 to 1 and 1 to 2 use fp_to_error,
		 * while 2 to 1 and 1 to 3 use error_to_fp. The animation starts only when exactly one of
		 * the two states is 2. So on resume, 0 to 1 sets the drawable without starting it, and a
		 * later 1 to 2 starts it.
		 */
		public final void updateIcon(int newState)
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				Drawable img = null;
				if ((state == 0 && newState == 1) || (state == 1 && newState == 2))
				{
					img = context.getDrawable(R.drawable.fingerprint_dialog_fp_to_error);
				}
				else if ((state == 2 && newState == 1) || (state == 1 && newState == 3))
				{
					img = context.getDrawable(R.drawable.fingerprint_dialog_error_to_fp);
				}
			
				if (img != null)
				{
					AnimatedVectorDrawable animation = null;
					if (img instanceof AnimatedVectorDrawable)
					{
						animation = (AnimatedVectorDrawable)img;
					}
				
					icon.setImageDrawable(img);
					if (animation != null && state != newState)
					{
						boolean warning = state == 2;
						boolean warning2 = newState == 2;

						if (warning != warning2)
						{
							animation.start();
						}
					}
					// state changes only when a drawable was chosen, so an unlisted move such as 0
					// to 2 leaves state at 0.
					state = newState;
				}			
			}
		}

		@Override
		public final void onResume()
		{
			super.onResume();
	
			// Resetting to 0 before asking for 1 makes each resume set the fingerprint drawable
			// again.
			state = 0;
			updateIcon(1);
		}
	}
}
