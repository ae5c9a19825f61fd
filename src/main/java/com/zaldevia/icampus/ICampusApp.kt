/*
 * Sets up process-wide state at application start: a static handle to the app, shared networking,
 * the RSA key and push delivery.
 */
package com.zaldevia.icampus

import android.app.Application
import android.content.Context
import com.androidnetworking.AndroidNetworking
import com.zaldevia.common.TransientCookieJar
import com.zaldevia.encrypt.RSAFactory
import com.zaldevia.icampus.push.PushManager
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class ICampusApp : Application() {
    companion object {
        lateinit internal var instance: ICampusApp
        val context: Context by lazy { instance.applicationContext }
        val prefs: Prefs by lazy { Prefs(context) }
    }

    /**
     * Runs when Android constructs the application; reading context or prefs before then throws,
     * since instance is unset.
     */
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        val okHttpClient = OkHttpClient
                .Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .cookieJar(TransientCookieJar())
                .build()
        AndroidNetworking.initialize(applicationContext, okHttpClient)
        val input = applicationContext.resources.openRawResource(R.raw.cert)
        // use closes the raw stream even if parsing fails; only the public key goes on to
        // RSAFactory.
        val certificate = input.use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
        val publicKey = certificate.publicKey
        RSAFactory.getFactory(publicKey)
        PushManager.init()
    }
}
