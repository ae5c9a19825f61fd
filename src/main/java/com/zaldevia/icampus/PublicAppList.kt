/*
 * Points the shared AppList logic at the public app list, cached as public_app.xml under
 * SingletonData.filePath.
 */
package com.zaldevia.icampus

import com.zaldevia.icampus.data.SingletonData
import java.io.File

class PublicAppList(): AppList() {

    override val file = File(SingletonData.filePath, "public_app.xml")
    override val updateUrl: String =
        ICampusApp.context.getString(R.string.public_app_url) + "?deviceType=$ENCRYPTED_DEV_TYPE"

}
