/*
 * Hosts the main screen, swapping fragments into R.id.content and routing ad-related events.
 * initView shows Constants.mark, reports a page_view event, posts a Content event carrying
 * FRAGMENT_MAIN, and registers fragment lifecycle callbacks. Those callbacks add a draggable
 * customer-service button over MainFragment's "me" sub-tab. onEvent dispatches events on the
 * "/Irp/Alayer/Main" path: Content swaps fragments, SubmitData forwards to the presenter, and
 * EXCESSIVE, AD and AD_REWARD gate ads on the stored TTAd flag. Back exits only on a second press
 * within two seconds.
 */
package com.special.integration.layer.alayer.main

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.LogUtils
import com.special.integration.R
import com.special.integration.databinding.InteActivityMainBinding
import com.special.integration.essential.Constants
import com.special.integration.essential.InteRouterPath
import com.special.integration.external.ad.ADInfo
import com.special.integration.external.ad.ADUtils
import com.special.integration.external.ad.SubmitInfo
import com.special.integration.layer.alayer.main.assist.MainContract
import com.special.integration.layer.alayer.main.assist.MainPresenter
import com.special.integration.layer.alayer.welcome.join.CustomEvent
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.common.Permission
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.Tool
import com.special.synthesize.custom.view.DragFloatActionView
import com.special.synthesize.custom.view.Hint
import com.special.synthesize.essential.EventAny
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.MVPActivity
import com.umeng.analytics.MobclickAgent

/**
 * 主页(切换fragment)
 */
class MainActivity<M : MainContract.Model, V : MainContract.View, P : MainContract.Presenter<M, V, I>, B : InteActivityMainBinding, I : BaseInfo>: MVPActivity<M, V, P, B, I>(), MainContract.View {
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    var exitTime: Long = 0
    /**
     * Fragment currently shown in R.id.content; passed to Tool.switchContent as the outgoing
     * fragment and replaced with its return value.
     */
    var tagFragment: Fragment? = null
    /**
     * Per-instance guard, so the AD branch checks need3rdConfig at most once for this activity.
     */
    var ADneed3rdConfig = true

    override fun initPresenter(): P {
        return MainPresenter<M, V, I>(context) as P
    }

    override fun initBindLayout(): Int {
        return R.layout.inte_activity_main
    }

    override fun initView() {
        if (Constants.mark != null && Constants.mark!!.isNotEmpty()) {
            val mark: TextView? = bindingBaseView.root.findViewById(R.id.mark)
            if (mark != null) mark.text = Constants.mark
        }
        val activity = ADUtils.getActivity()
        // The page_view event is reported only when ADUtils.getActivity() returns non-null.
        activity?.also { WelcomeApi.subuserActData(activity.javaClass.simpleName, activity, null, null, CustomEvent("page_view", mapOf(Pair("dec", "进入主页")))) }
        // Uses the same path and event name that onEvent's Content branch handles, with the main
        // fragment's route as data.
        EventAny.onPost("/Irp/Alayer/Main", "Content", InteRouterPath.FRAGMENT_MAIN)
        // 监听 fragment 的恢复，为"我的"页覆盖一层联系客服悬浮按钮
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // The callback was registered with recursive = true, so it also fires for child
            // fragments such as MainFragment's tabs. Hidden fragments are skipped.
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (isMeTab(f) && !f.isHidden) {
                    ensureMeOverlay(f)
                }
            }
        }, true)
    }

    /** 判断是否是 MainFragment 的"我的"子 tab（命中 Constants.SERVICE_FRAGMENTS 列表 + 父 tag 是 FRAGMENT_MAIN） */
    private fun isMeTab(f: Fragment): Boolean {
        val parentTag = f.parentFragment?.tag
        // For example, a top-level fragment has no parent, so parentTag is null and the result is
        // false. A child of the fragment tagged FRAGMENT_MAIN whose class simple name is listed in
        // SERVICE_FRAGMENTS yields true.
        if (parentTag != InteRouterPath.FRAGMENT_MAIN) return false
        if (Constants.SERVICE_FRAGMENTS.isEmpty()) return false
        return f.javaClass.simpleName in Constants.SERVICE_FRAGMENTS
    }

    /** 在 fragment 根 view 之上挂一层 overlay 容器，并在其中加一个"联系客服"悬浮按钮 */
    private fun ensureMeOverlay(f: Fragment) {
        val v = f.view as? ViewGroup ?: return
        // onFragmentResumed fires on every resume, so the tagged overlay is looked up first to
        // avoid stacking duplicate buttons.
        if (v.findViewWithTag<View>(TAG_OVERLAY) != null) return
        val density = f.resources.displayMetrics.density
        val ctx = f.requireContext()
        // The full-size overlay is added last to the fragment's root, so it draws above that
        // fragment's content.
        val overlay = FrameLayout(ctx).apply {
            tag = TAG_OVERLAY
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val fab = DragFloatActionView(f.requireContext(), null).apply {
            // For example, at density 2.0 the button is 152 px square with 4 px padding and a 300
            // px bottom margin, anchored to the bottom-end corner.
            val sizePx = (76 * density).toInt()
            val paddingPx = (2 * density).toInt()
            layoutParams = FrameLayout.LayoutParams(sizePx, sizePx).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                bottomMargin = (150 * density).toInt()
            }
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            setBackgroundColor(Color.TRANSPARENT)
            // 轻微投影
            elevation = 10f * density
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.inte_ic_customer_service)
            setOnClickListener {
                val postcard = ARouter.getInstance().build("/Irp/RDLAYER/FeedBack")
                    .withString("title", "联系客服").withString("isHome", "true")
                // Opens the FeedBack route through the activity's jump, with title and isHome
                // extras.
                this@MainActivity.jump(postcard, 0)
            }
        }
        overlay.addView(fab)
        // The overlay belongs to this fragment view; a recreated view has no tagged child, so the
        // next resume adds a new overlay.
        v.addView(overlay)
    }

    override fun <T> onEvent(info: EventAny<T>?) {
        if (info!!.path == "/Irp/Alayer/Main") {
            when (info.event) {
                "Content" -> {
                    // The route path is used both to build the fragment and as its tag in
                    // switchContent.
                    val content = info.data as String
                    @Suppress("DEPRECATION")
                    tagFragment = Tool.switchContent(this, R.id.content, tagFragment, ARouter.getInstance().build(content).navigation() as Fragment, content)
                    tagFragment?.also { fragment ->
                        val activity = ADUtils.getActivity()
                        activity?.also { WelcomeApi.subuserActData(fragment.javaClass.simpleName, activity, null, null, CustomEvent("page_view", mapOf(Pair("dec", "加载并显示页面内容")))) }
                    }
                }
                "SubmitData" -> {
                    Log.i("_Master", "MainFragment_SubmitData")
                    with(info.data as SubmitInfo) { (presenter as MainPresenter<M, V, I>).submitData(this@MainActivity, ecpm, ecpmType, message, code, errCodes) }
                }
                //广告关联事件
                "EXCESSIVE" -> if ("1" == ReadAndWrite.read(this, "Data", "TTAd")) jump("/Irp/Alayer/Excessive", 0)
                //广告展示
                "AD" -> {
                    Log.i("_Master", "MainFragment_AD")
                    val ad = ReadAndWrite.read(this, "Data", "TTAd")
                    // && binds tighter than ||. So "1" always shows the ad, "3" shows it only
                    // while ADOnce is true, and "0" or null never shows it.
                    if ("1" == ad || ad == "3" && ADOnce) {
                        val adInfo = info.data as ADInfo
                        ADUtils.showAD(adInfo.activity, adInfo.view, adInfo.pageName)
                    }
                    //广告展示的需要广告配信，同时只调用一次
                    if ("1" == ad && ADneed3rdConfig) {
                        ADneed3rdConfig = false
                        val need3rdConfig = ReadAndWrite.read(this, "Data", "need3rdConfig")
                        LogUtils.d("need3rdConfig: $need3rdConfig")
                        if (need3rdConfig == "1") {
                            ReadAndWrite.write(this, "Data", "need3rdConfig", "0")
                            (presenter as MainPresenter<M, V, I>).getData(this)
                        }
                    }
                }
                //激励广告展示
                "AD_REWARD" -> {
                    Log.i("_Master", "MainFragment_AD_REWARD")
                    val ad = ReadAndWrite.read(this, "Data", "TTAd")
                    // Unlike the AD branch, "3" shows a reward ad regardless of ADOnce.
                    if ("1" == ad || ad == "3") {
                        val adInfo = info.data as ADInfo
                        ADUtils.showADReward(adInfo.activity, adInfo.pageName)
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    // For example, if the hint appeared at time t, a press at t+1500 ms exits,
                    // while a press at t+2500 ms shows the hint again and resets exitTime.
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        Hint.onToast(this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        exitTime = System.currentTimeMillis()
                    } else {
                        MobclickAgent.onKillProcess(this)
                        finishMVPActivity()
                    }
                    return true
                }
                // Back events other than ACTION_DOWN fall through to the default handling.
                super.onKeyDown(keyCode, event)
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are also forwarded to the Permission singleton, which receives this activity
        // along with them.
        Permission.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        Tool.setStatusBar(this, false)
    }

    companion object {
        /**
         * Shared by every MainActivity instance; gates TTAd "3" ads in the AD branch.
         */
        var ADOnce = true
        /**
         * Tag that marks the overlay, so ensureMeOverlay can detect one it already added.
         */
        private const val TAG_OVERLAY = "main_activity_me_overlay"
    }
}
