/*
 * Shows a splash ad as a transitional screen over a local progress page, then closes itself when
 * the splash finishes. initView loads a bundled HTML page into a transparent webView and starts a
 * MediationSplash inside flContent, passing finish() as its completion callback. SubmitData events
 * on the "/Irp/Alayer/Excessive" path carry a SubmitInfo, which is sent through
 * WelcomeApi.submitData. If the server replies with a ConfigInfo whose subSwitchOff is "1", the
 * stored TTAd flag is set to "0" and a user-action event is reported. onDestroy releases the
 * splash.
 */
package com.special.integration.layer.alayer.excessive

import android.graphics.Color
import android.util.Log
import android.view.KeyEvent
import com.blankj.utilcode.util.LogUtils
import com.special.integration.R
import com.special.integration.databinding.InteActivityWelcomeBinding
import com.special.integration.external.ad.MediationSplash
import com.special.integration.external.ad.SubmitInfo
import com.special.integration.layer.alayer.excessive.assist.ExcessiveContract
import com.special.integration.layer.alayer.excessive.assist.ExcessivePresenter
import com.special.integration.layer.alayer.welcome.join.ConfigInfo
import com.special.integration.layer.alayer.welcome.join.CustomEvent
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.Tool
import com.special.synthesize.common.http.assist.view.HttpCommonView
import com.special.synthesize.essential.EventAny
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.MVPActivity
import com.special.synthesize.layer.clayer.assist.MVPContract

/**
 * 拉起广告(开屏广告作为过渡)
 */
class ExcessiveActivity<M : ExcessiveContract.Model, V, P : ExcessiveContract.Presenter<M, V, I>, B : InteActivityWelcomeBinding, I : BaseInfo>: MVPActivity<M, V, P, B, I>(), MVPContract.View<I> {
    /**
     * Created in showAD and released in onDestroy; null until initView has run.
     */
    @JvmField
    var splash: MediationSplash? = null
    @JvmField
    var adShown = false
    @JvmField
    var fromUninstallShortcut: Boolean = false //从卸载快捷方式进入
    /**
     * Compared with "isWelcome" in showAD to pick the splash ecpm type; the empty default selects
     * EcpmType.Splash.
     */
    @JvmField
    var isWelcome: String = ""

    override fun initPresenter(): P? {
        @Suppress("UNCHECKED_CAST")
        return ExcessivePresenter<M, V, I>(context) as P
    }

    override fun initBindLayout(): Int {
        return R.layout.inte_activity_welcome
    }

    override fun initView() {
        binding.webView.loadUrl("file:///android_asset/inte_progress.html")
        binding.webView.setBackgroundColor(Color.TRANSPARENT) //透明
        showAD()
    }

    //开屏广告
    private fun showAD() {
        splash = MediationSplash()
        // For example, isWelcome = "isWelcome" selects EcpmType.SecoendSplash, while "" or any
        // other value selects EcpmType.Splash. The path given here is the same one onEvent
        // matches, and the trailing lambda closes this screen.
        splash!!.showSplash(if (isWelcome.isNotEmpty() && isWelcome == "isWelcome") EcpmType.SecoendSplash else EcpmType.Splash, "/Irp/Alayer/Excessive", this, binding.flContent) { finish() }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes every key, including back, so the screen closes through the finish() callback
        // passed to showSplash rather than by a key press.
        return true
    }

    override fun <T> onEvent(info: EventAny<T>?) {
        // info!! throws if a null event is delivered.
        if (info!!.path == "/Irp/Alayer/Excessive") {
            when (info.event) {
                "SubmitData" -> {
                    Log.i("_Master", "ExcessiveActivity_SubmitData")
                    val submitInfo = info.data as SubmitInfo
                    @Suppress("UNCHECKED_CAST")
                    val excessivePresenter = presenter as ExcessivePresenter<M, V, I>
                    // Throws IllegalStateException before any request is sent if the presenter has
                    // no model.
                    checkNotNull(excessivePresenter.model)
                    val callback = object : HttpCommonView() {
                        private val first = false
                        override fun onSuccess(resultCode: Int, result: Any?, msg: String, body: String) {
                            val data = result as ConfigInfo?
                            Log.i("_Master", "submitData=onSuccess,first=$first,message=$msg,data=$body")
                            // Writes OnceSubmit only when first is true.
                            if (first) ReadAndWrite.write(excessivePresenter.context, "Data", "OnceSubmit", "1")
                            LogUtils.i("_Master", "submitData=onSuccess:info=$data")
                            //需要关闭广告
                            if (data != null && data.subSwitchOff == "1") {
                                ReadAndWrite.write(this@ExcessiveActivity, "Data", "TTAd", "0")
                                ReadAndWrite.write(this@ExcessiveActivity, "Data", "SUB_SWITCHOFF", data.subSwitchOff)
                                //用户行为事件统计：关闭广告原因
                                WelcomeApi.subuserActData(this@ExcessiveActivity::class.java.simpleName, this@ExcessiveActivity, null, null,
                                    CustomEvent("SWITCH_received", mapOf(Pair("dec", "后台根据错误码判断返回需要关闭广告：开关0"))))
                            }
                        }
                        override fun onFailure(code: Int, errCode: Int, msg: String, body: String) {
                            Log.i("_Master", "submitData=onFailure,first=$first,message=$msg,data=$body")
                        }
                    }
                    // ConfigInfo::class.java is passed alongside the callback, and onSuccess casts
                    // its result to ConfigInfo?, so a null result skips the switch-off check.
                    WelcomeApi.submitData(this, submitInfo.ecpm, submitInfo.ecpmType, submitInfo.message, submitInfo.code, ConfigInfo::class.java, callback, submitInfo.errCodes)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Tool.setStatusBar(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded because splash stays null if initView never ran.
        if (splash != null) splash!!.destroy()
    }
}
