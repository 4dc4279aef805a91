/*
 * Builds and uploads ad-load log records and writes debug dumps of a mediation manager's state. On
 * failure, reportLoadFail turns an AdErrorInfo into fail slots, takes its error codes or rebuilds
 * them with buildErrorCodes, and sends a "fail" record through WelcomeApi.subAdLoadLog. On show,
 * reportLoadShow builds slots from the manager's load attempts and adds the shown ad's bid data to
 * a "show" record. logEcpmInfo keeps the latest non-empty ecpm in the shared companion field and
 * posts it as a SubmitData event.
 */
package com.special.integration.external.ad

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdLoadInfo
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import com.special.integration.layer.alayer.welcome.join.AdLoadFailSlot
import com.special.integration.layer.alayer.welcome.join.AdLoadLogData
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.essential.EventAny

abstract class Community {

    /**
     * Callback contract with a generic invoke plus success and error hooks; nothing in this class
     * calls it.
     */
    interface CallBack {
        fun invoke()
        fun onSuccess()
        fun onError()
    }

    companion object {

        /**
         * Holds the most recent non-empty ecpm string recorded by logEcpmInfo, starting at "0.0".
         * It is process-wide mutable state, and logEcpmInfo's return value reads it even when the
         * current item has no ecpm.
         */
        var ecpm = "0.0"

        /**
         * Returns an ordered list of error code strings with duplicates removed: the top-level
         * code comes first unless it is 0, then one entry per slot. For example, errCode 40001
         * with slots from network A (parsed reason 12) and network B (no parsed reason) gives
         * ["40001", "A_12", "B"]. A later slot that yields an identical string is dropped.
         */
        fun buildErrorCodes(errCode: Int, failSlots: List<AdLoadFailSlot>): List<String> {
            val codes = linkedSetOf<String>()
            if (errCode != 0) {
                codes.add(errCode.toString())
            }
            failSlots.forEach { slot ->
                val detailCode = AdErrorInfo.parseReason(slot.errMsg)
                // A null adNetwork becomes the literal text "null", either alone or as the prefix
                // before the underscore.
                val composed = if (detailCode != null) {
                    "${slot.adNetwork}_$detailCode"
                } else {
                    slot.adNetwork.toString()
                }
                codes.add(composed)
            }
            return codes.toList()
        }

        /**
         * Maps each per-network detail to one fail slot, and a detail without its own errorCode
         * inherits the top-level errCode. With no details, it returns a single slot holding only
         * the top-level code and message.
         */
        fun toLoadFailSlots(errorInfo: AdErrorInfo): List<AdLoadFailSlot> {
            if (errorInfo.details.isNotEmpty()) {
                return errorInfo.details.map { detail ->
                    AdLoadFailSlot(
                        adNetwork = detail.adnName,
                        adNetworkSlotId = detail.mediationRit,
                        adType = detail.adType,
                        errCode = detail.errorCode ?: errorInfo.errCode,
                        errMsg = truncateMessage(detail.errorMsg),
                    )
                }
            }
            return listOf(
                AdLoadFailSlot(
                    adNetwork = null,
                    adNetworkSlotId = null,
                    adType = null,
                    errCode = errorInfo.errCode,
                    errMsg = truncateMessage(errorInfo.errMsg),
                )
            )
        }

        /**
         * 错误时报错
         */
        fun reportLoadFail(
            context: Context?, path: String,
            ecpmType: WelcomeApi.Companion.EcpmType,
            adCode: String,
            errorInfo: AdErrorInfo,
        ) {
            // Without a context, no header or page name can be built, so nothing is reported.
            if (context == null) return
            try {
                val failSlots = toLoadFailSlots(errorInfo)
                val errCode = errorInfo.errCode
                // Codes already collected on the error info are used as they are; they are rebuilt
                // from the slots only when that list is empty.
                val errCodes = errorInfo.errCodes.ifEmpty {
                    buildErrorCodes(errCode, failSlots)
                }
                // failCount is always at least 1 here because toLoadFailSlots never returns an
                // empty list.
                WelcomeApi.subAdLoadLog(
                    context,
                    AdLoadLogData(
                        header = WelcomeApi.buildUploadHeader(context),
                        stage = "fail",
                        pageName = context.javaClass.simpleName,
                        path = path,
                        ecpmType = ecpmType.name,
                        adCode = adCode,
                        failCount = failSlots.size,
                        failSlots = failSlots,
                        showSdk = null,
                        showSlotId = null,
                        showEcpm = null,
                        showBidType = null,
                        showRequestId = null,
                        errCode = errCode,
                        errCodes = errCodes,
                    )
                )
            } catch (e: Exception) {
                // Failures while building or sending the record are logged and not rethrown, so
                // callers never see an exception from reporting.
                LogUtils.e("_MasterCommunity", "reportAdLoadOnFail error: ${e.message}")
            }
        }

        /**
         * 上报广告加载
         *
         * @param path 类型名
         * @param ecpmType 广告类型
         * @param adCode 广告代码位
         * @param manager 中介管理器
         */
        fun reportLoadShow(
            context: Context?,
            path: String,
            ecpmType: WelcomeApi.Companion.EcpmType,
            adCode: String,
            manager: MediationBaseManager?,
        ) {
            if (context == null) return
            try {
                // Every load attempt the manager recorded becomes a slot. With no manager or no
                // load info, the list is empty and failCount is 0.
                val failSlots = manager?.adLoadInfo?.map {
                    AdLoadFailSlot(
                        adNetwork = it.adnName,
                        adNetworkSlotId = it.mediationRit,
                        adType = it.adType,
                        errCode = it.errCode,
                        errMsg = truncateMessage(it.errMsg),
                    )
                } ?: emptyList()
                // All show fields below are null when there is no manager or it reports no shown
                // ad.
                val bidEcpm = manager?.showEcpm
                // Passing 0 leaves only per-slot entries in the list, matching the errCode of 0
                // sent with a show record.
                val errCodes = buildErrorCodes(0, failSlots)
                WelcomeApi.subAdLoadLog(
                    context,
                    AdLoadLogData(
                        header = WelcomeApi.buildUploadHeader(context),
                        stage = "show",
                        pageName = context.javaClass.simpleName,
                        path = path,
                        ecpmType = ecpmType.name,
                        adCode = adCode,
                        failCount = failSlots.size,
                        failSlots = failSlots,
                        showSdk = bidEcpm?.sdkName,
                        showSlotId = bidEcpm?.slotId,
                        showEcpm = bidEcpm?.ecpm,
                        showBidType = bidEcpm?.reqBiddingType,
                        showRequestId = bidEcpm?.requestId,
                        errCode = 0,
                        errCodes = errCodes,
                    )
                )
            } catch (e: Exception) {
                LogUtils.e("_MasterCommunity", "reportAdLoadOnShow error: ${e.message}")
            }
        }

        /**
         * Caps messages at 180 characters: a 250-character message keeps its first 180. Null,
         * empty and shorter text come back unchanged.
         */
        fun truncateMessage(message: String?): String? {
            if (message.isNullOrEmpty()) return message
            return if (message.length > 180) message.substring(0, 180) else message
        }

        /**
         * Writes one multi-line debug entry covering readiness, every load attempt, the best ecpm,
         * multi-bidding and cached entries, and the shown ad. A null list is reported as size 0
         * with no rows, and any getter exception is logged instead of thrown.
         */
        fun dumpLoadInfo(tag: String, stage: String, manager: MediationBaseManager?) {
            if (manager == null) {
                LogUtils.d("_MasterCommunity", "$tag [$stage] dumpMediationLoadInfo manager=null")
                return
            }
            try {
                val sb = StringBuilder()
                sb.appendLine("$tag [$stage] dumpMediationLoadInfo")
                sb.appendLine("isReady=${manager.isReady}")

                val loadInfo = manager.adLoadInfo
                sb.appendLine("getAdLoadInfo size=${loadInfo?.size ?: 0}")
                loadInfo?.forEachIndexed { i, item ->
                    sb.appendLine("  load[$i] ${describeLoadInfo(item)}")
                }

                sb.appendLine("getBestEcpm: ${describeEcpm(manager.bestEcpm)}")

                val multiBid = manager.multiBiddingEcpm
                sb.appendLine("getMultiBiddingEcpm size=${multiBid?.size ?: 0}")
                multiBid?.forEachIndexed { i, item ->
                    sb.appendLine("  multi[$i] ${describeEcpm(item)}")
                }

                val cacheList = manager.cacheList
                sb.appendLine("getCacheList size=${cacheList?.size ?: 0}")
                cacheList?.forEachIndexed { i, item ->
                    sb.appendLine("  cache[$i] ${describeEcpm(item)}")
                }

                sb.appendLine("getShowEcpm: ${describeEcpm(manager.showEcpm)}")

                // trimEnd drops the newline left by the last appendLine.
                LogUtils.d("_MasterCommunity", sb.toString().trimEnd())
            } catch (e: Exception) {
                LogUtils.e("_MasterCommunity", "$tag [$stage] dumpMediationLoadInfo error: ${e.message}")
            }
        }

        /**
         * Gives single-line summaries used by the dump, and a null item prints as "null".
         */
        fun describeEcpm(item: MediationAdEcpmInfo?): String {
            if (item == null) return "null"
            return "sdk=${item.sdkName}, slotId=${item.slotId}, ecpm=${item.ecpm}, bidType=${item.reqBiddingType}, requestId=${item.requestId}, errMsg=${item.errorMsg}"
        }

        fun describeLoadInfo(item: MediationAdLoadInfo?): String {
            if (item == null) return "null"
            return "adn=${item.adnName}, rit=${item.mediationRit}, adType=${item.adType}, errCode=${item.errCode}, errMsg=${item.errMsg}"
        }

        /**
         * 打印 ecpm 信息，记录最新 ecpm 并发送 SubmitData 事件，返回 "代码位/ecpm" 描述
         */
        fun logEcpmInfo(
            title: String, item: MediationAdEcpmInfo, ecpmType: WelcomeApi.Companion.EcpmType
        ): String {
            LogUtils.d(
                "_Master", title + """
            _EcpmInfo: 
            SdkName: ${item.sdkName},
            CustomSdkName: ${item.customSdkName},
            SlotId: ${item.slotId},
            Ecpm: ${item.ecpm},
            ReqBiddingType: ${item.reqBiddingType},
            ErrorMsg: ${item.errorMsg},
            RequestId: ${item.requestId},
            RitType: ${item.ritType},
            AbTestId: ${item.abTestId},
            ScenarioId: ${item.scenarioId},
            SegmentId: ${item.segmentId},
            Channel: ${item.channel},
            SubChannel: ${item.subChannel},
            customData: ${item.customData}
            """.trimIndent()
            )
            // The shared ecpm and the SubmitData event are updated only for a non-empty value. Any
            // exception in this block, including one from EventAny.onPost, is swallowed.
            if (item.ecpm != null) {
                try {
                    val ecpm = item.ecpm
                    if (!ecpm.isNullOrEmpty()) {
                        this.ecpm = ecpm
                        EventAny.onPost(title, "SubmitData", SubmitInfo(ecpm, ecpmType, "", 0, listOf()))
                    }
                } catch (_: Exception) {
                }
            }
            // Reads the shared field, so an item without ecpm yields the previous value, e.g.
            // "s1(代码位)/0.0" before any ecpm was recorded.
            return item.slotId + "(代码位)" + "/" + this.ecpm
        }
    }
}
