/*
 * Wraps the campus backend's HTTP calls (SSO login and ticket checks, WeChat binding, app lists,
 * alumni and contact lookups, video counters, push registration and upgrade checks) behind one
 * Kotlin object. Each method builds a request with Rx2AndroidNetworking and returns a Single, so
 * nothing is sent until the caller subscribes; logAction is the exception and subscribes itself.
 * Usernames, passwords and WeChat IDs are encrypted with the shared RSA cipher before they are
 * sent, while app-list responses are decrypted with the shared triple-DES cipher and parsed into
 * AppList.AppItem lists by AppParser. The two ciphers and the captured context are the only state,
 * and all are set once when the object is first touched.
 */
package com.zaldevia.icampus.api

import com.zaldevia.common.Util
import com.zaldevia.encrypt.RSACipher
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.AppList
import com.zaldevia.icampus.ICampusApp
import com.zaldevia.icampus.R
import com.zaldevia.icampus.data.AlnefenUser
import com.zaldevia.icampus.data.ContactItem
import com.zaldevia.icampus.data.ServiceUrls
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.xmlparser.AppParser
import com.zaldevia.icampus.xmlparser.LoginParser
import com.rx2androidnetworking.Rx2AndroidNetworking
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Kotlin initializes this object lazily on first access, so the property initializers below run
 * then, reading ICampusApp.context and the cipher singletons at that moment.
 */
object AlnefenAPI {
    /**
     * RSA cipher that encrypts credentials and identifiers (authid, authsecret, uid, unionId) in
     * the SSO, WeChat and new alumni requests; the server must hold the matching key.
     */
    private val cipher = RSACipher.singleton
    /**
     * Triple-DES cipher used both ways: it decrypts app-list and old-login response bodies, and it
     * encrypts old-login URL parameters and alumni query fields.
     */
    private val des = TrippleDesCipher.singleton
    /**
     * Context read once at first access and used only by countVideoPlay, registerPushToken and
     * checkUpgrade; the other methods read ICampusApp.context again on every call.
     */
    private val context = ICampusApp.context
    /**
     * Keys are lowercase because registerPushToken lowercases the provider before the lookup, so
     * "XiaoMi" becomes "xiaomi" and then "MI", the same value as "mi". An unknown provider yields
     * null, and org.json's put with a null value leaves "deviceType" out of the body.
     */
    private val providerMap = mapOf("apple" to "Apple",
            "mi" to "MI",
            "xiaomi" to "MI",
            "huawei" to "Huawei",
            "google" to "Google")

    //登录sso
    fun login(username: String, password: String): Single<LoginResponse> =
        Rx2AndroidNetworking.post(ICampusApp.context.getString(R.string.sso_login_url))
            .addBodyParameter("appid", SingletonData.appId)
            .addBodyParameter("appschema", SingletonData.appSchema)
            .addBodyParameter("appsecret", SingletonData.appSecret)
            .addBodyParameter("authid", cipher.encrypt(username))
            .addBodyParameter("authsecret", cipher.encrypt(password))
            .build()
            .getObjectSingle(LoginResponse::class.java)

    //检查ticket是否有效
    fun checkTicket(username: String, ticket: String): Single<LoginResponse> =
            Rx2AndroidNetworking.post(ICampusApp.context.getString(R.string.sso_check_ticket_url))
                    .addBodyParameter("appschema", SingletonData.appSchema)
                    .addBodyParameter("uid", username)
                    .addBodyParameter("ticket", ticket)
                    .build()
                    .getObjectSingle(LoginResponse::class.java)

    //根据微信编号获取uid
    fun loginByWechatId(wechatId: String): Single<LoginResponse> =
            Rx2AndroidNetworking.post(ICampusApp.context.getString(R.string.sso_wechat_uid_url))
                    .addBodyParameter("appid", SingletonData.appId)
                    .addBodyParameter("appsecret", SingletonData.appSecret)
                    .addBodyParameter("appschema", SingletonData.appSchema)
                    .addBodyParameter("unionId", cipher.encrypt(wechatId))
                    .build()
                    .getObjectSingle(LoginResponse::class.java)

    //绑定微信编号到uid
    fun bindWechatId(userId: String, wechatId: String): Single<LoginResponse> =
            Rx2AndroidNetworking.post(ICampusApp.context.getString(R.string.sso_wechat_bind_url))
                    .addBodyParameter("appid", SingletonData.appId)
                    .addBodyParameter("appsecret", SingletonData.appSecret)
                    .addBodyParameter("appschema", SingletonData.appSchema)
                    .addBodyParameter("uid", cipher.encrypt(userId))
                    .addBodyParameter("unionId", cipher.encrypt(wechatId))
                    .build()
                    .getObjectSingle(LoginResponse::class.java)


    //根据app列表实体获取最新的列表，并自动保存为该用户保存的新缓存（用于首次获取）
    fun getAppList(appList: AppList): Single<List<AppList.AppItem>> =
            Rx2AndroidNetworking.get(appList.updateUrl)
                    .build()
                    .stringSingle
                    .map {
                        // The raw body is decrypted before it is saved, so the cache holds plain
                        // text rather than the encrypted payload. If decryption throws, the Single
                        // fails, and both the save and the parse are skipped.
                        des.decrypt(it)
                    }
                    .doOnSuccess {
                        // doOnSuccess sits between the two maps, so the decrypted text is saved
                        // even when AppParser.parse fails afterwards. Moving this below the parse
                        // step would store nothing for a list that cannot be parsed.
                        appList.saveNewList(it)
                    }
                    .map {
                        // Turns the decrypted text into the item list; a parse exception reaches
                        // the subscriber as an error.
                        AppParser.parse(it)
                    }


    //获取app列表
    fun getAppList(url: String): Single<List<AppList.AppItem>> =
        Rx2AndroidNetworking.get(url)
                .build()
                .stringSingle
                .map {
                    // Same decryption as the AppList overload, but nothing is cached; this
                    // overload suits callers that have only a URL and no AppList to update.
                    des.decrypt(it)
                }
                .map {     //解析文件
                    // Any parse failure surfaces as an error of the returned Single.
                    AppParser.parse(it)
                }

    /**
     * 获取应用的真实访问地址
     */
    @Throws(UnsupportedEncodingException::class)
    fun getRealAppURL(appUrl: String, user: AlnefenUser): String {
        // Anonymous users get appUrl unchanged. Other users get the SSO web-login URL with appUrl
        // percent-encoded in UTF-8, so "a?b=1&c=2" is sent as "a%3Fb%3D1%26c%3D2", and its own
        // query separators cannot split the outer query string. The ticket is appended without
        // encoding.
        return if(!user.isAnonymous){
            //添加sso参数
            ICampusApp.context.getString(R.string.sso_web_login_url) +  "?appurl=" + URLEncoder.encode(appUrl, "UTF-8") + "&ticket=" + user.ticket
        }
        else appUrl
    }



    //老版本登录
    fun loginOld(username: String, password: String): Single<LoginResOld> =
        Rx2AndroidNetworking.get(ICampusApp.context.getString(R.string.old_login_url) +  "?username=" + des.encryptUrl(username) + "&password=" + des.encryptUrl(password))
            .build()
            .stringSingle
            .map { des.decrypt(it) }
            .map { LoginParser.parse(it) }



    //获取邮箱门户地址
    fun getEmailPortal(username: String, ticket: String): Single<VideoResponse> =
            Rx2AndroidNetworking.get(ICampusApp.context.getString(R.string.email_get_url).replaceFirst("{lang}", Util.currentLanguage))
                    .addQueryParameter("ssouser", username)
                    .addQueryParameter("ssoticket", ticket)
                    .build()
                    .getObjectSingle(VideoResponse::class.java)



    //根据视频id发表评论
    fun postVideoComment(videoId: Int, username: String, ticket: String, comment: String): Single<VideoResponse> =
            Rx2AndroidNetworking.post(ICampusApp.context.getString(R.string.video_comment_post_url).replaceFirst("\${video_id}", videoId.toString()))
                    .addQueryParameter("ssouser", username)
                    .addQueryParameter("ssoticket", ticket)
                    .addBodyParameter("content", comment)
                    .build()
                    .getObjectSingle(VideoResponse::class.java)


    //增加播放数
    fun countVideoPlay(videoId: Int, username: String, ticket: String): Single<VideoResponse> =
            Rx2AndroidNetworking.get(context.getString(R.string.url_play_video).replaceFirst("\${video_id}", videoId.toString()))
                    .addQueryParameter("ssouser", username)
                    .addQueryParameter("ssoticket", ticket)
                    .build()
                    .getObjectSingle(VideoResponse::class.java)


    //获取学生信息
    fun getStudentInfo(username: String): Single<StudentInfo> =
            Rx2AndroidNetworking.get("https://app01.campus.example/EMBASISApi/api/Student/" + username)
                    .build()
                    .getObjectSingle(StudentInfo::class.java)


    //新统一身份认证获取我的应用首页列表(根据用户)
    fun getUserAppList(username: String): Single<List<AppList.AppItem>> =
            Rx2AndroidNetworking.get(ICampusApp.context.getString(R.string.new_user_app_url))
                    .addQueryParameter("userId", username)
                    .addQueryParameter("deviceType", "ANDROID")
                    .build()
                    .stringSingle
                    .map { TrippleDesCipher.singleton.decrypt(it) }
                    .map { xml -> AppParser.parse(xml) }




    //新的校友查詢
    fun queryAlumni(user: String, password: String, reqContent: String): Single<String>
            = Rx2AndroidNetworking.post(ServiceUrls.ALUMNI_QUERY_URL)
                        .addBodyParameter("appid", SingletonData.appId)
                        .addBodyParameter("appsecret", SingletonData.appSecret)
                        .addBodyParameter("authid", cipher.encrypt(user))
                        .addBodyParameter("authsecret", cipher.encrypt(password))
                        .addBodyParameter("appschema", SingletonData.appSchema)
                        .addBodyParameter("locale", "zh")
                        .addBodyParameter("ReqContent", des.encrypt(reqContent))
                        .build()
                        .stringSingle
    //老校友查询
    fun queryAlumniOld(user: String, password: String, reqContent: String): Single<String>
            = Rx2AndroidNetworking.get("https://api.campus.example/ServiceApplication/getAlumniList.do")
            .addQueryParameter("username", des.encrypt(user))
            .addQueryParameter("password", des.encrypt(password))
            .addQueryParameter("locale", "zh")
            .addQueryParameter("ReqContent", des.encrypt(reqContent))
            .build()
            .stringSingle




    //获取班级通讯录
    fun getClassContacts(className: String, lang: String): Single<Array<ContactItem>>
            = Rx2AndroidNetworking.get("https://library.campus.example/Student/$className/$lang/Classmates")
                    .build()
                    .getObjectSingle(Array<ContactItem>::class.java)


    //增加日志
    fun logAction(user: String, action: String, deviceType: String, status: Int) {
        // Fire-and-forget call: subscribeOn(Schedulers.io()) keeps the network work off the
        // caller's thread. The empty success and error handlers drop the result, so a failed log
        // request is silently ignored instead of being reported as an unhandled Rx error. The
        // returned Disposable is not kept, so the request cannot be cancelled.
        Rx2AndroidNetworking.get(ICampusApp.context.getString(R.string.action_log_url))
                        .addQueryParameter("user", user)
                        .addQueryParameter("action", action)
                        .addQueryParameter("device_type", deviceType)
                        .addQueryParameter("status", status.toString())
                        .build()
                        .stringSingle
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, {})
    }

    //获取push proivder
    fun getPushVendor(mobileVendor: String, googleAvailable: Boolean): Single<PushVendorRes>
        = Rx2AndroidNetworking.get(ICampusApp.context.getString(R.string.url_get_push_token))
                    .addQueryParameter("mobile_vendor", mobileVendor)
                    .addQueryParameter("google", if(googleAvailable) googleAvailable.toString() else "")
                    .build()
                    .getObjectSingle(PushVendorRes::class.java)


    //注册push token
    fun registerPushToken(deviceId: String,
                          userId: String,
                          pushProvider: String,
                          token: String): Single<RegisterPushTokenRes>
        = Rx2AndroidNetworking.put(context.getString(R.string.url_register_push_token))
                    .addJSONObjectBody(JSONObject()
                            .put("id", deviceId)
                            .put("userId", userId)
                            .put("deivceToken", token)
                            .put("deviceType", providerMap[pushProvider.lowercase()])
                            .put("isIgnored", "false"))
                    .build()
                    .getObjectSingle(RegisterPushTokenRes::class.java)


     /**
      * Sends the SSO user and ticket together with the current version string as query parameters
      * and maps the JSON reply to UpgradeResponse. As with the other Single-returning methods, the
      * request is only sent on subscription, and the caller must choose the scheduler.
      */
     fun checkUpgrade(username: String, ticket: String, version: String): Single<UpgradeResponse>
        = Rx2AndroidNetworking.get(context.getString(R.string.url_check_upgrade))
                    .addQueryParameter("ssouser", username)
                    .addQueryParameter("ssoticket", ticket)
                    .addQueryParameter("version", version)
                    .build()
                    .getObjectSingle(UpgradeResponse::class.java)


}
