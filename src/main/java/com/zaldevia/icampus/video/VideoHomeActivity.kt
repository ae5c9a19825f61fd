/*
 * Fills a ViewPager of recommended videos and a ListView of all videos from two separate JSON
 * requests. Each request goes through fetchJson and is parsed in map. On success it replaces its
 * list in place and notifies the adapter that reads that list. A tap in either view goes to
 * openVideo, and all subscriptions sit in disposables until onDestroy.
 */
package com.zaldevia.icampus.video

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.zaldevia.common.HttpHelper
import com.zaldevia.common.Util
import com.zaldevia.icampus.R
import com.zaldevia.icampus.RecommendFragment
import com.zaldevia.icampus.ToolbarActivity
import com.zaldevia.icampus.Utils
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.data.VideoItem
import com.zaldevia.icampus.data.VideoRecommendItem
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import unnamed.scheduleIO

/**
 * 视频首页：推荐视频轮播和视频列表，点击视频进入播放页面
 */
class VideoHomeActivity : ToolbarActivity() {
    /**
     * The ArrayAdapter is built over this very list, so it is only changed in place, never
     * reassigned.
     */
    private val videos: MutableList<VideoItem> = mutableListOf()
    private val recommends: MutableList<VideoRecommendItem> = mutableListOf()
    private val videoAdapter by lazy { VideoListAdapter() }
    private val recommendAdapter by lazy { RecommendAdapter() }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_home)
        setToolbar()
        findViewById<TextView>(R.id.headTitle).text = getString(R.string.label_alnefen_video)

        val pager = findViewById<ViewPager>(R.id.recommendPager)
        pager.adapter = recommendAdapter
        // 点击推荐图片播放当前显示的推荐视频
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // Every fragment view created in this manager gets this listener, not only the
                // recommend pages. The tap reads the pager's current item at that moment, so it
                // opens the shown recommendation; getOrNull ignores the tap when the list no
                // longer has that index.
                v.setOnClickListener { recommends.getOrNull(pager.currentItem)?.let { openVideo(it) } }
            }
        }, false)

        val videoList = findViewById<ListView>(R.id.videoList)
        videoList.adapter = videoAdapter
        videoList.setOnItemClickListener { _, _, position, _ -> openVideo(videos[position]) }

        getVideos()
    }

    override fun onDestroy() {
        // Disposing before super ends pending requests, so their callbacks no longer reach the
        // adapters of a finished activity.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * 获取推荐视频和视频列表
     */
    private fun getVideos() {
        // The two requests run independently: either may finish first, and a failure of one leaves
        // the other's view filled. Both report failure with the same message.
        disposables.add(fetchJson(getString(R.string.video_recommend_url))
                .map { VideoRecommendItem.parseRecommendList(it) }
                .scheduleIO()
                .subscribe({ items ->
                    recommends.clear()
                    recommends.addAll(items)
                    recommendAdapter.notifyDataSetChanged()
                }, { e ->
                    Util.showToast(this, getString(R.string.failure_video_list) + ": ${e.message}")
                }))

        disposables.add(fetchJson(getString(R.string.video_list_url))
                .map { VideoItem.parseList(it) }
                .scheduleIO()
                .subscribe({ items ->
                    videos.clear()
                    videos.addAll(items)
                    videoAdapter.notifyDataSetChanged()
                }, { e ->
                    Util.showToast(this, getString(R.string.failure_video_list) + ": ${e.message}")
                }))
    }

    /**
     * The request starts only when subscribed. use closes the stream even when reading fails, and
     * any exception becomes the Single's error. The bytes are decoded as UTF-8.
     */
    private fun fetchJson(url: String): Single<String> = Single.fromCallable {
        HttpHelper.httpUrlGet(Utils.ssoURL(url)).use { String(Util.readInputStream(it)) }
    }

    /**
     * CC视频用播放器播放，其它有播放地址的视频用网页播放
     */
    private fun openVideo(video: VideoItem) {
        // playId wins over playUrl when both are set; with neither, the method returns before
        // starting anything or counting a play.
        val intent = when {
            video.playId.isNotEmpty() -> Intent(this, VideoPlayerActivity::class.java)
                    .putExtra("userId", getString(R.string.video_user_id))
                    .putExtra("apiKey", getString(R.string.video_api_key))
            video.playUrl.isNotEmpty() -> Intent(this, WebVideoActivity::class.java)
            else -> return
        }
        intent.putExtra("video", video)
        startActivity(intent)

        // 增加播放数
        val user = SingletonData.user
        // The play is counted only after an activity was started for the video.
        disposables.add(AlnefenAPI.countVideoPlay(video.id, user.userId, user.ticket)
                .scheduleIO()
                .subscribe(CountVideoPlayResponseConsumer, CountVideoPlayErrorConsumer))
    }

    private inner class VideoListAdapter : ArrayAdapter<VideoItem>(this@VideoHomeActivity, R.layout.video_list_item, videos) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when given one; Glide replaces any earlier load into the
            // reused thumbnail view.
            val view = convertView ?: layoutInflater.inflate(R.layout.video_list_item, parent, false)
            val video = videos[position]
            view.findViewById<TextView>(R.id.videoName).text = video.name
            // playedCount both picks the plural form and fills the second placeholder.
            view.findViewById<TextView>(R.id.videoInfo).text = resources.getQuantityString(
                    R.plurals.label_video_info, video.playedCount, video.uploadedDate, video.playedCount)
            Glide.with(this@VideoHomeActivity).load(video.thumbUrl).into(view.findViewById<ImageView>(R.id.videoThumb))
            return view
        }
    }

    private inner class RecommendAdapter : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Each page gets a new fragment holding only its image URL; with
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed.
         */
        override fun getItem(position: Int): Fragment = RecommendFragment.newInstance(recommends[position].imageUrl)

        override fun getCount() = recommends.size
    }
}
