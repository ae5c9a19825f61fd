// Stand-in for android.net.http.AndroidHttpClient of Android's optional org.apache.http.legacy library,
// which the SDK jar here lacks: only the members this app calls, handing the work on to Apache HttpClient.
package android.net.http

import org.apache.http.client.HttpClient
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.HttpProtocolParams

class AndroidHttpClient private constructor(private val delegate: DefaultHttpClient) : HttpClient by delegate {
    fun close() = delegate.connectionManager.shutdown()

    companion object {
        @JvmStatic
        fun newInstance(userAgent: String): AndroidHttpClient {
            val client = DefaultHttpClient()
            HttpProtocolParams.setUserAgent(client.params, userAgent)
            return AndroidHttpClient(client)
        }
    }
}
