package com.special.integration.external.ad

/**
 * 错误码对应的应用侧动作建议
 */
enum class AdErrorAction {
    /** 检查网络后重试 */
    CHECK_NETWORK_RETRY,
    /** 立即重试 */
    RETRY_IMMEDIATE,
    /** 延迟重试 */
    RETRY_DELAYED,
    /** 次日再试 */
    RETRY_NEXT_DAY,
    /** 不重试 */
    NO_RETRY,
    /** 检查广告配置 */
    CHECK_CONFIG,
    /** 检查 SDK 初始化 */
    CHECK_INIT,
    /** 重新创建广告对象 */
    RECREATE_AD_OBJECT,
    /** 升级 SDK */
    UPGRADE_SDK,
    /** 过滤海外流量 */
    FILTER_OVERSEAS,
    /** 仅上报 */
    REPORT_ONLY,
    /** 未匹配 */
    UNKNOWN,
}
