package com.special.synthesize.custom.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView

/**
 * 可在父布局内拖动的悬浮按钮；没有拖动的点按仍触发点击
 */
class DragFloatActionView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) dragging = true
                if (dragging) {
                    val parent = parent as? View ?: return true
                    translationX = (translationX + dx).coerceIn(-left.toFloat(), (parent.width - right).toFloat())
                    translationY = (translationY + dy).coerceIn(-top.toFloat(), (parent.height - bottom).toFloat())
                    downX = event.rawX
                    downY = event.rawY
                }
            }
            // 拖动后抬起不算点击：按取消交给父类，清掉按下状态
            MotionEvent.ACTION_UP -> if (dragging) event.action = MotionEvent.ACTION_CANCEL
        }
        return super.onTouchEvent(event)
    }
}
