package com.special.integration.layer.alayer.welcome.join

/**
 * 上报的说明
 */
data class Data(val description: String)
