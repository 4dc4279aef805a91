package com.special.synthesize.essential

import android.os.Handler
import android.os.Looper
import com.special.synthesize.layer.clayer.MVPActivity

/**
 * 页面间事件：path 为接收页面的路由，event 为事件名，data 为携带的数据
 */
class EventAny<T>(val path: String, val event: String, val data: T) {

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private val screens = mutableListOf<MVPActivity<*, *, *, *, *>>()

        fun register(screen: MVPActivity<*, *, *, *, *>) {
            screens.add(screen)
        }

        fun unregister(screen: MVPActivity<*, *, *, *, *>) {
            screens.remove(screen)
        }

        /**
         * 在主线程把事件发给所有存活的页面，各页面按 path 自行过滤
         */
        fun <T> onPost(path: String, event: String, data: T) {
            val eventAny = EventAny(path, event, data)
            val deliver = Runnable { screens.toList().forEach { it.onEvent(eventAny) } }
            if (Looper.myLooper() == Looper.getMainLooper()) deliver.run() else handler.post(deliver)
        }
    }
}
