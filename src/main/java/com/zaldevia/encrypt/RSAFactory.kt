/*
 * Keeps one process-wide factory holding the public key that RSACipher instances are built from.
 */
package com.zaldevia.encrypt

import java.security.PublicKey

class RSAFactory(val pubkey: PublicKey) {

    fun createCipher(): RSACipher {
        return RSACipher(pubkey)
    }

    companion object {
        private var factory: RSAFactory? = null
        internal val singleton by lazy { factory!! }

        /**
         * Only the first key is kept; later calls return the existing factory.
         */
        fun getFactory(pubkey: PublicKey): RSAFactory {
            if (factory == null) {
                factory = RSAFactory(pubkey)
            }
            return factory!!
        }
    }
}
