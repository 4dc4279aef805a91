package com.special.integration.external.ad

import android.app.Activity
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoader
import com.special.integration.essential.Constants
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.essential.EventAny

object ADUtils {
    /** 主页接收广告上报的路由 */
    private const val PATH = "/Irp/Alayer/Main"

    /** 当前最上层的页面 */
    fun getActivity(): Activity? = ActivityUtils.getTopActivity()

    /**
     * 广告展示到 view；开关为 "3" 时只展示这一次
     */
    fun showAD(activity: Activity, view: ViewGroup, pageName: String) {
        LogUtils.d("_Master", "$pageName showAD")
        if (ReadAndWrite.read(activity, "Data", "TTAd") == "3") MainActivity.ADOnce = false
        loadAndShow(activity, Constants.BANNER_CODE, PATH, EcpmType.Banner, view, {}) {}
    }

    /**
     * 激励广告，全屏盖在页面上
     */
    fun showADReward(activity: Activity, pageName: String) {
        LogUtils.d("_Master", "$pageName showADReward")
        loadAndShow(activity, Constants.REWARD_CODE, PATH, EcpmType.Reward, activity.findViewById(android.R.id.content), {}) {}
    }

    /**
     * 加载代码位并展示到 container：失败时分类错误，上报加载失败并把错误码发 SubmitData 到 path，
     * 展示时上报展示和 ecpm（发 SubmitData 到 path），失败或关闭时 onClose
     */
    fun loadAndShow(
        activity: Activity, codeId: String, path: String, ecpmType: EcpmType, container: ViewGroup,
        onLoad: (MediationAd) -> Unit, onClose: () -> Unit,
    ) {
        MediationAdLoader(activity).loadAd(codeId, { ad ->
            onLoad(ad)
            ad.show(container, {
                val manager = ad.mediationManager
                Community.reportLoadShow(activity, path, ecpmType, codeId, manager)
                manager.showEcpm?.let { Community.logEcpmInfo(path, it, ecpmType) }
            }, onClose)
        }) { code, message ->
            val errorInfo = AdErrorHandler.handle(code, message)
            Community.reportLoadFail(activity, path, ecpmType, codeId, errorInfo)
            val failCount = Community.toLoadFailSlots(errorInfo).size
            EventAny.onPost(path, "SubmitData", SubmitInfo("0", ecpmType, message, failCount, errorInfo.errCodes))
            onClose()
        }
    }
}
