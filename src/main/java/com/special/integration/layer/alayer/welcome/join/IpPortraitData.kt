package com.special.integration.layer.alayer.welcome.join

/**
 * 黑名单检查返回的 IP 画像，switches 为 appDDIsSwitch_* 开关及其 _name
 */
data class IpPortraitData(
    val ip: String?,
    val city: String?,
    val risk: String?,
    val switches: Map<String, String>?,
)
