package com.special.integration.layer.alayer.main.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.special.integration.R
import com.special.synthesize.common.Tool

/**
 * 主页内容：首页和"我的"两个 tab，点底部按钮隐藏/显示切换
 */
class MainFragment : Fragment(R.layout.inte_fragment_main) {
    private var current: Fragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val home = HomeFragment()
        val me = MeFragment()
        view.findViewById<View>(R.id.tabHome).setOnClickListener { switchTab(home) }
        view.findViewById<View>(R.id.tabMe).setOnClickListener { switchTab(me) }
        switchTab(home)
    }

    private fun switchTab(to: Fragment) {
        current = Tool.switchContent(childFragmentManager, R.id.tabContent, current, to, to.javaClass.simpleName)
    }
}

class HomeFragment : Fragment(R.layout.inte_fragment_home)

class MeFragment : Fragment(R.layout.inte_fragment_me)
