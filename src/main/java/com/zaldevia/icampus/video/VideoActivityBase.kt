/*
 * Base screen for playing the video passed in the intent: it loads that video's vote status and
 * comment list, and lets the user upvote and post comments. Request URLs come from one template
 * with the video id filled in. The shared comments list backs the SimpleAdapter, so each change to
 * it is followed by notifyDataSetChanged. Upvoting disables the button before the request and
 * re-enables it on either failure path. Posting keeps its RxJava subscription in disposable.
 */
package com.zaldevia.icampus.video

import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SimpleAdapter
import android.widget.TextView
import com.zaldevia.common.Util
import com.zaldevia.icampus.R
import com.zaldevia.icampus.ToolbarActivity
import com.zaldevia.icampus.Utils
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.asynctask.AsyncTaskFinishListener
import com.zaldevia.icampus.asynctask.HttpJsonTask
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.data.VideoItem
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import unnamed.scheduleIO
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 视频播放页面通用处理
 *
 */
abstract class VideoActivityBase : ToolbarActivity() {
    /**
     * Requires the intent to carry a VideoItem under "video"; otherwise the cast throws on first
     * access.
     */
    protected val videoItem by lazy {
        intent.getSerializableExtra("video") as VideoItem
    }

    /**
     * Each map uses the keys user, date and content, which the adapter binds; the adapter holds
     * this same list instance.
     */
    protected val comments: MutableList<Map<String, String?>> = mutableListOf()
    protected val commentAdapter by lazy {
        // The keys and view ids pair by position: user to R.id.user, date to R.id.date, content to
        // R.id.comment.
        SimpleAdapter(this, comments, R.layout.video_comment_item, arrayOf("user", "date", "content"), intArrayOf(R.id.user, R.id.date, R.id.comment))
    }
    /**
     * Reassigned on every post, so it only references the latest comment subscription.
     */
    protected var disposable: Disposable? = null

    /**
     * Starts two independent requests whose callbacks may arrive in either order.
     */
    protected fun getVideoInfo() {
        // 获取视频赞同状态
        HttpJsonTask(false, object: AsyncTaskFinishListener<JSONObject?> {
            override fun taskFinishAction(obj: JSONObject?) {
                try {
                    // An "action" key means the user has already voted, so the button is greyed
                    // out and disabled; a failed request leaves it enabled.
                    if (obj != null && obj.has("action")) {
                        findViewById<ImageButton>(R.id.voteUpVideo).setImageResource(R.drawable.btn_vote_up_gray)
                        findViewById<ImageButton>(R.id.voteUpVideo).isEnabled = false
                    }
                } catch (e: Exception) {
                    Log.e("VideoPlayerActivity", e.message, e)
                }
            }

            override fun taskFailAction(t: Throwable) {
            }

        }).execute(getVideoURL(getString(R.string.video_vote_status_url)))

        // 获取视频评论列表
        HttpJsonTask(false, object: AsyncTaskFinishListener<JSONArray> {
            override fun taskFinishAction(jArray: JSONArray) {
                setComments(jArray)
            }

            override fun taskFailAction(t: Throwable) {
            }
        }).execute(getVideoURL(getString(R.string.video_comment_list_url)))
    }

    /**
     * 给视频点赞
     */
    protected fun voteUp() {
        // Disabled before the request so repeated taps cannot send duplicate votes.
        findViewById<ImageButton>(R.id.voteUpVideo).setImageResource(R.drawable.btn_vote_up_gray)
        findViewById<ImageButton>(R.id.voteUpVideo).isEnabled = false
        HttpJsonTask(false, object: AsyncTaskFinishListener<JSONObject> {
            override fun taskFinishAction(obj: JSONObject) {
                try {
                    // Shows the server's new total; a missing "upvote" key throws, and the catch
                    // restores the button so the user can retry.
                    findViewById<TextView>(R.id.voteUpCount).text = obj.getInt("upvote").toString()
                } catch (e: Exception) {
                    Log.e("VideoPlayerActivity", e.message, e)
                    findViewById<ImageButton>(R.id.voteUpVideo).setImageResource(R.drawable.btn_vote_up)
                    findViewById<ImageButton>(R.id.voteUpVideo).isEnabled = true
                }
            }

            override fun taskFailAction(t: Throwable) {
                findViewById<ImageButton>(R.id.voteUpVideo).setImageResource(R.drawable.btn_vote_up)
                findViewById<ImageButton>(R.id.voteUpVideo).isEnabled = true
            }
        }).execute(getVideoURL(getString(R.string.video_vote_url)))
    }

    /**
     * 获取包含视频ID的URL
     */
    protected fun getVideoURL(baseURL: String): String {
        // With a template ending "vid=${video_id}" and id 42, the result ends "vid=42"; only the
        // first placeholder is replaced.
        return Utils.ssoURL(baseURL).replaceFirst("\${video_id}", "${videoItem.id}")
    }

    /**
     * 显示评论列表
     */
    protected fun setComments(commentArray: JSONArray) {
        // Cleared first so that reloading replaces the entries instead of appending duplicates.
        comments.clear()
        for (i in 0 until commentArray.length()) {
            val jObj = commentArray.getJSONObject(i)
            // Server fields username, content and time are renamed to the adapter keys; a missing
            // field throws and stops the loop.
            comments += mapOf("user" to jObj.getString("username"), "content" to jObj.getString("content"), "date" to jObj.getString("time"))
        }
        commentAdapter.notifyDataSetChanged()
    }

    /**
     * 发布评论
     */
    protected fun postComment() {
        val commentStr = findViewById<EditText>(R.id.commentContent).text.toString().trim()
        // Input that is empty after trimming sends no request.
        if (commentStr.isNotEmpty()) {
            // doFinally re-enables the button after either success or error.
            findViewById<Button>(R.id.commentPost).isEnabled = false
            val user = SingletonData.user
            disposable = AlnefenAPI.postVideoComment(videoItem.id, user.userId, user.ticket, commentStr)
                .scheduleIO().doFinally {
                findViewById<Button>(R.id.commentPost).isEnabled = true
            }.subscribe({ response ->
                if ("ok" == response.result) {
                    // Prepends the new comment locally with today's date and the user id, with no
                    // list reload.
                    comments.add(0, mapOf("content" to commentStr, "date" to SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()), "user" to user.userId))
                    commentAdapter.notifyDataSetChanged()
                    findViewById<EditText>(R.id.commentContent).setText("")
                    Util.showToast(this, getString(R.string.success_video_comment))
                } else {
                    // Any result other than "ok" shows the server's reason.
                    Util.showToast(this, getString(R.string.failure_video_comment) + "：${response.reason}")
                }
            }, { e ->
                Util.showToast(this, getString(R.string.failure_video_comment) + ": ${e.message}")
            })
        }
    }
}
