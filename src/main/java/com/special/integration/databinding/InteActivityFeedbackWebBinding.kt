package com.special.integration.databinding

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.special.integration.R

/**
 * inte_activity_feedback_web 的绑定
 */
class InteActivityFeedbackWebBinding(
    override val root: View,
    val webView: WebView,
    val errorPanel: View,
    val errorMessage: TextView,
    val btnRetry: View,
    val btnBack: View,
) : ViewBinding {
    companion object {
        @JvmStatic
        fun bind(root: View) = InteActivityFeedbackWebBinding(
            root,
            root.findViewById(R.id.webView),
            root.findViewById(R.id.errorPanel),
            root.findViewById(R.id.errorMessage),
            root.findViewById(R.id.btnRetry),
            root.findViewById(R.id.btnBack),
        )
    }
}
