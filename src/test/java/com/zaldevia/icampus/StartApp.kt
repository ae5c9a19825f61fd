package com.zaldevia.icampus

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.push.PushManager
import com.zaldevia.icourse.swipe
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The app's start under Robolectric (the README's start command runs this class alone): starts the
 * stand-in server, launches the manifest's launcher activity, follows every activity the app starts
 * (logging in on the login screen or dialog as -Dstart.user with -Dstart.password when given, or with
 * WeChat as -Dstart.wechat=account:password, WeChatApp acting as WeChat), prints the one on top, its
 * services, dialog, toast and result, and saves a PNG of its screen to target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        // The servers are up before the app starts, as it asks them for its push service at once.
        @BeforeClass @JvmStatic fun server() = StandInServerProcess.start()
    }

    @Test
    fun start() {
        knowCcStreams()
        val app = RuntimeEnvironment.getApplication()
        // Android grants these normal permissions at install; Robolectric grants nothing by itself.
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        // a device has an ANDROID_ID (iCourse keys its course files with it); Robolectric's has none
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // -Dstart.activity and -Dstart.extras (name=value,...) start a screen as another app would
        var intent: Intent? = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
                ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
        fun Intent.extras(spec: String?, separator: Char = ',') = apply {
            spec?.split(separator)?.filter { it.isNotEmpty() }?.map { it.split('=', limit = 2) }?.forEach { (name, value) ->
                value.toBooleanStrictOrNull()?.let { putExtra(name, it) } ?: putExtra(name, value)
            }
        }
        intent?.extras(System.getProperty("start.extras"))
        val menu = System.getProperty("start.menu", "").split(',').filter { it.isNotEmpty() }.toMutableList()
        var top: Activity? = null
        var steps = 0
        var user = System.getProperty("start.user")
        var wechat = System.getProperty("start.wechat")?.split(":")?.also { WeChatApp.install() }
        while (intent != null && steps++ < 10) {
            if (intent.component?.packageName != app.packageName) { println("start: handed to another app: $intent"); break }
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("start: ${cls.name}")
            val controller = Robolectric.buildActivity(cls, intent).setup()
            val activity = controller.get()
            top = activity
            val login = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<EditText>(R.id.login_username)
            if (activity is LoginActivity && wechat != null) {
                println("start: log in with WeChat as ${wechat[0]}")
                activity.findViewById<View>(R.id.loginWX).performClick()
                WeChatApp.answer(controller, wechat[0], wechat[1])
                wechat = null
            } else if (user != null && (activity is LoginActivity || login != null)) {
                println("start: log in as $user")
                val form = login?.rootView ?: activity.window.decorView
                form.findViewById<EditText>(if (login != null) R.id.login_username else R.id.loginUsername).setText(user)
                form.findViewById<EditText>(if (login != null) R.id.login_password else R.id.loginPassword)
                        .setText(System.getProperty("start.password", ""))
                form.findViewById<View>(if (login != null) R.id.login_login else R.id.loginLogin).performClick()
                user = null
            }
            intent = settle(activity)
            // -Dstart.menu (id names, service names or texts, in order) taps a view of a screen that settled,
            // picks from its menu, taps a service's icon or the view showing that text
            while (intent == null && menu.isNotEmpty() && !activity.isFinishing) {
                val name = menu.removeAt(0)
                println("start: tap $name")
                // a class name (and extras: name=value;...): that screen next, started as another app or a link would
                if (name.startsWith("com.zaldevia.")) {
                    intent = Intent().setClassName(app, name.substringBefore(':')).extras(name.substringAfter(':', ""), ';')
                    continue
                }
                val id = app.resources.getIdentifier(name, "id", app.packageName)
                if (id == 0) tap(activity, name)
                else activity.findViewById<View>(id)?.performClick() ?: shadowOf(activity).clickMenuItem(id)
                intent = settle(activity)
            }
        }
        if (top?.isFinishing == true) println("start: result: ${shadowOf(top).resultCode} " +
                shadowOf(top).resultIntent?.extras?.let { b -> b.keySet().joinToString { "$it=${b.get(it)}" } })
        println("start: on top: ${top?.javaClass?.name}")
        if (top is ServicesActivity) {
            val list = if (top is LoggedInUserActivity) SingletonData.usrList else SingletonData.pubList
            println("start: services: " + list.joinToString { it.name ?: it.id })
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("start: dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
        ShadowToast.getTextOfLatestToast()?.let { println("start: toast: $it") }
        println("start: push token: ${PushManager.getPushToken()}; the server's for ${SingletonData.user.userId}: " +
                serverGet("https://api.campus.example/push/tokens?user=${SingletonData.user.userId}"))
        top?.findViewById<WebView>(R.id.browser)?.let { println("start: page: ${shadowOf(it).lastLoadedUrl}") }
        val root = top!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.screenshot", "target/start/screen.png"))
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot ${png.absolutePath}")
    }

    private val popups = mutableListOf<PopupWindow>()

    /** Runs the main looper, in real time, until the app starts another activity or start.wait ms pass. */
    private fun settle(activity: Activity): Intent? {
        idle(System.getProperty("start.wait", "5000").toLong()) { shadowOf(activity).peekNextStartedActivity() != null }
        shadowOf(activity.application).latestPopupWindow?.let { if (it !in popups) popups += it }
        return shadowOf(activity).nextStartedActivity
    }

    /** Taps the icon of the service of that name on a services screen, else the view showing that text (in a popup too). */
    private fun tap(activity: Activity, name: String) {
        val services = if (activity is LoggedInUserActivity) SingletonData.usrList else SingletonData.pubList
        val index = if (activity is ServicesActivity) services.indexOfFirst { it.name == name || it.nameEn == name } else -1
        if (index >= 0) return views(activity.window.decorView).filter { it.parent is TableRow }[index].performClick().let { }
        var view: View? = (views(activity.window.decorView) + popups.filter { it.isShowing }.flatMap { views(it.contentView) })
                .first { it is TextView && it.isShown && it.text.toString() == name }
        while (view != null && !view.isClickable && view.parent !is AdapterView<*> && view.parent !is RecyclerView) view = view.parent as? View
        val list = view?.parent as? AdapterView<*>
        if (list != null) list.performItemClick(view, list.getPositionForView(view), 0)
        else if (view!!.isClickable) view.performClick()
        // a row that takes touches (an iCourse ware): a finger down and up
        else swipe(view, 1f)
    }

    private fun views(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
