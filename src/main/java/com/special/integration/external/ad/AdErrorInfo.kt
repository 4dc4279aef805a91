/*
 * Parses a raw ad error into a structured AdErrorInfo whose detail list drives matching in
 * AdErrorHandler. parse attempts JSON only when the trimmed errMsg starts with "[". It reads each
 * object element into an AdErrorDetail through Gson's tree API and takes a numeric reason from
 * each error_msg with parseReason. A blank, non-array, empty or unparsable message falls back to
 * an info with no details and isParsed false. errCodes, firstErrorCode and firstReason are
 * recomputed from errCode and details on every access.
 */
package com.special.integration.external.ad

import com.google.gson.Gson
import com.google.gson.JsonArray
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 解析后的广告错误信息
 *
 * 持有解析后的完整上下文，供匹配策略直接查字段。
 */
data class AdErrorInfo(
    /** 顶层 errCode */
    val errCode: Int,
    /** 原始 errMsg 字符串 */
    val errMsg: String,
    /** 解析后的 adn-detail 列表（CSJ 细粒度错误） */
    val details: List<AdErrorDetail> = emptyList(),
    /** 是否识别到 adn-detail */
    val isParsed: Boolean = false
) {

    /** 顶层 errCode 与各 detail 的 errorCode（含 reason 时为组合键），去重 */
    val errCodes: List<String>
        get() = buildList {
            // The top-level code always comes first, and distinct keeps the first occurrence:
            // errCode 40000 with a single detail of code 40000 and no reason yields just
            // ["40000"].
            add(errCode.toString())
            details.forEach { d ->
                d.errorCode?.let { code ->
                    val key = if (d.reason != null) "${code}_${d.reason}" else code.toString()
                    add(key)
                }
            }
        }.distinct()

    /**
     * Reads only the first detail, so it is null when details is empty or when that detail lacks
     * error_code, even if later details have one.
     */
    val firstErrorCode: Int?
        get() = details.firstOrNull()?.errorCode

    val firstReason: Int?
        get() = details.firstOrNull()?.reason

    /**
     * The compiled pattern and the Gson instance are created once and shared by every parse and
     * parseReason call.
     */
    companion object {
        /** 用于从 error_msg 中提取 reason */
        private val REASON_PATTERN = Pattern.compile("reason\\s*:\\s*(-?\\d+)", Pattern.CASE_INSENSITIVE)

        /** 单例 Gson */
        private val gson = Gson()

        /**
         * 从 errCode + errMsg 解析出结构化的错误信息
         *
         * 解析策略：
         *   1. errMsg 以 "[" 开头时尝试按 adn-detail JSON 数组解析
         *   2. 再从每个 detail 的 error_msg 中提取 reason
         *
         * @param errCode   错误码
         * @param errMsg    错误信息
         */
        @JvmStatic
        fun parse(errCode: Int, errMsg: String): AdErrorInfo {
            // A blank message returns early and keeps the original errMsg untouched.
            if (errMsg.isBlank()) {
                return AdErrorInfo(errCode, errMsg)
            }
            val trimmed = errMsg.trim()
            // Only a leading "[" after trimming triggers JSON parsing; a JSON object or plain text
            // is kept only as errMsg.
            if (!trimmed.startsWith("[")) {
                return AdErrorInfo(errCode, errMsg)
            }

            return try {
                val array = gson.fromJson(trimmed, JsonArray::class.java)
                // A null result and "[]" both fall back to the plain info with no details.
                if (array == null || array.size() == 0) {
                    AdErrorInfo(errCode, errMsg)
                } else {
                    val details = mutableListOf<AdErrorDetail>()
                    for (element in array) {
                        // Non-object elements such as numbers or strings are skipped, so an array
                        // holding only such elements ends with empty details and isParsed false.
                        if (!element.isJsonObject) continue
                        val obj = element.asJsonObject
                        // JSON null 字段按缺失处理
                        val errorMsg = obj.get("error_msg")?.takeIf { !it.isJsonNull }?.asString
                        val adnName = obj.get("adn_name")?.takeIf { !it.isJsonNull }?.asString
                        val mediationRit = obj.get("mediation_rit")?.takeIf { !it.isJsonNull }?.asString
                        val adType = obj.get("ad_type")?.takeIf { !it.isJsonNull }?.asString
                        // asInt throws when error_code is not numeric; the catch below then
                        // returns the plain info and drops any details already read.
                        val errorCode = obj.get("error_code")?.takeIf { !it.isJsonNull }?.asInt
                        val detail = AdErrorDetail(
                            adnName = adnName,
                            mediationRit = mediationRit,
                            adType = adType,
                            errorCode = errorCode,
                            errorMsg = errorMsg,
                            reason = parseReason(errorMsg)
                        )
                        details.add(detail)
                    }
                    // isParsed means at least one object element was read, not merely that the
                    // JSON was valid.
                    AdErrorInfo(
                        errCode = errCode,
                        errMsg = errMsg,
                        details = details,
                        isParsed = details.isNotEmpty()
                    )
                }
            } catch (e: Exception) {
                // JSON 解析失败，降级为纯字符串 message
                AdErrorInfo(errCode, errMsg)
            }
        }

        /**
         * 从错误字符串中解析 reason
         *
         * 示例：`请求没有填充，reason: 40102`  → 40102
         */
        @JvmStatic
        fun parseReason(errorMsg: String?): Int? {
            // Null or blank input returns null without running the regex.
            if (errorMsg.isNullOrBlank()) return null
            val matcher: Matcher = REASON_PATTERN.matcher(errorMsg)
            // find takes the first match anywhere in the text, ignoring case and allowing spaces
            // around the colon and a leading minus: "Reason : -3" gives -3, while a number too
            // large for Int gives null through toIntOrNull.
            if (matcher.find()) {
                return matcher.group(1)?.toIntOrNull()
            }
            return null
        }
    }
}
