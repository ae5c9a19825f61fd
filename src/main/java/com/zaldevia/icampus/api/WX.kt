/*
 * Runs the WeChat login steps in order. login sends the authorization request. The code that comes
 * back goes to getAccessToken, and the token with its openId goes to getUserInfo for the union id.
 * Both calls return a Single that makes its request only when subscribed.
 */
package com.zaldevia.icampus.api

import com.google.gson.annotations.SerializedName
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zaldevia.icampus.ICampusApp
import com.zaldevia.icampus.R
import io.reactivex.Single

/**
 * WeChat login: the SDK asks WeChat for an authorization code (answered through WXEntryActivity),
 * which the OAuth endpoints turn into an access token and then the user's union id.
 */
object WX {
    /**
     * Read once, when the object is first used, so ICampusApp.context must be ready by then.
     */
    private val appId = ICampusApp.context.getString(R.string.wx_app_id)
    private val appSecret = ICampusApp.context.getString(R.string.wx_app_secret)

    val api: IWXAPI = WXAPIFactory.createWXAPI(ICampusApp.context, appId, true)

    fun login() {
        // The app is registered again before each request, so no separate setup call is needed.
        api.registerApp(appId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        api.sendReq(req)
    }

    fun getAccessToken(code: String): Single<AccessToken> =
            Rx2AndroidNetworking.get("https://api.weixin.qq.com/sns/oauth2/access_token")
                    .addQueryParameter("appid", appId)
                    .addQueryParameter("secret", appSecret)
                    .addQueryParameter("code", code)
                    .addQueryParameter("grant_type", "authorization_code")
                    .build()
                    .getObjectSingle(AccessToken::class.java)

    fun getUserInfo(accessToken: String, openId: String): Single<UserInfo> =
            Rx2AndroidNetworking.get("https://api.weixin.qq.com/sns/userinfo")
                    .addQueryParameter("access_token", accessToken)
                    .addQueryParameter("openid", openId)
                    .build()
                    .getObjectSingle(UserInfo::class.java)

    /**
     * Fields default to null, so an answer without them parses to nulls rather than failing.
     */
    class AccessToken(
            @SerializedName("access_token") val accessToken: String? = null,
            @SerializedName("openid") val openId: String? = null)

    class UserInfo(@SerializedName("unionid") val unionId: String? = null)
}
