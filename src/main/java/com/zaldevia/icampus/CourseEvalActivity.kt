/*
 * Opens the app item's URL with the current user's id added as the u query parameter.
 */
package com.zaldevia.icampus

import com.zaldevia.icampus.data.SingletonData

class CourseEvalActivity : EmbeddedBrowser() {
  override fun getRealURL(appItem: AppList.AppItem) = appItem.url + "?u=" + SingletonData.user.userId
}
