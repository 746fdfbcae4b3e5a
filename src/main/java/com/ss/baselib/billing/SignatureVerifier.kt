/*
 * Decodes the Base64 public key into an RSA key and checks the SHA1withRSA signature over the
 * signed data's bytes. A missing key, or any error thrown along the way, is logged and answered
 * with false.
 */
package com.ss.baselib.billing

import android.util.Base64
import com.ss.baselib.base.util.LogUtil
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature (SHA1withRSA) against the app's Base64 X.509 RSA public key.
 */
object SignatureVerifier {

    fun verifyPurchase(base64PublicKey: String?, signedData: String?, signature: String?): Boolean {
        if (base64PublicKey.isNullOrEmpty()) {
            LogUtil.e(BillingRepository.TAG, "verifyPurchase: no public key")
            return false
        }
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            // A null signedData throws here. Like a malformed key or signature, it ends in the
            // catch and the method returns false.
            verifier.update(signedData!!.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            LogUtil.e(BillingRepository.TAG, "verifyPurchase failed: $e")
            false
        }
    }
}
