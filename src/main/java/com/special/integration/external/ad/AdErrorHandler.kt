/*
 * Turns a raw ad SDK error (errCode plus errMsg) into one matched error-code entry and routes it
 * by its suggested action. handle calls parseAndMatch, where AdErrorInfo.parse builds the
 * structured info and match looks it up in AdErrorCodes in a fixed priority order. handle then
 * logs the outcome, dispatches on the result's appAction and returns only the parsed AdErrorInfo.
 * The object keeps no mutable state; the log tag is its only shared value.
 */
package com.special.integration.external.ad

import com.blankj.utilcode.util.LogUtils

object AdErrorHandler {

    private const val TAG = "_Master"

    /**
     * 一站式处理：解析 + 匹配 + 分发
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     * @return 完整的结构化错误信息
     */
    @JvmStatic
    fun handle(errCode: Int, errMsg: String): AdErrorInfo {
        // The message is parsed and matched once, and that single result feeds logging, dispatch
        // and the returned info.
        val result = parseAndMatch(errCode, errMsg)
        logResult(result)
        // Dispatch runs after logging, so the log line is already written even if an action
        // handler throws.
        dispatch(result)
        return result.errorInfo
    }

    /**
     * 解析错误信息并匹配错误码
     *
     * 匹配优先级：
     * 1) adn-detail 中的 error_code + reason 组合（CSJ 细粒度，最精准）
     * 2) adn-detail 中的 error_code 单独匹配
     * 3) errCode 直接查表（GroMore / 顶层错误码兜底）
     */
    @JvmStatic
    fun match(info: AdErrorInfo): AdErrorMatchResult {
        // === 优先级 1: CSJ error_code + reason 组合 ===
        for (detail in info.details) {
            // Details that lack either error_code or reason are skipped in this pass, but the
            // error_code-only pass below sees them again.
            val code = detail.errorCode ?: continue
            val reason = detail.reason ?: continue
            // For example, error_code 20001 with reason 40102 gives the key "20001_40102", the
            // same form that AdErrorInfo.errCodes builds.
            val combinedCode = "${code}_$reason"
            val entry = AdErrorCodes.find(combinedCode, AdErrorSource.CSJ)
            // The first detail in list order whose combined key is found wins, even if a later
            // detail would also match.
            if (entry != null) {
                return AdErrorMatchResult(info, entry, combinedCode, "adn detail error_code+reason")
            }
        }

        // === 优先级 2: CSJ error_code 单独匹配 ===
        for (detail in info.details) {
            // The whole list is checked for a combined match before any code-only lookup, so a
            // combined match in a later detail still beats a code-only match in an earlier one.
            val code = detail.errorCode ?: continue
            val entry = AdErrorCodes.find(code.toString(), AdErrorSource.CSJ)
            if (entry != null) {
                return AdErrorMatchResult(info, entry, code.toString(), "adn detail error_code")
            }
        }

        // === 优先级 3: errCode 直接查表（GroMore / 兜底） ===
        val rawKey = info.errCode.toString()
        // The top-level errCode is tried against the GROMORE source first and only then against
        // CSJ, so a key found in both resolves to the GroMore entry.
        val gromoreEntry = AdErrorCodes.find(rawKey, AdErrorSource.GROMORE)
        if (gromoreEntry != null) {
            return AdErrorMatchResult(info, gromoreEntry, rawKey, "raw errCode (GroMore)")
        }
        val csjEntry = AdErrorCodes.find(rawKey, AdErrorSource.CSJ)
        if (csjEntry != null) {
            return AdErrorMatchResult(info, csjEntry, rawKey, "raw errCode (CSJ)")
        }

        // === 未匹配到，返回 unmatched ===
        return AdErrorMatchResult(info, null, rawKey, "unmatched")
    }

    /**
     * 一站式：从 errCode + errMsg 直接获取匹配结果
     */
    @JvmStatic
    fun parseAndMatch(errCode: Int, errMsg: String): AdErrorMatchResult {
        // Unlike handle, this neither logs nor dispatches, so a caller can inspect a match without
        // running any action handler.
        val info = AdErrorInfo.parse(errCode, errMsg)
        return match(info)
    }

    // ================================================================
    //  内部实现
    // ================================================================

    private fun dispatch(result: AdErrorMatchResult) {
        // Each action value routes to its own handler, which receives the full result, including
        // matchKey and matchFrom.
        when (result.appAction) {
            AdErrorAction.CHECK_NETWORK_RETRY -> onCheckNetworkRetry(result)
            AdErrorAction.RETRY_IMMEDIATE -> onRetryImmediate(result)
            AdErrorAction.RETRY_DELAYED -> onRetryDelayed(result)
            AdErrorAction.RETRY_NEXT_DAY -> onRetryNextDay(result)
            AdErrorAction.NO_RETRY -> onNoRetry(result)
            AdErrorAction.CHECK_CONFIG -> onCheckConfig(result)
            AdErrorAction.CHECK_INIT -> onCheckInit(result)
            AdErrorAction.RECREATE_AD_OBJECT -> onRecreateAdObject(result)
            AdErrorAction.UPGRADE_SDK -> onUpgradeSdk(result)
            AdErrorAction.FILTER_OVERSEAS -> onFilterOverseas(result)
            AdErrorAction.REPORT_ONLY -> onReportOnly(result)
            AdErrorAction.UNKNOWN -> onUnknown(result)
        }
    }

    /**
     * Logs at debug level under TAG. desc prints as null when no entry was matched, as in the
     * unmatched case.
     */
    private fun logResult(result: AdErrorMatchResult) {
        val info = result.errorInfo
        val entry = result.matched
        LogUtils.d(
            TAG,
            "AdErrorHandler: errCode=${info.errCode}" +
            ", isParsed=${info.isParsed}" +
            ", firstErrorCode=${info.firstErrorCode}" +
            ", firstReason=${info.firstReason}" +
            ", matchKey=${result.matchKey}" +
            ", from=${result.matchFrom}" +
            ", action=${result.appAction}" +
            ", desc=${entry?.description}"
        )
    }

    // ---------- 各动作处理入口（当前为空实现） ----------

    private fun onCheckNetworkRetry(result: AdErrorMatchResult) {
    }

    private fun onRetryImmediate(result: AdErrorMatchResult) {
    }

    private fun onRetryDelayed(result: AdErrorMatchResult) {
    }

    private fun onRetryNextDay(result: AdErrorMatchResult) {
    }

    private fun onNoRetry(result: AdErrorMatchResult) {
    }

    private fun onCheckConfig(result: AdErrorMatchResult) {
    }

    private fun onCheckInit(result: AdErrorMatchResult) {
    }

    private fun onRecreateAdObject(result: AdErrorMatchResult) {
    }

    private fun onUpgradeSdk(result: AdErrorMatchResult) {
    }

    private fun onFilterOverseas(result: AdErrorMatchResult) {
    }

    private fun onReportOnly(result: AdErrorMatchResult) {
    }

    private fun onUnknown(result: AdErrorMatchResult) {
    }

}
