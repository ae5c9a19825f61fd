/*
 * Lets the user log in to the campus account with a username and password or through WeChat, and
 * can bind the WeChat account to the campus account afterwards. A password login runs doLogin,
 * while a WeChat login arrives as a WXLoginEvent that is handled only while the dialog is shown
 * and is passed to loginFromWechat. Both paths store the server's uid, ticket, timeout and user
 * type in SingletonData and then call okAction. If a WeChat union id was found but not yet bound,
 * the next successful password login binds it through bindWechat.
 */
package com.zaldevia.icampus

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.zaldevia.common.EventBus
import com.zaldevia.common.Util
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.api.WX
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.event.WXLoginEvent

import io.reactivex.disposables.Disposable

import unnamed.scheduleIO

class LoginDialog(
        private val context: Context,
        private val okAction: () -> Unit,
        private val cancelAction: () -> Unit) {

    // Union id of the WeChat account waiting to be bound after a password login
    private var wechatId = ""

    /**
     * Assigned anew at the start of each login attempt, before the request is subscribed, because
     * doFinally dismisses it.
     */
    internal lateinit var progress: ProgressDialog

    /**
     * Holds only the latest request, since each login or bind replaces it; dismissing the dialog
     * disposes whatever it holds at that moment.
     */
    private var disposable: Disposable? = null

    private val view: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.login_dlg, null)
    }

    /**
     * Dismissing the dialog disposes the request held in disposable and ends its WeChat login feed.
     */
    private val dialog by lazy {
        AlertDialog.Builder(context).setView(view)
                .setOnDismissListener { disposable?.dispose(); EventBus.unsubscribe(this) }
                .create()
    }

    init {
        // Pre-fills the username of the stored user so that usually only the password needs
        // typing.
        view.findViewById<EditText>(R.id.login_username).setText(SingletonData.user.userId)
        view.findViewById<Button>(R.id.login_login).setOnClickListener {
            doLogin()
        }

        view.findViewById<Button>(R.id.login_cancel).setOnClickListener {
            dialog.dismiss()
            cancelAction()
        }

        view.findViewById<Button>(R.id.login_wx).setOnClickListener {
            WX.login()
        }

        view.findViewById<ImageView>(R.id.icon_login_wx).setOnClickListener {
            WX.login()
        }
    }

    private fun doLogin() {
        val username = view.findViewById<EditText>(R.id.login_username).text.toString()
        val password = view.findViewById<EditText>(R.id.login_password).text.toString()

        // Rejects the login locally, without any request, when either field is blank.
        if (username.isEmpty() || password.isEmpty()) {
            Util.messageBox(context, "", context.getString(R.string.username_password_empty))
            return
        }

        progress = Util.showProgress(context, context.getString(R.string.loginning))

        // retry(2) resubscribes up to twice on error, so three attempts are made before the
        // service-error box appears. doFinally closes the progress dialog after success, error or
        // disposal.
        disposable = AlnefenAPI.login(username, password)
                .retry(2)
                .scheduleIO()
                .doFinally { progress.dismiss() }
                .subscribe({ response ->
                    if (response.isSuccess) {
                        // The dialog is dismissed before bindWechat starts, so the dismiss
                        // listener only disposes the finishing login request and does not cancel
                        // the bind request assigned afterwards.
                        dialog.dismiss()

                        SingletonData.updateUser(response.uid!!, password,
                                response.ticket!!, response.timeout!!, response.userType!!)

                        // wechatId is non-empty only after a WeChat login found a union id that
                        // the server would not log in with, so this password login links that
                        // account.
                        if (wechatId.isNotEmpty()) {
                            bindWechat(username, wechatId)
                        }

                        // Runs right after the bind request starts, so it never waits for the bind
                        // result.
                        okAction()
                    } else {
                        Util.messageBox(context, context.getString(R.string.login_error),
                                context.getString(R.string.username_password_dismatch))
                    }
                }, {
                    Util.messageBox(context, context.getString(R.string.service_error),
                            context.getString(R.string.login_try_later))
                })
    }

    /**
     * Reached from the WXLoginEvent subscription made in show, using the code that WeChat
     * returned.
     */
    fun loginFromWechat(wxCode: String) {
        progress = Util.showProgress(context, context.getString(R.string.wechat_loginning))
        // A null union id makes the Maybe complete empty, which is reported like a failure.
        disposable = WX.getAccessToken(wxCode)
                .flatMap { WX.getUserInfo(it.accessToken!!, it.openId!!) }
                .filter { it.unionId != null }
                .doOnSuccess { wechatId = it.unionId!! }
                .flatMap { info ->
                    AlnefenAPI.loginByWechatId(info.unionId!!).toMaybe()
                }
                .scheduleIO()
                .doFinally { progress.dismiss() }
                .subscribe({ response ->
                    if (response.isSuccess) {
                        // A WeChat login has no password, so an empty one is stored.
                        SingletonData.updateUser(response.uid!!, "", response.ticket!!,
                                response.timeout!!, response.userType!!)

                        SingletonData.user.wechatId = wechatId
                        // Cleared so that a later password login in this dialog does not bind the
                        // same account again.
                        wechatId = ""
                        dismiss()

                        okAction()
                    } else {
                        Util.messageBox(context, "警告", "微信帐号未绑定，请先通过用户名/密码登录")
                    }
                }, { Util.messageBox(context, "错误", "获取微信用户信息失败！") }) {
                    Util.messageBox(context, "错误", "获取微信用户信息失败！")
                }
    }

    private fun bindWechat(userId: String, wechatId: String) {
        // Reports the result only through toasts and leaves the finished login untouched, even
        // when binding fails.
        disposable = AlnefenAPI.bindWechatId(userId, wechatId)
                .scheduleIO()
                .subscribe({ response ->
                    if (response.isSuccess) {
                        SingletonData.user.wechatId = wechatId
                        Util.showToast(context, "微信帐号绑定成功！")
                    } else {
                        Util.showToast(context, "微信帐号绑定失败: ${response.message}")
                    }
                }, {
                    Log.e("bind/Alnefen_WX", it.message)
                    Util.showToast(context, "微信帐号绑定出错！")
                })
    }

    fun show() {
        // While shown, it is fed the WeChat login its WeChat button asked for.
        EventBus.subscribe<WXLoginEvent>(this) { loginFromWechat(it.code) }
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
