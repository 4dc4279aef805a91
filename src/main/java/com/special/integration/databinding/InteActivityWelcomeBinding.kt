package com.special.integration.databinding

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.special.integration.R

/**
 * inte_activity_welcome 的绑定
 */
class InteActivityWelcomeBinding(override val root: View, val webView: WebView, val flContent: FrameLayout) : ViewBinding {
    companion object {
        @JvmStatic
        fun bind(root: View) = InteActivityWelcomeBinding(root, root.findViewById(R.id.webView), root.findViewById(R.id.flContent))
    }
}
