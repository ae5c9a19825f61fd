// The view properties the Kotlin Android Extensions plugin generates for res/layout/activity_login.xml
// (`import kotlinx.android.synthetic.main.activity_login.*`), written by hand.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import edu.alnefen.icampus.R

/**
 * Every read runs findViewById again and caches nothing, so these work only after setContentView
 * has put activity_login in place; a missing id fails right at the read, since the non-null type
 * does not accept a null view.
 */
val Activity.loginLayout: LinearLayout get() = findViewById<LinearLayout>(R.id.loginLayout)
val Activity.labelPrivacyPolicy: TextView get() = findViewById<TextView>(R.id.labelPrivacyPolicy)
val Activity.loginUsername: EditText get() = findViewById<EditText>(R.id.loginUsername)
val Activity.loginPassword: EditText get() = findViewById<EditText>(R.id.loginPassword)
val Activity.loginCancel: Button get() = findViewById<Button>(R.id.loginCancel)
val Activity.loginLogin: Button get() = findViewById<Button>(R.id.loginLogin)
/**
 * StartApp clicks this button to begin a WeChat login.
 */
val Activity.loginWX: Button get() = findViewById<Button>(R.id.loginWX)
