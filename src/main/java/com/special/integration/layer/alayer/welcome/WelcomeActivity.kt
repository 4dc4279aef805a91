/*
 * Launch screen that records whether it was opened through the uninstall-shortcut extra or action,
 * shows a bundled progress page in a WebView, and starts the presenter's getBklist request.
 * requestUrlOrJump then either asks the presenter for a URL or, when CATEGORY_ID is missing, jumps
 * on at once. jumpToTarget routes to the Uninstall or Main path according to the same flag and
 * finishes this activity. SubmitData events on the welcome path are forwarded to the presenter,
 * and the result of request 20 decides whether to continue or finish.
 */
package com.special.integration.layer.alayer.welcome

import android.content.Intent
import android.graphics.Color
import android.util.Log

import com.special.integration.R
import com.special.integration.databinding.InteActivityWelcomeBinding
import com.special.integration.essential.Constants
import com.special.integration.external.ad.MediationSplash
import com.special.integration.external.ad.SubmitInfo
import com.special.integration.layer.alayer.welcome.assist.WelcomeContract
import com.special.integration.layer.alayer.welcome.assist.WelcomePresenter
import com.special.integration.layer.alayer.welcome.join.CustomEvent
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.common.Tool
import com.special.synthesize.essential.EventAny
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.MVPActivity
import com.special.synthesize.layer.clayer.assist.MVPContract

class WelcomeActivity<M : WelcomeContract.Model, V : WelcomeContract.View, P : WelcomeContract.Presenter<M, V, I>?, B : InteActivityWelcomeBinding, I : BaseInfo> : MVPActivity<M, V, P, B, I>(), WelcomeContract.View {
    /**
     * Set by initView and onNewIntent, and read by jumpToTarget and initProgressPage to pick the
     * destination and the launch label.
     */
    var fromUninstallShortcut = false
    override fun initPresenter(): MVPContract.Presenter<M, V, I> {
        return WelcomePresenter(context)
    }

    override fun initView() {
        val incoming = intent
        fromUninstallShortcut = incoming != null && (
            incoming.getBooleanExtra(
                "from_uninstall_shortcut",
                false
            ) || "com.special.integration.action.UNINSTALL_SHORTCUT" == incoming.action
            )
        // An instance that is not the root of its task finishes at once and does no setup, unless
        // it was opened through the uninstall shortcut.
        if (!isTaskRoot && !fromUninstallShortcut) {
            finishMVPActivity()
            return
        }
        initProgressPage()
    }

    override fun <T> onEvent(eventAny: EventAny<T>?) {
        // The event is asserted non-null. Only the SubmitData event on the welcome path is acted
        // on, and all other events are ignored.
        eventAny!!
        if ("/Irp/Alayer/Welcome" == eventAny.path && "SubmitData" == eventAny.event) {
            Log.i("_Master", "WelcomeActivity_SubmitData")
            val submitInfo = eventAny.data as SubmitInfo
            presenter!!.submitData(
                this,
                submitInfo.ecpm,
                submitInfo.ecpmType,
                submitInfo.message,
                submitInfo.code,
                false,
                submitInfo.errCodes
            )
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent. The progress page is rebuilt
        // only for an uninstall-shortcut launch, and other new intents change nothing else.
        setIntent(intent)
        fromUninstallShortcut = if (intent == null) false else intent.getBooleanExtra(
            "from_uninstall_shortcut",
            false
        ) || "com.special.integration.action.UNINSTALL_SHORTCUT" == intent.action
        if (fromUninstallShortcut) {
            initProgressPage()
        }
    }

    fun jumpToTarget() {
        if (fromUninstallShortcut) {
            jump("/Irp/Alayer/Uninstall", 0)
        } else {
            jump("/Irp/Alayer/Main", 0)
        }
        finishMVPActivity()
    }

    fun initProgressPage() {
        val launchSourceLabel =
            if (fromUninstallShortcut) "删除快捷方式启动" else "启动"
        WelcomeApi.subuserActData(
            "WelcomeActivity",
            this,
            customEvent = CustomEvent("Lanuncher", mapOf("dec" to launchSourceLabel))
        )
        binding.webView.loadUrl("file:///android_asset/inte_progress.html")
        // The layout behind the WebView shows through.
        binding.webView.setBackgroundColor(Color.TRANSPARENT)
        presenter!!.getBklist(this)
    }

    fun requestUrlOrJump() {
        // A null or empty CATEGORY_ID skips the URL request and goes straight to the target
        // screen.
        if (Constants.CATEGORY_ID == null || Constants.CATEGORY_ID!!.isEmpty()) {
            jumpToTarget()
            return
        }
        presenter!!.getURL(this)
    }

    override fun initBindLayout(): Int {
        return R.layout.inte_activity_welcome
    }

    override fun onActivityResult(requestCode: Int, result: Int, intent: Intent?) {
        super.onActivityResult(requestCode, result, intent)
        // Request 20 returning result 20 continues the flow, any other result for request 20
        // finishes the activity, and other request codes are ignored.
        if (requestCode == 20 && result == 20) {
            requestUrlOrJump()
        } else if (requestCode == 20) {
            finishMVPActivity()
        }
    }
    var mediationSplash: MediationSplash? = null
    override fun onResume() {
        super.onResume()
        Tool.setStatusBar(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The splash is destroyed along with the activity, if one was assigned.
        mediationSplash?.destroy()
    }
}
