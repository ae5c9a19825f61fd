/*
 * Acts as an RxJava consumer for play-count responses and discards each response without reading
 * it.
 */
package com.zaldevia.icampus.video

import com.zaldevia.icampus.api.VideoResponse
import io.reactivex.functions.Consumer

internal object CountVideoPlayResponseConsumer : Consumer<VideoResponse> {
    override fun accept(t: VideoResponse?) {
        // TODO: 目前什么处理都不做
    }
}
