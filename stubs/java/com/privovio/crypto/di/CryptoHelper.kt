// Stand-in for the maker's crypto library (CryptoHelper): hands on to Google Tink.
package com.privovio.crypto.di

import com.google.crypto.tink.aead.AeadConfig

object CryptoHelper {

    /**
     * 註冊 Tink 的 AEAD 加密元件，須在使用加密前呼叫
     */
    fun registerTink() {
        AeadConfig.register()
    }
}
