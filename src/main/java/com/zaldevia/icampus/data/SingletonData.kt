package com.zaldevia.icampus.data

import com.zaldevia.encrypt.RSACipher
import com.zaldevia.icampus.AppList
import com.zaldevia.icampus.ICampusApp
import com.zaldevia.icampus.PublicAppList
import com.zaldevia.icampus.UserAppList
import com.zaldevia.icampus.push.PushManager

import java.io.File

/**
 * App的宿主容器类
 */
object SingletonData {
    /**
     * 服务器分配给APP的ID
     */
    const val appId = "YOUR_APP_ID"
    /**
     * 服务器分配给APP的Schema
     */
    const val appSchema = "icampus"
    /**
     * 服务器分配给APP的密钥
     */
    val appSecret = RSACipher.singleton.encrypt("YOUR_APP_SECRET")
    /**
     * 联系人查询面板缓存数据类。
     */
    lateinit var alumniQuery: AlumniQuery
    /**
     * 公共应用程序服务列表对象缓存。按需初始化。
     */
    val pubList: PublicAppList by lazy { PublicAppList() }
    /**
     * 用户应用程序服务列表对象缓存。按需初始化。
     */
    val usrList: UserAppList by lazy { UserAppList() }

    /**
     * 用户对象缓存。
     */
    var user: AlnefenUser = AlnefenUser.createAnonymousUser()
    /**
     * 应用服务数据存放路径
     */
    val filePath: File = ICampusApp.context.filesDir!!

    /**
     * 根据应用服务ID查找对应的应用服务启动数据
     *
     * @param appId 应用服务ID
     * @return 如有，返回有效启动数据，否则返回null
     */
    fun findAppById(appId: String): AppList.AppItem? {
        // IDs starting with "3" or "4" search the public list first; all others search the user
        // list first. Either way the other list is the fallback.
        return if (appId.startsWith("3") || appId.startsWith("4")) {
            pubList.findAppById(appId) ?: usrList.findAppById(appId)
        } else {
            usrList.findAppById(appId) ?: pubList.findAppById(appId)
        }
    }

    fun updateUser(username: String, password: String, ticket: String,
                   timeout: String, userType: String): AlnefenUser {
        user = AlnefenUser.createCommonUser(username, password, ticket, timeout, userType)
        // Clearing before setUser keeps the previous user's items from surviving into the new
        // session.
        usrList.clearItems()
        usrList.user = user
        // A push token that came while anonymous is registered for the user now logged in.
        if (PushManager.getPushToken().isNotEmpty()) PushManager.registerToken()
        return user
    }

    /**
     * Same swap as the overload above, for an already built user.
     */
    fun updateUser(newUser: AlnefenUser) {
        user = newUser
        usrList.clearItems()
        usrList.user = user
        if (!user.isAnonymous && PushManager.getPushToken().isNotEmpty()) PushManager.registerToken()
    }

    /**
     * 将用户状态恢复为Anonymous。
     */
    fun logout() {
        // The user's items go with the user, so findAppById finds none of them while anonymous.
        user = AlnefenUser.createAnonymousUser()
        usrList.clearItems()
    }
}
