package com.special.integration.layer.alayer.welcome.join

/**
 * 上报公共头：设备标识、包名、渠道和版本
 */
data class UploadHeader(
    val uuid: String,
    val pkgName: String,
    val channelId: String,
    val version: String,
)
