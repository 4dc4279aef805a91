package com.special.integration.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.special.integration.R

/**
 * inte_activity_main 的绑定
 */
class InteActivityMainBinding(override val root: View, val content: FrameLayout, val mark: TextView) : ViewBinding {
    companion object {
        @JvmStatic
        fun bind(root: View) = InteActivityMainBinding(root, root.findViewById(R.id.content), root.findViewById(R.id.mark))
    }
}
