/*
 * Drives the video screens under Robolectric against the server StandInServerProcess starts,
 * logged in as s1003. The emulated MediaPlayer decodes nothing, so knowCcStreams gives the two CC
 * stream URLs a duration, a preparation delay and a frame size; without them the player cannot
 * show a time or size its surface. Each test builds VideoHomeActivity, waits for its lists, taps a
 * row and builds the activity from the Intent the home started. It then checks that activity's
 * views and the server listings fetched through serverGet.
 */
package com.zaldevia.icampus

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.data.VideoItem
import com.zaldevia.icampus.video.VideoHomeActivity
import com.zaldevia.icampus.video.VideoPlayerActivity
import com.zaldevia.icampus.video.WebVideoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

/** Robolectric's MediaPlayer decodes no stream: it is told the stand-in's CC streams, 64x36 and 1 s long like their files, ready after 200 ms. */
fun knowCcStreams() {
    // MediaInfo(1000, 200) is a 1000 ms duration, prepared after 200 ms; the key must equal the
    // URL the player sets, definition query included.
    listOf("cc-5f1a9e02", "cc-7b3c4d10").forEach {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://play.video.example/video/campus-video-user/$it?definition=10"),
                ShadowMediaPlayer.MediaInfo(1000, 200))
    }
    // Runs for every MediaPlayer shadow created later, setting its private size fields to the
    // 64x36 frame that the surface check uses.
    ShadowMediaPlayer.setCreateListener { _, shadow ->
        ReflectionHelpers.setField(shadow, "videoWidth", 64)
        ReflectionHelpers.setField(shadow, "videoHeight", 36)
    }
}

@RunWith(RobolectricTestRunner::class)
class VideoTest {
    /**
     * The server must be up before logIn's blocking request; logout and the cleared userId drop
     * any user an earlier test left in the process-wide SingletonData.
     */
    @Before
    fun loggedIn() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
        logIn("s1003", "pass1003")
        knowCcStreams()
    }

    /**
     * Re-read on each call so played counts are current; first throws when no video has that name.
     */
    private fun onServer(name: String) = VideoItem.parseList(serverGet(Utils.ssoURL(
            ICampusApp.context.getString(R.string.video_list_url)))).first { it.name == name }

    /** Taps the row of the video list and returns what the home started. */
    private fun open(home: VideoHomeActivity, list: ListView, position: Int): Intent {
        // nextStartedActivity takes the Intent off the queue, so each open sees only the start
        // caused by its own tap.
        shadowOf(list).performItemClick(position)
        return shadowOf(home).nextStartedActivity
    }

    private fun icon(button: View) = shadowOf((button as ImageButton).drawable).createdFromResId

    @Test
    fun listsPlaysCommentsVotesAndCountsPlays() {
        val home = Robolectric.buildActivity(VideoHomeActivity::class.java).setup().get()
        assertEquals(home.getString(R.string.label_alnefen_video), home.findViewById<TextView>(R.id.headTitle).text)
        val list = home.findViewById<ListView>(R.id.videoList)
        val pager = home.findViewById<ViewPager>(R.id.recommendPager)
        // Rows and recommendation pages load asynchronously; the rows are read only after both
        // have arrived.
        waitUntil { list.adapter.count == 4 && pager.adapter!!.count == 2 }
        // Its counts are read before any tap, as baselines for the vote and played-count checks.
        val tour = list.adapter.getItem(0) as VideoItem

        // a CC video: the player with the CC account, prepared, playing and paused from its button
        val cc = open(home, list, 0)
        assertEquals(VideoPlayerActivity::class.java.name, cc.component!!.className)
        assertEquals("campus-video-user", cc.getStringExtra("userId"))
        assertEquals("campus-video-key", cc.getStringExtra("apiKey"))
        var player = Robolectric.buildActivity(VideoPlayerActivity::class.java, cc).setup().get()
        val play = player.findViewById<View>(R.id.video_btn_play)
        // The text ends with the 1 s duration only once the player is prepared, so this waits out
        // the 200 ms delay.
        waitUntil { player.findViewById<TextView>(R.id.video_progstr).text.endsWith(" / 00:00:01") }
        assertEquals(R.drawable.btn_playpause, icon(play))
        val surface = player.findViewById<View>(R.id.video_layout).layoutParams
        // The surface takes the full width of totalView and a height scaled to 64x36 with Int
        // division: a width of 640 gives 640 * 36 / 64 = 360.
        assertEquals(listOf(player.findViewById<View>(R.id.totalView).width, surface.width * 36 / 64), listOf(surface.width, surface.height))
        play.performClick()
        assertEquals(R.drawable.btn_playstart, icon(play))

        // its comments, a posted one at the top with today's date, and the vote
        val comments = player.findViewById<ListView>(R.id.commentList)
        waitUntil { comments.adapter.count >= 2 }
        val row = comments.adapter.getView(comments.adapter.count - 1, null, comments)
        assertEquals(listOf("s1002", "2025-03-05 20:15", "Brings back memories of my first week here."),
                listOf(R.id.user, R.id.date, R.id.comment).map { row.findViewById<TextView>(it).text.toString() })
        player.findViewById<EditText>(R.id.commentContent).setText("Seen it twice")
        player.findViewById<View>(R.id.commentPost).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == player.getString(R.string.success_video_comment) }
        // The posted comment goes to position 0 with only the day in its date, while server rows
        // show minutes.
        assertEquals(mapOf("user" to "s1003", "date" to SimpleDateFormat("yyyy-MM-dd").format(Date()), "content" to "Seen it twice"),
                comments.adapter.getItem(0))
        val posted = JSONObject(serverGet(Utils.ssoURL("https://api.campus.example/video/${tour.id}/comments")))
        assertEquals("Seen it twice", posted.getJSONArray("data").getJSONObject(0).getString("content"))
        val vote = player.findViewById<ImageButton>(R.id.voteUpVideo)
        vote.performClick()
        waitUntil { player.findViewById<TextView>(R.id.voteUpCount).text == "${tour.upVote + 1}" }
        assertFalse(vote.isEnabled)
        // opened again, the vote status greys the button
        player = Robolectric.buildActivity(VideoPlayerActivity::class.java, cc).setup().get()
        waitUntil { !player.findViewById<View>(R.id.voteUpVideo).isEnabled }
        assertEquals(R.drawable.btn_vote_up_gray, icon(player.findViewById(R.id.voteUpVideo)))

        // a web video: its page in the web view
        val homecoming = list.adapter.getItem(2) as VideoItem
        val web = open(home, list, 2)
        assertEquals(WebVideoActivity::class.java.name, web.component!!.className)
        val page = Robolectric.buildActivity(WebVideoActivity::class.java, web).setup().get()
        assertEquals(homecoming.playUrl, shadowOf(page.findViewById<WebView>(R.id.videoPlayer)).lastLoadedUrl)

        // each play counted on the server
        waitUntil { onServer(tour.name).playedCount == tour.playedCount + 1 }
        waitUntil { onServer(homecoming.name).playedCount == homecoming.playedCount + 1 }
    }

    @Test
    fun seekingNearTheEndOfALongVideo() {
        // a whole day's recording, 8 hours: the bar's position times the duration passes an Int's range
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://play.video.example/video/campus-video-user/cc-5f1a9e02?definition=10"),
                ShadowMediaPlayer.MediaInfo(28_800_000, 200))
        // The 28,800,000 ms entry above is added after @Before's knowCcStreams, so it replaces the
        // 1000 ms one for that source.
        val home = Robolectric.buildActivity(VideoHomeActivity::class.java).setup().get()
        val list = home.findViewById<ListView>(R.id.videoList)
        waitUntil { list.adapter.count == 4 }
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, open(home, list, 0)).setup().get()
        val time = player.findViewById<TextView>(R.id.video_progstr)
        waitUntil { time.text.endsWith(" / 08:00:00") }
        val bar = player.findViewById<SeekBar>(R.id.video_progress)
        // If max were 1000, 900 * 28,800,000 = 25,920,000,000, which is beyond Int.MAX_VALUE of
        // 2,147,483,647.
        bar.progress = bar.max * 9 / 10
        // Setting progress from code fires no tracking callback, so the seek is triggered by
        // calling the listener directly.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // 0.9 of 8 h is 7 h 12 min; the prefix leaves a few seconds for playback after the seek.
        waitUntil { time.text.startsWith("07:12:0") }
    }
}
