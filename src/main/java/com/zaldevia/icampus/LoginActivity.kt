/*
 * Sets a seasonal background, then logs the user in either with username and password or through
 * WeChat authorization, saves the result in SingletonData and opens LoggedInUserActivity. WeChat
 * login runs through the event bus: the button calls WX.login, and a WXLoginEvent carrying a code
 * starts loginFromWechat. The field wechatId links the two paths. A WeChat login whose unionId is
 * not yet bound leaves it set, so the next successful password login binds that account. Each
 * request shows a progress dialog that doFinally dismisses, and onDestroy disposes the latest
 * subscription.
 */
package com.zaldevia.icampus

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.zaldevia.common.EventBus
import com.zaldevia.common.Util
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.api.WX
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.event.WXLoginEvent

import io.reactivex.disposables.Disposable

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import unnamed.scheduleIO

internal fun resIdFromSeason(): Int {

    // Calendar.MONTH is zero-based, so 2..4 is March to May and 11, 0, 1 is December to February;
    // months 8 to 10 fall through to autumn.
    when (Calendar.getInstance().get(Calendar.MONTH)) {
        in 2..4 -> return R.drawable.bg_spring
        in 5..7 -> return R.drawable.bg_summer
        11, 0, 1 -> return R.drawable.bg_winter
        else -> return R.drawable.bg_autumn
    }
}

class LoginActivity : AppCompatActivity() {
	internal lateinit var progress: ProgressDialog
	private var disposable: Disposable? = null
	/**
	 * Holds a WeChat unionId from loginFromWechat; while non-empty, a successful password login
	 * binds it to that user.
	 */
	private var wechatId = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)

		// 背景图
		loginLayout.setBackgroundResource(resIdFromSeason())

		// 让隐私政策中的链接可点击
		labelPrivacyPolicy.movementMethod = LinkMovementMethod.getInstance()
		loginUsername.background.alpha = 255  // 透明度 0-255

		loginUsername.setText(SingletonData.user.userId)

		loginCancel.setOnClickListener { cancelLogin() }
		loginLogin.setOnClickListener { doLogin() }

		loginWX.setOnClickListener {
			WX.login()
		}

		// 订阅微信登录事件
		EventBus.subscribe<WXLoginEvent>(this) { loginFromWechat(it.code) }
	}

	/**
	 * Stops event delivery and cancels the latest request; doFinally also runs on dispose, so the
	 * dialog is dismissed.
	 */
	override fun onDestroy() {
		EventBus.unsubscribe(this)
		disposable?.dispose()
		super.onDestroy()
	}

	private fun doLogin() {
		val userId = loginUsername.text.toString()
		val passwd = loginPassword.text.toString()

		if (userId.isNotEmpty() && passwd.isNotEmpty()) {
			val msg = getString(R.string.loginning)
			progress = Util.showProgress(this, msg)

			// retry(2) resubscribes on error up to twice, so there are at most three attempts
			// before the error callback runs.
			val single = AlnefenAPI.login(userId, passwd).retry(2)
			disposable = single.scheduleIO().doFinally { progress.dismiss() }.subscribe({ res ->
				if (res.isSuccess) {
					// The last argument is 0 on this success path and 1 on both failure paths.
					AlnefenAPI.logAction(userId, "login", "Android", 0)
					// The !! calls require every successful response to carry uid, ticket, timeout
					// and userType.
					SingletonData.updateUser(res.uid!!, passwd, res.ticket!!, res.timeout!!, res.userType!!)

					if (wechatId.isNotEmpty()) { // 有微信登录，这次是绑定
						bindWechat(userId, wechatId)
					}

					val intent = Intent(this, LoggedInUserActivity::class.java)
					startActivity(intent)
					finish()

				} else { // 返回结果错误
					AlnefenAPI.logAction(userId, "login", "Android", 1)
					val title = getString(R.string.login_error)
					val text = getString(R.string.username_password_dismatch)
					Util.messageBox(this, title, text)
				}
			}) {  // 网络错误
				AlnefenAPI.logAction(userId, "login", "Android", 1)
				val title = getString(R.string.service_error)
				val text = getString(R.string.login_try_later)
				Util.messageBox(this, title, text)
			}

		} else {
			val text = getString(R.string.username_password_empty)
			Util.messageBox(this, "", text)
		}
	}

	private fun loginFromWechat(wxCode: String) {

		// 取微信用户信息，之后使用unionId而不是openId
		val msg = getString(R.string.wechat_loginning)
		progress = Util.showProgress(this, msg)

		// If user info has no unionId, filter drops it, and the Maybe completes empty without
		// calling the server.
		val maybe = WX.getAccessToken(wxCode).flatMap { token ->
			WX.getUserInfo(token.accessToken!!, token.openId!!)
		}.filter { body ->
			body.unionId != null
		}.doOnSuccess { body ->
			wechatId = body.unionId!!
		}.flatMap { body ->
			AlnefenAPI.loginByWechatId(body.unionId!!).toMaybe()
		}

		// The callbacks are success, error and completion; completion only fires when filter
		// dropped the body.
		disposable = maybe.scheduleIO().doFinally { progress.dismiss() }.subscribe({ res ->
			if (res.isSuccess) {
				SingletonData.updateUser(res.uid!!, "", res.ticket!!, res.timeout!!, res.userType!!)
				SingletonData.user.wechatId = wechatId
				wechatId = ""

				val intent = Intent(this, LoggedInUserActivity::class.java)
				startActivity(intent)
				finish()

			} else { // 返回结果错误
				// wechatId is left set here so that a following password login binds this WeChat
				// account.
				Util.messageBox(this, "警告", "微信帐号未绑定，请先通过用户名/密码登录")
			}
		}, {  // 网络错误
			Util.messageBox(this, "错误", "获取微信用户信息失败！")
		}) {  // 没有unionId
			Util.messageBox(this, "错误", "获取微信用户信息失败！")
		}

	}

	private fun bindWechat(userId: String, wxId: String) {
		val single = AlnefenAPI.bindWechatId(userId, wxId)

		// Not kept in disposable: the binding goes on after this screen has closed.
		single.scheduleIO().timeout(5, TimeUnit.SECONDS)
				.subscribe({ res ->
					if (res.isSuccess) {
						SingletonData.user.wechatId = wxId
						Util.showToast(this, "微信帐号绑定成功！")

					} else {
						Util.showToast(this, "微信帐号绑定失败: " + res.message)
					}
				}) {
					// A response slower than 5 seconds also lands here as a timeout error.
					Log.e("bind/Alnefen_WX", it.message)
					Util.showToast(this, "微信帐号绑定出错！")
				}
	}

	private fun cancelLogin() = finish()

}
