package com.special.integration.layer.alayer.welcome.join

/**
 * 用户行为事件：name 为事件名，params 为事件参数
 */
data class CustomEvent(val name: String, val params: Map<String, String>)
