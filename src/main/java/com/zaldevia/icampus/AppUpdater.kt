/*
 * Connects a ServicesActivity context to an AppList: construction registers itself as updater,
 * start and stop drive fetching, and callbacks refresh the activity.
 */
package com.zaldevia.icampus

import android.content.Context

class AppUpdater(private val context: Context, private val appList: AppList) {

    init {
        this.appList.setUpdater(this)
    }

    fun start() {
        appList.update()
    }

    fun stop() {
        appList.stopUpdate()
    }

    fun updateUI() {
        (context as ServicesActivity).updateApps()
    }

    fun finishUpdate() {
        (context as ServicesActivity).finishUpdateApp()
    }
}
