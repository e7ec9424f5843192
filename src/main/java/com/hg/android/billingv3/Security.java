/*
 * Verifies a purchase signature in one static method. The key is base64-decoded and built as an
 * RSA public key, and the signature is checked over the UTF-8 bytes of the data. Every failure,
 * from null input to a bad key or signature, comes back as false rather than an exception.
 */
package com.hg.android.billingv3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA signature with SHA1 over the data,
 * checked against the app's base64-encoded public key (X.509).
 */
public class Security {

    /**
     * @return true only when the signature of signedData verifies against the key; false for a
     *         missing or malformed key, data or signature
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null input returns false before any key or signature work.
        if (base64PublicKey == null || signedData == null || signature == null)
            return false;
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes checked must match the signed bytes exactly, so the data is taken as
            // UTF-8.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            // A signature of the wrong form can throw SignatureException, a
            // GeneralSecurityException that the catch below turns into false.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            return false;
        } catch (IllegalArgumentException e) {
            // not base64
            return false;
        }
    }
}
