package com.special.integration.external.ad

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAd
import com.special.integration.essential.Constants
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType

/**
 * 开屏广告
 */
class MediationSplash {
    private var ad: MediationAd? = null

    /**
     * 按类型加载开屏到 container；展示后上报到 path，加载失败或开屏关闭时 onClose
     */
    fun showSplash(ecpmType: EcpmType, path: String, activity: Activity, container: ViewGroup, onClose: () -> Unit) {
        val codeId = if (ecpmType == EcpmType.SecoendSplash) Constants.SECOND_SPLASH_CODE else Constants.SPLASH_CODE
        ADUtils.loadAndShow(activity, codeId, path, ecpmType, container, { ad = it }, onClose)
    }

    fun destroy() {
        ad?.destroy()
        ad = null
    }
}
