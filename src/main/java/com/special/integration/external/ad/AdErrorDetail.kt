package com.special.integration.external.ad

import com.google.gson.annotations.SerializedName

/**
 * 广告错误详情
 *
 * 对应 errMsg 中 adn-detail JSON 数组的单个元素，
 * 包含具体的 error_code / error_msg 等，以及从 error_msg 中提取的 reason.
 */
data class AdErrorDetail(
    @SerializedName("adn_name")
    val adnName: String? = null,
    @SerializedName("mediation_rit")
    val mediationRit: String? = null,
    @SerializedName("ad_type")
    val adType: String? = null,
    @SerializedName("error_code")
    val errorCode: Int? = null,
    @SerializedName("error_msg")
    val errorMsg: String? = null,
    /** 从 error_msg 中提取的 reason code */
    val reason: Int? = null
)
