/*
 * App list for one user: the update url carries their id and type, and the cache file is named
 * after their id.
 */
package com.zaldevia.icampus

import com.zaldevia.icampus.data.AlnefenUser
import com.zaldevia.icampus.data.SingletonData

import java.io.File

class UserAppList(var user: AlnefenUser? = null) : AppList() {

    private val baseUrl: String = ICampusApp.context.getString(R.string.new_user_app_url)

    /**
     * Throws when user is null.
     */
    override val updateUrl get() = "$baseUrl?userId=${user!!.userId}&role=${user!!.userType}&deviceType=ANDROID&ver=2"

    /**
     * Fixed on first access, falling back to "user_app.xml"; a later change of user does not
     * rename it.
     */
    override val file by lazy { File(SingletonData.filePath, (user?.userId ?: "user") + "_app.xml") }
}
