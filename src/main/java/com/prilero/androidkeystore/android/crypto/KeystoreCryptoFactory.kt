package com.prilero.androidkeystore.android.crypto

import android.content.Context
import android.os.Build

object KeystoreCryptoFactory {
    /**
     * Marshmallow and later use the AndroidKeyStore through KeyGenParameterSpec (CipherMM),
     * Jelly Bean MR2 to Lollipop through KeyPairGeneratorSpec (CipherJB), and older releases,
     * which have no AndroidKeyStore, an AES key kept in private preferences (CipherLegacy).
     */
    fun get(context: Context): KeystoreCrypto = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> KeystoreCryptoMM(context)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> KeystoreCryptoJB(context)
        else -> KeystoreCryptoLegacy(context)
    }
}
