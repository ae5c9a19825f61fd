/*
 * Keeps one process-wide ICourseSingle, set by create, and exposes its prefs, api, system info,
 * package info and user through companion accessors. The companion lazies read the file-level
 * instance, so create must run first or they throw; createUser must run before user or getMrfPath.
 */
package com.zaldevia.icourse.misc

import android.content.Context
import android.content.pm.PackageInfo
import com.zaldevia.common.SystemInfo
import com.zaldevia.icourse.api.ICourseApi
import com.zaldevia.icourse.model.ICourseUser
import java.io.File

class ICourseSingle private constructor(private val context: Context, iCourseUrl: String) {
    val prefs = ICoursePrefs(context);
    val api = ICourseApi(iCourseUrl);
    private lateinit var user: ICourseUser;
    internal val version: PackageInfo by lazy {
        context.packageManager.getPackageInfo(context.packageName, 0);
    }
    internal val sysInfo: SystemInfo by lazy { SystemInfo(context); }
    private val mrfDir: File by lazy {
        // The path takes the user id on first access and keeps it, so a later createUser with
        // another id does not move this directory.
        val s = "${context.filesDir!!}/mrf/${Companion.user.id}";
        val d = File(s);
        if (!d.exists())
            d.mkdirs();
        d;
    }

    companion object {
        val prefs: ICoursePrefs by lazy { instance.prefs; }
        val api: ICourseApi by lazy { instance.api; }
        val sysInfo: SystemInfo by lazy { instance.sysInfo; }
        val version: PackageInfo by lazy { instance.version; }

        fun create(context: Context, iCourseUrl: String): ICourseSingle {
            // Later calls ignore their context and URL and return the first instance.
            if (!::instance.isInitialized)
                instance = ICourseSingle(context, iCourseUrl);
            return instance;
        }

        fun createUser(username: String, ticket: String): ICourseUser {
            val oldUser = if (instance::user.isInitialized) instance.user
            else prefs.getUser();
            instance.user =
                    if (oldUser == null || oldUser.username != username || oldUser.ticket != ticket)
                        ICourseUser(username, ticket);
                    else
                        oldUser;
            return instance.user;
        }
        fun getMrfPath(id: Int): File = File(instance.mrfDir,"$id.mrf");

        val user: ICourseUser get() = instance.user;
    }
}

private lateinit var instance: ICourseSingle;
