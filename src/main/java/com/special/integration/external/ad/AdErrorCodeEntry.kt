package com.special.integration.external.ad

/**
 * 广告错误码模型与处理链路
 *
 * 错误码来源：穿山甲(CSJ/GroMore)错误码
 *
 * 错误码匹配机制：
 *   1. 解析 errCode + errMsg，提取 adn-detail 并回填 AdErrorInfo
 *   2. 针对 AdErrorInfo 实现具体匹配策略，输出唯一错误码 entry
 *   3. AdErrorAction 透出决策建议，供业务侧接管
 */

/**
 * 单个错误码条目定义
 */
data class AdErrorCodeEntry(
    /** 错误码 errCode */
    val code: String,
    /** 所属渠道 */
    val source: AdErrorSource,
    /** 错误描述 */
    val description: String,
    /** 建议/说明 */
    val suggestion: String,
    /** 应用链路建议 */
    val appAction: AdErrorAction
)
