package com.special.integration.external.ad

/**
 * 匹配结果
 *
 * @property errorInfo 原始错误信息
 * @property matched 匹配到的错误项，未命中时为null
 * @property matchKey 命中时记录的匹配键
 * @property matchFrom 命中来源标记
 */
data class AdErrorMatchResult(
    val errorInfo: AdErrorInfo,
    val matched: AdErrorCodeEntry?,
    val matchKey: String?,
    val matchFrom: String,
) {
    /** 匹配命中时的应用侧动作，未命中返回 UNKNOWN */
    val appAction: AdErrorAction
        get() = matched?.appAction ?: AdErrorAction.UNKNOWN
}
