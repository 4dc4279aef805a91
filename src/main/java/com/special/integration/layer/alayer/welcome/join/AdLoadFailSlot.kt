package com.special.integration.layer.alayer.welcome.join

import com.google.gson.annotations.SerializedName

/**
 * adNetwork is read by Community.buildErrorCodes; adNetworkSlotId and adType are private, so only
 * serialization reads them.
 */
data class AdLoadFailSlot(
    @SerializedName("adn") val adNetwork: String?,
    @SerializedName("rit") private val adNetworkSlotId: String?,
    @SerializedName("ad_type")  private val adType: String?,
    @SerializedName("err_code") val errCode: Int,
    @SerializedName("err_msg") val errMsg: String?
)
