/*
 * Keeps a map from X.509 subject names to trust anchors, filled from the platform's default trust
 * manager and a named key store, and checks certificate chains against it with a PKIX path
 * validator. validateChain orders and trims the chain, picks a time inside every validity window,
 * runs the validator and reduces the outcome to a small code. The class also inflates
 * overflow-menu rows from a Context, and getInstance shares one object built by the int
 * constructor.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public final class TrustChainValidator
{
   public static TrustChainValidator instance;

   /**
    * The type in each of these fields depends on the constructor. The String constructor stores a
    * CertificateFactory, a CertPathValidator and the anchor map, the Context constructor stores
    * the Context and two rows, and the int constructor stores sparse arrays or a Paint. Methods
    * cast the fields to the type they expect, so only call those that match how the object was
    * built.
    */
   public Object certificateFactory;
   public Object pathValidator;
   public Object trustAnchors;

   public TrustChainValidator(int kind)
   {
      // Kind 3 holds two sparse arrays; any other kind holds an anti-aliased paint
      switch (kind)
      {
      case 3:
         pathValidator = new SparseArray<>();
         certificateFactory = new SparseArray<>();
         return;
      default:
         certificateFactory = new Paint(Paint.ANTI_ALIAS_FLAG);
         return;
      }
   }

   /**
    * If the factory or validator cannot be obtained, the error is printed and that field stays
    * null.
    */
   public TrustChainValidator(String storeName)
   {
      trustAnchors = new HashMap();

      try
      {
         certificateFactory = CertificateFactory.getInstance("X509");
         pathValidator = CertPathValidator.getInstance("PKIX");
      }
      catch (NoSuchAlgorithmException nsaex)
      {
         nsaex.printStackTrace(System.err);
      }
      catch (CertificateException cex)
      {
         cex.printStackTrace(System.err);
      }


      // First, add all the system CAs:
      try
      {
         final TrustManagerFactory trustManagerFactory;
         trustManagerFactory = TrustManagerFactory.getInstance(
           TrustManagerFactory.getDefaultAlgorithm());
         trustManagerFactory.init((KeyStore)null);
         TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
         // A null KeyStore makes the factory use the platform default trust store. The first trust
         // manager is taken as the X509 one, and each accepted issuer becomes an anchor with no
         // name constraints.
         final X509TrustManager trustManager = (X509TrustManager)trustManagers[0];

         for (X509Certificate certificate : trustManager.getAcceptedIssuers())
         {
            addTrustAnchor(((HashMap)trustAnchors),
              new TrustAnchor(certificate, null));
         }
      }
      catch (NoSuchAlgorithmException nsaex)
      {
         nsaex.printStackTrace(System.err);
      }
      catch (KeyStoreException kex)
      {
         kex.printStackTrace(System.err);
      }

      // Then add the certificates from the named key store.
      final KeyStore keyStore = CryptoStore.getKeyStore(storeName);

      try
      {
         // Store certificates are added after the system CAs, so a subject that is already present
         // gets a second entry in its list instead of replacing the first.
         for (String alias : Collections.list(keyStore.aliases()))
         {
            X509Certificate certificate = (X509Certificate)keyStore
              .getCertificate(alias);

            if (certificate != null)
               addTrustAnchor(((HashMap)trustAnchors),
                 new TrustAnchor(certificate, null));
         }
      }
      catch (KeyStoreException kex)
      {
         // Stop adding certificates when the key store cannot be read.
      }
   }

   /**
    * The Context must be stored first, because both bind calls cast certificateFactory to Context
    * to inflate fresh rows when given a null view.
    */
   public TrustChainValidator(Context context)
   {
      certificateFactory = context;

      trustAnchors = bindTextItem(null, 0, null);
      pathValidator = bindImageItem(null, 0, null);
   }

   /**
    * The int-3 constructor leaves trustAnchors null, so the first call fills it with the
    * EglBase.create() result; later calls reuse both.
    */
   public static TrustChainValidator getInstance()
   {
      // Create the shared instance on first use and attach an EGL context to it
      if (instance == null)
         instance = new TrustChainValidator(3);

      if (instance.trustAnchors == null)
         instance.trustAnchors = org.webrtc.EglBase.create();

      return instance;
   }

   /**
    * Validate the certificate chain against the list of trust anchors.
    *
    * @param chain
    *           not null
    * @param date
    *           if true, validate at the current time instead of a time inside
    *           every certificate's validity period
    * @param online
    *           if true, enable revocation checking
    * @param ocsp
    *           if false, fail when the chain ends in a self-signed trust anchor
    * @return 0 if the chain is valid, 1 if it is rejected before validation,
    *         2 if it is not trusted, 3 if validation with revocation checking
    *         failed
    */

   public int validateChain(X509Certificate[] chain, boolean date,
     boolean online, boolean ocsp)
   {
      HashSet trustAnchors = new HashSet();
      HashMap trustAnchorsMap = (HashMap) this.trustAnchors;
      int n;

      // Order the chain so that each certificate is followed by its issuer;
      // n ends at the first certificate whose issuer is not in the chain
      X509Certificate chainCopy[] = chain;
      // For example, [leaf, root, intermediate] has the intermediate found at j=2 for n=0 and
      // swapped in, giving [leaf, intermediate, root]. n then stops at 2, because the search for
      // an issuer only looks past the current index. The caller's array is cloned before the first
      // swap, so it is never reordered.
      for (n = 0; n < chainCopy.length; n++)
      {
         X509Certificate toSortCertificate = chainCopy[n];
         boolean issuerFound = false;

         for (int j = n + 1; j < chainCopy.length; j++)
         {
            X509Certificate sortCertificate = chainCopy[j];
            if (toSortCertificate.getIssuerDN().equals(sortCertificate.getSubjectDN()))
            {
               if (j != n + 1)
               {
                  if (chainCopy == chain)
                  {
                     chainCopy = (X509Certificate[])chain.clone();
                  }
                  chainCopy[j] = chainCopy[n + 1];
                  chainCopy[n + 1] = sortCertificate;
               }
               issuerFound = true;
               break;
            }
         }

         if (!issuerFound)
            break;
      }

      chain = chainCopy;

      TrustAnchor trustAnchorForChain = null;
      int i = 0;

      // Finds the first ordered certificate (indices 0..n) whose subject has an anchor with the
      // same public key. i stops at that index, or at n+1 if none matches.
      while (i <= n)
      {
         X509Certificate certificate = chain[i];
         List anchors = (List) trustAnchorsMap.get(certificate
           .getSubjectX500Principal());
         if (anchors != null)
         {
            PublicKey publicKey = certificate.getPublicKey();

            for (Iterator iterator = anchors.iterator();
                 trustAnchorForChain == null && iterator.hasNext();)
            {
               TrustAnchor trustAnchor = (TrustAnchor) iterator.next();
               try
               {
                  Certificate trustedCertificate = trustAnchor.getTrustedCert();
                  PublicKey anchorPublicKey;
                  if (trustedCertificate != null)
                  {
                     anchorPublicKey = trustedCertificate.getPublicKey();
                  }
                  else
                  {
                     anchorPublicKey = trustAnchor.getCAPublicKey();
                  }
                  if (anchorPublicKey.equals(publicKey))
                  {
                     trustAnchorForChain = trustAnchor;
                  }
               }
               catch (Exception exception)
               {
               }
            }
         }

         if (trustAnchorForChain != null)
         {
            trustAnchors.add(trustAnchorForChain);
            break;
         }
         else
            i++;
      }

      // The certificate that matched is dropped because the anchor stands in for it. If the leaf
      // itself matched, the chain becomes empty and the method later returns 0; with no match, the
      // chain is cut to the n+1 ordered certificates.
      if (i != chain.length)
         chain = Arrays.copyOf(chain, i);

      if (trustAnchors.isEmpty())
      {

         trustAnchorForChain = findTrustAnchor(trustAnchorsMap,
           chain[i - 1]);
         if (trustAnchorForChain != null)
            trustAnchors.add(trustAnchorForChain);
      }



      List<X509Certificate> certList = new ArrayList<>(Arrays.asList(chain));


      Iterator iterator = trustAnchors.iterator();
      while (iterator.hasNext())
      {
         TrustAnchor anchor = (TrustAnchor)iterator.next();
         certList.add(anchor.getTrustedCert());
      }

      // Picks a time inside every validity window. For windows [100,500] and [200,400], the value
      // goes from 0 to 101 and then to 201, which both windows contain.
      long signTime = 0L;
      if (!date)
      {
         for (X509Certificate certificate : certList)
         {
            Date notBeforeDate = certificate.getNotBefore();
            Date notAfterDate = certificate.getNotAfter();
            if (notBeforeDate.getTime() > signTime)
            {
               signTime = notBeforeDate.getTime() + 1;
            }
            if (notAfterDate.getTime() < signTime)
            {
               signTime = notAfterDate.getTime() - 1;
            }
         }
      }


      X509Certificate currentCert = (X509Certificate)certList.get(certList
        .size() - 1);
      // Climbs from the last certificate through anchors whose keys verify it, appending each one.
      // The climb ends when no such anchor exists, or at a self-signed anchor (matched by
      // reference), where ocsp decides between stopping and returning 1.
      while (true)
      {
         TrustAnchor trustAnchor = findTrustAnchor(trustAnchorsMap,
           currentCert);
         if (trustAnchor == null)
            break;
         X509Certificate trustAnchorCert = trustAnchor.getTrustedCert();

         if (trustAnchorCert != currentCert)
         {
            certList.add(trustAnchorCert);
            currentCert = trustAnchorCert;
         }
         else
         {
            if (ocsp)
               break;
            else
               return 1;
         }
      }

      CertPath certPath;
      try
      {
         // The path is built only from the trimmed chain, not from certList; a factory error
         // returns 1.
         certPath = ((CertificateFactory)certificateFactory)
           .generateCertPath(Arrays.asList(chain));
      }
      catch (CertificateException cex)
      {
         return 1;
      }


      if (chain.length == 0)
      {
         return 0;
      }



      if (trustAnchors.isEmpty())
      {
         return 2;
      }
      try
      {

         // When date is true no date is set, so the validator uses the current time. Any validator
         // exception gives 3 if revocation checking was on, and 2 otherwise.
         PKIXParameters besParams = new PKIXParameters(trustAnchors);

         if (!date)
         {
            Date dateOfValidation = new Date(signTime);
            besParams.setDate(dateOfValidation);
         }

         besParams.setRevocationEnabled(online);
         ((CertPathValidator)pathValidator).validate(certPath, besParams);
      }
      catch (Exception ex)
      {
         return online ? 3 : 2;
      }

      return 0;
   }

   /**
    * Reuses the given view or inflates a content-sized image row. With an item, it shows the
    * item's icon and uses defaultItemHeight as the minimum width.
    */
   public View bindImageItem(MenuItem item, int defaultItemHeight,
     View view)
   {
      if (view == null)
      {
         Context context = (Context)certificateFactory;
         LayoutInflater inflater = LayoutInflater.from(context);

         view = inflater.inflate(R.layout.st_popup_overflow_image_list_item,
           null);
         view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
           AbsListView.LayoutParams.WRAP_CONTENT));
      }
      if (item != null)
      {
         ((ImageView)view
           .findViewById(R.id.st_menu_item_image_button))
           .setImageDrawable(item.getIcon());
         view.setMinimumWidth(defaultItemHeight);
      }
      return view;
   }

   /**
    * Works like bindImageItem, but the row fills the list width, a given view must be a TextView,
    * and the title serves as both the text and the accessibility description.
    */
   public TextView bindTextItem(MenuItem item, int defaultItemHeight,
     View view)
   {
      TextView textView;
      if (view != null)
      {
         textView = (TextView)view;
      }
      else
      {
         Context context = (Context)certificateFactory;
         LayoutInflater inflater = LayoutInflater.from(context);
         textView = (TextView)inflater.inflate(R.layout.st_popup_overflow_list_item,
           null);
         textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
           AbsListView.LayoutParams.WRAP_CONTENT));
      }

      if (item != null)
      {
         textView.setText(item.getTitle());
         textView.setContentDescription(item.getTitle());
         textView.setMinimumWidth(defaultItemHeight);
      }
      return textView;
   }

   /**
    * Looks up anchors by the certificate's issuer name and returns the first whose key (from its
    * certificate, or its bare CA key) verifies the signature. Failed verifications are skipped,
    * and null means no anchor matched.
    */
   public static TrustAnchor findTrustAnchor(
     HashMap<X500Principal, List<TrustAnchor>> trustAnchors,
     X509Certificate certificate)
   {
      List<TrustAnchor> anchorList = trustAnchors.get(certificate
        .getIssuerX500Principal());
      if (anchorList != null)
      {
         for (TrustAnchor trustAnchor : anchorList)
         {
            try
            {
               Certificate trustedCert = trustAnchor.getTrustedCert();
               PublicKey key;
               if (trustedCert != null)
               {
                  key = trustedCert.getPublicKey();
               }
               else
               {
                  key = trustAnchor.getCAPublicKey();
               }
               certificate.verify(key);
               return trustAnchor;
            }
            catch (Exception exception)
            {
            }
         }
      }
      return null;
   }

   /**
    * Files the anchor under its certificate's subject, or under its CA name when it holds only a
    * key, creating the list on first use. Duplicates are not checked.
    */
   public static void addTrustAnchor(
     HashMap<X500Principal, List<TrustAnchor>> trustAnchors,
     TrustAnchor trustAnchor)
   {
      X509Certificate trustedCert = trustAnchor.getTrustedCert();

      final X500Principal principal;
      if (trustedCert != null)
         principal = trustedCert.getSubjectX500Principal();
      else
         principal = trustAnchor.getCA();
      List list = trustAnchors.get(principal);
      if (list == null)
      {
         list = new ArrayList(1);
         trustAnchors.put(principal, list);
      }
      list.add(trustAnchor);
   }
}
