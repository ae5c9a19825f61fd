/*
 * Acts as an RxJava error consumer for play-count requests and ignores every error it receives.
 */
package com.zaldevia.icampus.video

import io.reactivex.functions.Consumer

internal object CountVideoPlayErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // TODO: 目前什么处理都不做
    }

}
