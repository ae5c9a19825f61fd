// The view properties the Kotlin Android Extensions plugin generates for res/layout/embedded_browser.xml
// (`import kotlinx.android.synthetic.main.embedded_browser.*`), written by hand.
package kotlinx.android.synthetic.main.embedded_browser

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import edu.alnefen.icampus.R

val Activity.headTitle: TextView get() = findViewById<TextView>(R.id.headTitle)
val Activity.browser: WebView get() = findViewById<WebView>(R.id.browser)
val Activity.browserBack: Button get() = findViewById<Button>(R.id.browserBack)
val Activity.browserForward: Button get() = findViewById<Button>(R.id.browserForward)
