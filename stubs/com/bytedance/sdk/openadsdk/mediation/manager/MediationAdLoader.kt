/*
 * Stand-in for the ad SDK's loader (not served here). A code id fills or fails as its entry in
 * stubs/mediation-settings.json (on the class path) says; a code id without an entry fails with
 * the settings' "unknownSlot" error. Results arrive on the main thread, like the SDK's.
 */
package com.bytedance.sdk.openadsdk.mediation.manager

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson

class MediationAdLoader(private val context: Context) {

    private class Slot(
        val fill: Boolean = false,
        val showMillis: Long = 0,
        val errCode: Int = 0,
        val errMsg: String? = null,
        val manager: MediationBaseManager? = null,
    )

    private class Settings(val unknownSlot: Slot? = null, val slots: Map<String, Slot>? = null)

    fun loadAd(codeId: String, onLoad: (MediationAd) -> Unit, onError: (code: Int, message: String) -> Unit) {
        val slot = settings.slots?.get(codeId) ?: settings.unknownSlot ?: Slot()
        handler.post {
            if (slot.fill && slot.manager != null) {
                onLoad(MediationAd(context, slot.manager, slot.showMillis))
            } else {
                onError(slot.errCode, slot.errMsg.orEmpty())
            }
        }
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private val settings: Settings by lazy {
            MediationAdLoader::class.java.getResourceAsStream("/mediation-settings.json")!!.reader().use {
                Gson().fromJson(it, Settings::class.java)
            }
        }
    }
}

/**
 * A filled ad: shown as a plain coloured panel in the container, closed after showMillis.
 */
class MediationAd internal constructor(
    private val context: Context,
    val mediationManager: MediationBaseManager,
    private val showMillis: Long,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var view: TextView? = null

    fun show(container: ViewGroup, onShow: () -> Unit, onClose: () -> Unit) {
        val ecpm = mediationManager.showEcpm
        val panel = TextView(context).apply {
            text = "广告 ${ecpm?.sdkName.orEmpty()} ${ecpm?.ecpm.orEmpty()}"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x33, 0x66, 0x99))
        }
        container.addView(panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view = panel
        onShow()
        handler.postDelayed({
            destroy()
            onClose()
        }, showMillis)
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
