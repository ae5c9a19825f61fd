/*
 * Tests WeChat sign-in from LoginActivity and from MainActivity's login dialog against the server
 * StandInServerProcess starts. WeChatApp plays the part of WeChat: install registers its package
 * with the signature the SDK checks. answer takes the app's auth request, stops the asking screen,
 * builds WXEntryActivity with a response and resumes the asking screen. servicesOpenedFor then
 * waits for LoggedInUserActivity and reads the user id from SingletonData. The steps in
 * loginScreen build on each other, since a binding made on the server stays for the next login.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zaldevia.common.EventBus
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

/**
 * WeChat login and binding through the app's screens, against the stand-in server (fresh: wx-wang-fang unbound),
 * with [WeChatApp] acting as the WeChat app.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {
    @Before
    fun setUp() {
        // the user, prefs and event bus are process-wide: screens of earlier tests would still get WeChat's answer
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
        // Keys are copied with toList first, so the map is not iterated while unsubscribe removes
        // entries.
        EventBus.disposables.keys.toList().forEach { EventBus.unsubscribe(it) }
        StandInServerProcess.start()
        WeChatApp.install()
    }

    @Test
    fun loginScreen() {
        assertEquals("s1001", servicesOpenedFor(wechatLogin("wx-li-ming", "wxpass1")))

        val login = wechatLogin("wx-wang-fang", "wxpass3")
        // The unbound account leaves LoginActivity open with this dialog, so the password login
        // below, on the same screen, binds the WeChat account to s1003.
        waitUntil { shownMessage() == "微信帐号未绑定，请先通过用户名/密码登录" }
        login.get().findViewById<EditText>(R.id.loginUsername).setText("s1003")
        login.get().findViewById<EditText>(R.id.loginPassword).setText("pass1003")
        login.get().findViewById<View>(R.id.loginLogin).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "微信帐号绑定成功！" }
        assertEquals("s1003", servicesOpenedFor(login))

        SingletonData.logout()
        // The same account now reaches s1003 directly, because the server keeps the binding made
        // above.
        assertEquals("s1003", servicesOpenedFor(wechatLogin("wx-wang-fang", "wxpass3")))

        val denied = Robolectric.buildActivity(LoginActivity::class.java).setup()
        denied.get().findViewById<View>(R.id.loginWX).performClick()
        // A null account sends ERR_AUTH_DENIED; the entry screen finishes only after its dialog's
        // positive button is clicked and the looper has run.
        val entry = WeChatApp.answer(denied, null, null)
        assertEquals(entry.getString(R.string.wechat_login_fail), shownMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun loginDialogOfPublicServices() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.btnLogin).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.login_wx).performClick()
        WeChatApp.answer(main, "wx-zhao-lei", "wxpass2")
        assertEquals("t2001", servicesOpenedFor(main))
    }

    private fun wechatLogin(account: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().also {
        it.get().findViewById<View>(R.id.loginWX).performClick()
        WeChatApp.answer(it, account, password)
    }

    /**
     * Waits for the start and takes that Intent off the queue, so a second call on the same
     * controller needs a new start.
     */
    private fun servicesOpenedFor(screen: ActivityController<*>): String {
        waitUntil { shadowOf(screen.get()).peekNextStartedActivity() != null }
        assertEquals(LoggedInUserActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        screen.pause() // leaving the screen ends its list update
        if (screen.get().isFinishing) screen.stop().destroy()
        return SingletonData.user.userId
    }

}

/**
 * The WeChat app, here: installed with the signature the SDK checks, it answers the SendAuth.Req the app's SDK
 * started it with, as its user allowing (with a code of the stand-in server for that WeChat account) or denying,
 * and starts the app's WXEntryActivity with a SendAuth.Resp and the extras and checksum the SDK's handleIntent reads.
 */
object WeChatApp {
    private const val PACKAGE = MMessageActV2.MM_ENTRY_PACKAGE_NAME

    fun install() {
        // Reads the SDK's private static signature by reflection, so the installed package matches
        // what the SDK checks; a renamed class or field fails here.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
                .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .installPackage(PackageInfo().apply { packageName = PACKAGE; signatures = arrayOf(Signature(signature)) })
    }

    /** The screen that asked is stopped while WeChat is in front, and comes back after WXEntryActivity. */
    fun answer(asking: ActivityController<*>, account: String?, password: String?): Activity {
        // Takes the app's next start off the application's queue; anything but a start of the
        // WeChat package makes check throw.
        val sent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        check(sent?.component?.packageName == PACKAGE) { "the app sent WeChat no request: $sent" }
        // Paused and stopped as when WeChat comes to the front, then restarted and resumed after
        // the entry screen, as on a device.
        asking.pause().stop()
        val req = SendAuth.Req(sent.extras)
        val content = sent.getStringExtra(ConstantsAPI.CONTENT)!!
        // Transaction and state are copied so the app can match the response to its request.
        val resp = SendAuth.Resp().apply { transaction = req.transaction; state = req.state }
        if (account == null) resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED
        else resp.code = code(Uri.parse(content).getQueryParameter("appid")!!, account, password!!)
        val app = sent.getStringExtra(ConstantsAPI.APP_PACKAGE)!!
        // The sending app's package plus the SDK's default entry class name gives the app's
        // WXEntryActivity. The CHECK_SUM extra is built from the same content, SDK version and
        // package put in the other extras, so those values must change together.
        val intent = Intent().setClassName(app, app + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME)
                .putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.APP_PACKAGE, PACKAGE)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE))
        val entry = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        asking.restart().resume()
        return entry
    }

    /**
     * Gets a code from the server's authorize endpoint with each value URL-encoded; parsing throws
     * if the reply has no code field.
     */
    private fun code(appId: String, account: String, password: String): String {
        val query = listOf("appid" to appId, "account" to account, "password" to password)
                .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        val answer = serverGet("https://api.weixin.qq.com/connect/oauth2/authorize?$query")
        return JsonParser.parseString(answer).asJsonObject["code"].asString
    }
}
