/*
 * Base for information sources. url joins the subclass's baseUrl with an encrypted request string
 * built from request XML that ClientUtils supplies. That XML is cached in the companion object, so
 * every instance shares it. Subclasses supply fetch, cancellation, completion and failure
 * handling, plus their items.
 */
package com.zaldevia.icampus.data

import android.content.Context

import com.zaldevia.common.Util
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.ClientUtils

abstract class InformationSource(protected var context: Context) {
    private val cipher: TrippleDesCipher = TrippleDesCipher()
    private val requestContent: String
        get() {
            val locale = Util.currentLanguage
            // The XML is loaded with the first reading instance's context and reused by every
            // later instance.
            if (InformationSource.requestContent == null) {
                InformationSource.requestContent = ClientUtils.getRequestXml(context)
            }
            // Only the first literal "$locale" is replaced, using Util.currentLanguage; the result
            // is encrypted again on every read.
            return cipher.encryptUrl(InformationSource.requestContent!!.replaceFirst("\$locale", locale))
        }

    val url: String
        get() = baseUrl + requestContent

    abstract fun fetch()

    abstract val baseUrl: String
    abstract val infoItems: Array<InfoItem>

    abstract fun fetchCancel()
    abstract fun fetchEnd(content: String)
    abstract fun fetchFail(msg: String)

    companion object {
        private var requestContent: String? = null
        // Always returns AlnefenInfoItems, whatever the url.
        fun newInstance(ctx: Context, url: String): InformationSource {
            return AlnefenInfoItems(ctx, url)
        }
    }
}
