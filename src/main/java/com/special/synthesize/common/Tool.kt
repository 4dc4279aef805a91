package com.special.synthesize.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object Tool {

    /**
     * 透明状态栏；isReversal 为 true 时状态栏图标为浅色，否则为深色
     */
    fun setStatusBar(activity: Activity, isReversal: Boolean) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                if (isReversal) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * 在 containerId 中隐藏 from、显示 to（未添加时以 tag 添加），返回 to
     */
    fun switchContent(activity: FragmentActivity, containerId: Int, from: Fragment?, to: Fragment, tag: String): Fragment =
        switchContent(activity.supportFragmentManager, containerId, from, to, tag)

    fun switchContent(manager: FragmentManager, containerId: Int, from: Fragment?, to: Fragment, tag: String): Fragment {
        val transaction = manager.beginTransaction()
        if (from != null && from !== to) transaction.hide(from)
        if (!to.isAdded) transaction.add(containerId, to, tag)
        transaction.show(to).commitAllowingStateLoss()
        return to
    }
}
