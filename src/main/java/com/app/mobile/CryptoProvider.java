package com.app.mobile;

import android.annotation.SuppressLint;

import androidx.annotation.Keep;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Wrapper for optional Java Security Provider class.
//
class CryptoProvider
{
	public Provider provider;
	
	public String[] hashAlgorithms;
	public String[] signAlgorithms;
	public String[] encryptAlgorithms;
	
	public CryptoProvider() {}
	
	// Create method
	
	@Keep public static CryptoProvider create(final String providerName)
	{
		CryptoProvider p = new CryptoProvider();
		
		if ( providerName != null && providerName.length() > 0 )
		{
			// called with a provider name
			p.provider = Security.getProvider(providerName);
			if ( p.provider == null )
				return null;		// request to get provider failed								
		}
		
		return p;
	}
	
	// Cipher management helper methods
	
	public final Cipher getCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		Cipher cipher;
		
		if ( provider != null )
			cipher = Cipher.getInstance(name, provider);
		else
			cipher = Cipher.getInstance(name);
		
		return cipher;
	}
	
	// Get Hash Algorithm providers
	
	@Keep public String[] getHashAlgorithms()
	{
		// get the provider's MessageDigest's
		
		if ( hashAlgorithms == null )
		{		
			if ( provider != null )
			{			
				ArrayList<String> digests = new ArrayList<String> ();
		
				for ( Provider.Service provService : provider.getServices() )
				{	
					String type = provService.getType();
			
					if ( type.compareToIgnoreCase("MessageDigest") == 0 )
					{
						String digestName = provService.getAlgorithm();
				
						if ( digestName.startsWith("SHA") )		// only recognized SHA* algorithms
							digests.add(digestName);
					}	
				}
				
				digests.toArray(hashAlgorithms = new String[digests.size()]);
			}
			else
			{
				Set<String> digests = Security.getAlgorithms("MessageDigest");
				
				ArrayList<String> al = new ArrayList<String>();
				
				for ( String digest : digests )
				{
					if ( digest.startsWith("SHA") )
						al.add(digest);
				}
				
				al.toArray(hashAlgorithms = new String[al.size()]);
			}
		}
		
		return hashAlgorithms;
	}
	
	// For a cipher algorithm name like DES/CBC/PKCS5Padding but with possible variations in
	// different combinations of upper and lower case characters, return a boolean true
	// if the provided reference values matchs the algorithm name.
	
	public static boolean matchesAlgorithm(final String[] providerParts,
											final String algName,
											final String modeName)
	{

		return ( algName.compareToIgnoreCase(providerParts[0]) == 0 )
				&&
				(
					providerParts.length == 1 
					||
					(
						modeName.compareToIgnoreCase(providerParts[1]) == 0
						&&
						(
							providerParts.length == 2
							||
							"NoPadding".compareToIgnoreCase(providerParts[2]) == 0 
						)				
					)
				
				)
		;
	}
	
	// Get Encrypt/Decrypt Cipher providers
	
	@Keep public String[] getEncryptAlgorithms()
	{
		if ( encryptAlgorithms == null )
		{
			HashSet<String> encryptNames = new HashSet<String>();
			Set<String> names;
			
			if ( provider != null )
			{
				names = new HashSet<String>();
				
				for ( Provider.Service service : provider.getServices() )
				{					
					if ( service.getType().compareToIgnoreCase("Cipher") == 0 )
						names.add(service.getAlgorithm());	
				}
			}
			else
			{
				names = Security.getAlgorithms("Cipher");
			}	
			
			for ( String name : names )
			{				
				String[] parts = name.split("/");

				if ( matchesAlgorithm(parts, "DES", "CBC") )
					encryptNames.add("DES/CBC");
					
				if ( matchesAlgorithm(parts, "DES", "ECB") )
					encryptNames.add("DES/ECB");
								
				if ( matchesAlgorithm(parts, "DESEDE", "CBC") )
					encryptNames.add("3DES/CBC");
				
				if ( matchesAlgorithm(parts, "DESEDE", "ECB") )
					encryptNames.add("3DES/ECB");
										
				if ( matchesAlgorithm(parts, "AES", "CBC") )
				{
					encryptNames.add("AES128/CBC");
					encryptNames.add("AES192/CBC");
					encryptNames.add("AES256/CBC");
				}
				
				if ( matchesAlgorithm(parts, "AES", "ECB") )
				{
					encryptNames.add("AES128/ECB");
					encryptNames.add("AES192/ECB");
					encryptNames.add("AES256/ECB");
				}
				
				if ( matchesAlgorithm(parts, "ARC4", "") )
				{ 
					encryptNames.add("RC4");
				}

				if ( matchesAlgorithm(parts, "BLOWFISH", "CBC") )
				{
					encryptNames.add("Blowfish/CBC");
				}
				
				if ( matchesAlgorithm(parts, "BLOWFISH", "ECB") )
				{
					encryptNames.add("Blowfish/ECB");

				}
			}
			
			encryptNames.toArray(encryptAlgorithms = new String[encryptNames.size()]);		
		}
		
		return encryptAlgorithms;
	}
	
	// Get provider Signature providers
	
	@Keep public String[] getSignAlgorithms()
	{
		if ( signAlgorithms == null )
		{
			boolean hasRSASignature = false;
			
			if ( provider != null )
			{				
				for ( Provider.Service service: provider.getServices() )
				{					
					if ( service.getType().compareToIgnoreCase("Signature") != 0 )
						continue;
		 
					if ( service.getAlgorithm().toUpperCase().contains("WITHRSA") )
					{
						hasRSASignature = true;
						break;
					}
				}				
			}
			else
			{
				Set<String> names = Security.getAlgorithms("Signature");
				
				for ( String name : names )
				{
					if ( name.toUpperCase().contains("WITHRSA") )
					{
						hasRSASignature = true;
						break;
					}
				}
			}
			
			signAlgorithms = ( hasRSASignature ) ? new String[]{"RSA"} : new String[0];
		}
		
		return signAlgorithms;
	}
	
	// Check that a provided name parameter matches
	// a digest name that the provider supports.
	
	@Keep public boolean setHashAlgorithm(String name)
	{
		if (  name != null && name.length() > 0 )
		{
			try
			{
				if ( provider != null )
					MessageDigest.getInstance(name, provider);
				else
					MessageDigest.getInstance(name);	
				
				return true;
			}
			catch (NoSuchAlgorithmException e)
			{ } 	
		}
		
		return false;
	}
	
	// Check that a provided name parameter matches
	// a Cipher algorithm name that the provider supports.
	
	@Keep public boolean setEncryptAlgorithm(String name)
	{
		if ( name != null && name.length() > 0 )
		{
			for ( String encrypt : getEncryptAlgorithms() )
			{	
				if ( name.compareToIgnoreCase(encrypt) == 0 )
					return true;
			}				
		}
		
		return false;
	}
	
	// Check that the provided name matches a provider
	// signature algorithm that uses an RSA algorithm.
	
	@Keep public boolean setSignAlgorithm(String name)
	{
		if ( name != null && name.length() > 0 )
		{	
			String[] sigs = getSignAlgorithms();
			
			for ( String sig : sigs )
			{
				if ( name.compareToIgnoreCase(sig) == 0 )
					return true;
			}
		}
		
		return false;
	}
	
	// Return the provided name or "Default" if a default Provider is being used.
	
	@Keep public String getName()
	{
		return provider != null ? provider.getName() : "Default";
	}
	
	// Use the provider's RSA algorithm to decrypt data
	// using the provider's private key object.
	// RSA decryption may alternatively use a Cipher with the algorithm 
	// RSA/ECB/PKCS1Padding or RSA/NONE/PKCS1Padding.
	
	@SuppressLint("TrulyRandom")
	@Keep public byte[] ddwk(byte[] data, Object privateKeyObject)
	{
		byte[] result = null;
		
		try
		{
			PrivateKey privateKey = (PrivateKey) privateKeyObject;

			Cipher cipher;
			
			String algorithm = privateKey.getAlgorithm();
			
			if ( algorithm.compareToIgnoreCase("RSA") == 0 )
			{
				try {
					cipher = getCipher("RSA/ECB/PKCS1Padding");

				} catch (Exception e) {
					cipher = getCipher("RSA/NONE/PKCS1Padding");
				}
			}
			else 
				cipher = getCipher(algorithm);
			
			try
			{
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				result = cipher.doFinal(data);
			}
			catch (BadPaddingException e)
			{
				// also try other padding mode
				
				if ( algorithm.compareToIgnoreCase("RSA") == 0 )
				{
					try {
						cipher = getCipher("RSA/ECB/NoPadding");

					} catch (Exception e2) {
						cipher = getCipher("RSA/NONE/NoPadding");
					}
				}
				else 
					cipher = getCipher(algorithm);

				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				result = cipher.doFinal(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	// Use the provider's RSA algorithm to encrypt data
	// using the public key from an encoded certificate.
	
	@SuppressLint("TrulyRandom")
	@Keep public byte[] edwc(byte[] data, byte[] certificate)
	{
		byte[] result = null;
		
		try
		{
			X509Certificate cert = CryptoStore.parseCertificate(certificate, provider);

			Key publicKey = cert.getPublicKey();
			
			Cipher cipher = null;
			
			String algorithm = publicKey.getAlgorithm();
			
			if ( algorithm.compareToIgnoreCase("RSA") == 0 )
			{
				try {
					cipher = getCipher("RSA/ECB/PKCS1Padding");
					
				} catch (Exception e) {
					cipher = getCipher("RSA/NONE/PKCS1Padding");
					
				}				
			}
			else 
				cipher = getCipher(algorithm);
			
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = cipher.doFinal(data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	// Create and return an Object that provides Cipher encrypt/decrypt engine
	
	@Keep public Object gci(final String algorithmModePadding,
									 final byte[] key,
									 final byte[] iv,
									 final boolean encryptYN, 
									 final boolean zeroPadYN)
	{
		Cipher cipher = null;
		
		try
		{
			String alg = algorithmModePadding.split("/")[0];
			
			SecretKeySpec keySpec = new SecretKeySpec(key, alg);
		    
			String cipherName;
			
			if ( zeroPadYN )
				cipherName = alg + "/ECB/NoPadding";
			else
				cipherName = algorithmModePadding;

			if (provider != null)
				cipher = Cipher.getInstance(cipherName, provider);
			else
				cipher = Cipher.getInstance(cipherName);
			
			if ( iv != null && !zeroPadYN )
			{
			    IvParameterSpec ivSpec = new IvParameterSpec(iv);			    
			    
				cipher.init((encryptYN ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), keySpec, ivSpec);
			}
			else
				cipher.init((encryptYN ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE), keySpec);
		} catch (Exception e) {
			e.printStackTrace();
			cipher = null;
		}
		
		return cipher;		
	}
	
	// Perform a cipher operation given the provided Cipher created
	// by the gci method.
	
	@Keep public byte[] ende(Object objectCipher, final byte[] data)
	{
		byte[] result = null;

		try
		{
			Cipher cipher = (Cipher) objectCipher;

			result = cipher.update(data);			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	// Validate the encoded certificate as a one-element chain
	// and return the validator's status code (1 if the certificate cannot be parsed).
	
	@Keep public int vc(final byte[] certData,
									        final boolean allowMD5digest,
									        final boolean allowExpiredCert,
									        final boolean requireKeyUse,
									        final String keyUse)
	{
		try
		{
			X509Certificate cert = CryptoStore.parseCertificate(certData, provider);
			
			TrustChainValidator validator = new TrustChainValidator(keyUse);	
			
			X509Certificate[] certList = new X509Certificate[] { cert };

			// test the certificate chain
			int status = validator.validateChain(certList,
												 allowMD5digest,
												 allowExpiredCert,
												 requireKeyUse);
			
			return status;
		}
		catch (CertificateException e)
		{
			return 1;
		}
	}	
}
