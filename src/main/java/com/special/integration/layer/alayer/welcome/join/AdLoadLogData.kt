/*
 * Holds one ad-load log record shaped for Gson: every field is private and has a @SerializedName
 * key, so its values leave the object only through serialization. It nests an UploadHeader and a
 * list of AdLoadFailSlot entries. The show_* fields are nullable, while the failure fields are
 * required.
 */
package com.special.integration.layer.alayer.welcome.join

import com.google.gson.annotations.SerializedName

/**
 * failCount is stored beside failSlots and is not computed from that list's size. timestamp
 * defaults to the epoch milliseconds at construction unless a value is passed in.
 */
data class AdLoadLogData(
    @SerializedName("aheader") private val header: UploadHeader,

    /**
     * 日志输入阶段
     */
    @SerializedName("stage") private val stage: String,

    /**
     * 页面名称
     */
    @SerializedName("page_name") private val pageName: String,

    @SerializedName("path") private val path: String,

    /**
     * ECPM 类型
     */
    @SerializedName("ecpm_type") private val ecpmType: String,

    /**
     * 广告位ID
     */
    @SerializedName("ad_code") private val adCode: String,

    @SerializedName("fail_count") private val failCount: Int,

    /**
     * 失败广告源列表
     */
    @SerializedName("fail_slots") private val failSlots: List<AdLoadFailSlot>,

    /**
     * 展示广告SDK的标识
     */
    @SerializedName("show_sdk") private val showSdk: String?,

    /**
     * 展示广告平台的广告位ID。
     */
    @SerializedName("show_slot_id") private val showSlotId: String?,

    /**
     * 展示广告的ECPM
     */
    @SerializedName("show_ecpm") private val showEcpm: String?,

    /**
     * 竞价类型
     */
    @SerializedName("show_bid_type") private val showBidType: Int?,

    /**
     * 展示平台的请求ID标识
     */
    @SerializedName("show_request_id") private val showRequestId: String?,

    /**
     * 错误代码
     */
    @SerializedName("err_code") private val errCode: Int,

    /**
     * 错误代码更详细的列表
     */
    @SerializedName("err_codes") private val errCodes: List<String>,

    /**
     * 日志的时间戳
     */
    @SerializedName("timestamp") private val timestamp: Long = System.currentTimeMillis()
)
