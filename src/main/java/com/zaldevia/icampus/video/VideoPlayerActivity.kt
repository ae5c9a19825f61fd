/*
 * Plays one remote video in a surface with play/pause, mute, fullscreen and seek controls, and
 * resumes from a stored position. onCreate restores the saved flags, builds the views, then
 * configures the player and starts asynchronous preparation. onPrepared seeks to the stored
 * position, records the duration and, unless the activity was paused meanwhile, resizes the
 * surface and starts playback with a once-a-second timer whose ticks go through a handler to
 * refresh the progress views. The flags mPrepared, mPlaying, mFreezed and mSurfaceDestroyed pass
 * state between lifecycle, surface and player callbacks, so their updates must stay in step.
 */
package com.zaldevia.icampus.video

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PersistableBundle
import android.os.PowerManager
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import com.bokecc.sdk.mobile.play.DWMediaPlayer
import com.google.android.material.appbar.AppBarLayout
import com.zaldevia.common.Util
import com.zaldevia.icampus.R

import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

import kotlin.math.max
import kotlin.math.roundToInt

class VideoPlayerActivity : VideoActivityBase(), SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
    /**
     * Created lazily on first use and released in onDestroy.
     */
    private val mPlayer: DWMediaPlayer by lazy { DWMediaPlayer() }
    private var mPrepared = false
    /**
     * Set only when the surface is lost after preparation, telling surfaceCreated to prepare the
     * player again.
     */
    private var mSurfaceDestroyed = false
    /**
     * Set when the activity pauses before the player is ready, so onPrepared neither resizes nor
     * starts playback while in the background; onResume clears it.
     */
    private var mFreezed = false
    private var mUserId: String? = null
    private var mApiKey: String? = null
    private val mAudio: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    /**
     * Last known playback position in milliseconds, also written to prefs when the surface goes
     * away.
     */
    private var mCurrentPos = 0
    /**
     * Cached in onPrepared; stays 0 until then, which updateProgress checks before dividing.
     */
    private var mDuration = 0
    private val mHandler = VideoHandler(this)
    private val mTimer: Timer by lazy { Timer() }
    /**
     * Replaced by playVideo on every start and cancelled on pause, so it only exists once playback
     * has begun.
     */
    private lateinit var mTimerTask: TimerTask
    private var mFullscreen = false
    /**
     * Whether playback is wanted; defaults to true so a fresh launch starts playing as soon as the
     * player is ready.
     */
    private var mPlaying = true
    private var mMute = false
    /**
     * Screen-dim wake lock, acquired in onResume and released in onPause so the screen stays on
     * only while the activity is visible.
     */
    private val mWakeLock: PowerManager.WakeLock by lazy {
        (getSystemService(Context.POWER_SERVICE) as PowerManager
                ).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "iCampus:VideoPlayer")
    }
    private val prefs = VideoPrefs(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first launch the bundle is null, so the defaults apply: autoplay, not fullscreen, not
        // muted.
        mPlaying = savedInstanceState?.getBoolean("playing") ?: true
        mFullscreen = savedInstanceState?.getBoolean("fullscreen") ?: false
        mMute = savedInstanceState?.getBoolean("mute") ?: false

        //view
        setupUI()

        // Read before initVideo, which hands both values to the player.
        mUserId = intent.getStringExtra("userId")
        mApiKey = intent.getStringExtra("apiKey")
        initVideo()
        getVideoInfo()
    }

    private fun setupUI() {
        setContentView(R.layout.activity_video_player)
        setToolbar()
        findViewById<TextView>(R.id.headTitle).text = getString(R.string.label_alnefen_video)
        // Landscape hides the toolbar and goes fullscreen; any other orientation shows it.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) viewLandscape() else viewPortrait()
        findViewById<ListView>(R.id.commentList).adapter = commentAdapter
        initUI()
    }

    /**
     * Releases the player and stops the timer thread before the base class tears down.
     */
    override fun onDestroy() {
        mPlayer.release()
        mTimer.cancel()
        disposable?.dispose()
        super.onDestroy()
    }

    public override fun onResume() {
        // Mute is reapplied on resume because onPause unmutes the system music stream while the
        // activity is away.
        if (mFreezed) mFreezed = false
        if (mPrepared && mPlaying) playVideo()
        if (mMute) mAudio.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_MUTE, 0
        )
        super.onResume()
        mWakeLock.acquire()
    }

    public override fun onPause() {
        if (mPrepared) {
            // Remembers whether the video was actually playing, so onResume restarts it only in
            // that case.
            mPlaying = mPlayer.isPlaying
            mPlayer.pause()
            // The timer task is cancelled only when playing, since mTimerTask is assigned only by
            // playVideo.
            if (mPlaying) mTimerTask.cancel()
        } else mFreezed = true
        if (mMute) mAudio.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_UNMUTE, 0
        )
        super.onPause()
        mWakeLock.release()
    }

    private fun initUI() {
        findViewById<SurfaceView>(R.id.video_surface).holder.addCallback(this)
        findViewById<TextView>(R.id.video_title).text =
                "%s —— %s".format(getString(R.string.label_alnefen_video), videoItem.name)
        findViewById<TextView>(R.id.voteUpCount).text = videoItem.upVote.toString()

        val listener = ButtonListener()
        findViewById<ImageButton>(R.id.video_btn_play).setOnClickListener(listener)
        findViewById<ImageButton>(R.id.video_btn_sound).setOnClickListener(listener)
        findViewById<ImageButton>(R.id.voteUpVideo).setOnClickListener(listener)
        findViewById<ImageButton>(R.id.video_btn_screen).setOnClickListener(listener)
        findViewById<Button>(R.id.commentPost).setOnClickListener(listener)

        findViewById<ImageButton>(R.id.video_btn_play).setImageResource(
                if (mPlaying) R.drawable.btn_playpause else R.drawable.btn_playstart)
        findViewById<ImageButton>(R.id.video_btn_screen).setImageResource(
                if (mFullscreen) R.drawable.btn_screen_normal else R.drawable.btn_screen_full)
        findViewById<ImageButton>(R.id.video_btn_sound).setImageResource(
                if (mMute) R.drawable.btn_sound_normal else R.drawable.btn_sound_mute)

        findViewById<SeekBar>(R.id.video_progress).setOnSeekBarChangeListener(SeekBarChangeListener())

        findViewById<SurfaceView>(R.id.video_surface).isClickable = true
        val gesture = GestureDetector(this, MyGestureListener())
        // Before preparation every touch is consumed and ignored; afterwards the gesture detector
        // handles taps on the video.
        findViewById<SurfaceView>(R.id.video_surface).setOnTouchListener { _, event ->
            !mPrepared || gesture.onTouchEvent(event)
        }
    }

    private fun initVideo() {
        mPlayer.reset()
        mPlayer.setOnErrorListener(this)
        mPlayer.setOnVideoSizeChangedListener(this)
        // Identifies the video by its play id along with the user id and API key from the intent.
        mPlayer.setVideoPlayInfo(videoItem.playId, mUserId, mApiKey, this)
        mPlayer.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION)
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mPlayer.setOnBufferingUpdateListener(this)
        mPlayer.setOnPreparedListener(this)
        // Returns at once; onPrepared continues the setup when the player is ready.
        mPlayer.prepareAsync()

        // The plural form is chosen by playedCount, e.g. 1 picks the singular text.
        findViewById<TextView>(R.id.videoInfo).text = resources.getQuantityString(
                R.plurals.label_video_info, videoItem.playedCount,
                videoItem.uploadedDate, videoItem.playedCount)
    }

    private fun playVideo() {
        mPlayer.start()
        // A fresh TimerTask is built each time because a cancelled java.util.TimerTask cannot be
        // scheduled again.
        mTimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the timer thread, so it only posts a message; the handler performs the
                // view update on its own thread.
                if (mPrepared) mHandler.sendEmptyMessage(0)
            }
        }
        // First tick immediately, then every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000)
        mPlaying = true
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; ticks
     * after it is collected do nothing.
     */
    private class VideoHandler(activity: VideoPlayerActivity) : Handler() {
        private val actRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            actRef.get()?.updateProgress()
        }
    }

    private fun updateProgress() {
        if (mPrepared) {
            val currentPos = mPlayer.currentPosition
            findViewById<TextView>(R.id.video_progstr).text =
                    Util.strJoin(" / ", Util.formatTime(currentPos), Util.formatTime(mDuration))
            if (mDuration > 0) {
                // Maps the position onto the bar's scale, e.g. max 1000, position 30000 ms of
                // 120000 ms gives 250.
                val pos = findViewById<SeekBar>(R.id.video_progress).max * currentPos.toFloat() / mDuration
                findViewById<SeekBar>(R.id.video_progress).progress = pos.roundToInt()
            }
        }
    }

    private fun resizeSurface() {
        val width = mPlayer.videoWidth
        val height = mPlayer.videoHeight
        val w = findViewById<ScrollView>(R.id.totalView).width.toFloat()
        val h = findViewById<ScrollView>(R.id.totalView).height.toFloat()
        // Scales by the larger ratio so the video fits inside totalView with its aspect kept, e.g.
        // 1280x720 in a 1080x1920 view gives ratios 1.185 and 0.375, so the layout becomes
        // 1080x607.
        val ratio = max(width / w, height / h)
        val param = findViewById<RelativeLayout>(R.id.video_layout).layoutParams
        param.width = (width / ratio).toInt()
        param.height = (height / ratio).toInt()
        findViewById<RelativeLayout>(R.id.video_layout).layoutParams = param
    }

    private fun viewPortrait() {
        mFullscreen = false
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<AppBarLayout>(R.id.headbar).visibility = View.VISIBLE
    }

    private fun viewLandscape() {
        mFullscreen = true
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        findViewById<AppBarLayout>(R.id.headbar).visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The settings item is consumed without any action; other items go to the base class.
        return if (id == R.id.action_settings) true else super.onOptionsItemSelected(item)
    }

    ///////////////////////////////////////////////////////////////////////////
    // interface implementation
    ///////////////////////////////////////////////////////////////////////////

    //surface-holder
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        // The new surface is attached every time it is created, including after a rotation or
        // return from the background.
        mPlayer.setDisplay(surfaceHolder)
        if (mSurfaceDestroyed) {
            mPlayer.prepareAsync()
            mSurfaceDestroyed = false
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // Pins the surface buffer to the size the system reports for it.
        findViewById<SurfaceView>(R.id.video_surface).holder.setFixedSize(w, h)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (mPrepared) {
            // Saves the position to prefs so that onPrepared, after the player is prepared again,
            // seeks back to it.
            mCurrentPos = mPlayer.currentPosition
            prefs.setProgress(videoItem.playId, mCurrentPos)
            mPlayer.stop()
            mPlayer.reset()
            mPrepared = false
            // Tells surfaceCreated to call prepareAsync again once a surface is available.
            mSurfaceDestroyed = true
        }
    }

    // player
    override fun onPrepared(mp: MediaPlayer) {
        // Reads the stored position; 0 means start from the beginning, as the seek happens only
        // when it is above 0.
        mCurrentPos = prefs.getProgress(videoItem.playId)
        if (mCurrentPos > 0) mPlayer.seekTo(mCurrentPos)
        mPrepared = true
        mDuration = mPlayer.duration
        // When frozen, resizing and playback are left to onResume, which starts playing because
        // mPrepared is now set.
        if (!mFreezed) {
            resizeSurface()
            if (mPlaying) {
                playVideo()
                findViewById<ImageButton>(R.id.video_btn_play).setImageResource(R.drawable.btn_playpause)
            }
        }
    }

    // instance state
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        // Both overloads write the same keys that onCreate reads back.
        outState.putBoolean("playing", mPlaying)
        outState.putBoolean("mute", mMute)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("playing", mPlaying)
        outState.putBoolean("mute", mMute)
        super.onSaveInstanceState(outState)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events Handler
    ///////////////////////////////////////////////////////////////////////////
    private fun togglePlayStatus() {
        // Decides from the player's real state rather than mPlaying.
        if (mPlayer.isPlaying) {
            mPlayer.pause()
            mTimerTask.cancel()
            mPlaying = false
            findViewById<ImageButton>(R.id.video_btn_play).setImageResource(R.drawable.btn_playstart)
        } else {
            playVideo()
            findViewById<ImageButton>(R.id.video_btn_play).setImageResource(R.drawable.btn_playpause)
        }
    }

    private fun toggleSound() {
        if (mMute) {
            mAudio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_UNMUTE, 0
            )
            findViewById<ImageButton>(R.id.video_btn_sound).setImageResource(R.drawable.btn_sound_mute)
        } else {
            mAudio.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_MUTE, 0
            )
            findViewById<ImageButton>(R.id.video_btn_sound).setImageResource(R.drawable.btn_sound_normal)
        }
        // The flag is flipped after the stream change, so the icon chosen above shows the state
        // being entered.
        mMute = !mMute
    }

    private fun toggleFullScreen() {
        // Only the orientation is requested here; the toolbar and fullscreen flags follow from
        // viewLandscape or viewPortrait.
        if (!mFullscreen) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        mFullscreen = !mFullscreen
    }

    private inner class ButtonListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.video_btn_play -> togglePlayStatus()
                R.id.video_btn_sound -> toggleSound()
                R.id.video_btn_screen -> toggleFullScreen()
                R.id.voteUpVideo -> voteUp()
                R.id.commentPost -> postComment()
            }
        }
    }

    private inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Each tap flips the header and footer overlays independently between visible and gone.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            findViewById<LinearLayout>(R.id.video_header).visibility =
                    if (findViewById<LinearLayout>(R.id.video_header).visibility == View.VISIBLE)
                        View.GONE else View.VISIBLE
            findViewById<LinearLayout>(R.id.video_footer).visibility =
                    if (findViewById<LinearLayout>(R.id.video_footer).visibility == View.VISIBLE)
                        View.GONE else View.VISIBLE
            return super.onSingleTapConfirmed(e)
        }
    }

    private inner class SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
        // target position in milliseconds, applied when the user releases the bar
        internal var mProgress = 0

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Converts the bar position back to milliseconds, e.g. progress 250 of max 1000 with a
            // 120000 ms duration gives 30000.
            // In Long, as a long video's duration times the position passes an Int's range.
            val progressPos = progress.toLong() * mDuration
            mProgress = (progressPos / findViewById<SeekBar>(R.id.video_progress).max).toInt()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // The seek is applied once, when the finger lifts, not on every step of the drag.
            mPlayer.seekTo(mProgress)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override Methods
    ///////////////////////////////////////////////////////////////////////////
    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
        // The buffering percentage is passed straight through as the bar's secondary progress.
        findViewById<SeekBar>(R.id.video_progress).secondaryProgress = percent
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning false marks the error as unhandled, which makes MediaPlayer call its
        // completion listener.
        return false
    }

    /**
     * Nothing is done here; the layout is sized in onPrepared through resizeSurface.
     */
    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer, width: Int, height: Int) {}
}
