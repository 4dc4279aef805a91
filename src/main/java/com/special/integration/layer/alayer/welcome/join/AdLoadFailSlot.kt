package com.special.integration.layer.alayer.welcome.join

import com.google.gson.annotations.SerializedName

/**
 * adn, rit and adType are private, so only serialization reads them.
 */
data class AdLoadFailSlot(
    @SerializedName("adn") private val adn: String?,
    @SerializedName("rit") private val rit: String?,
    @SerializedName("ad_type")  private val adType: String?,
    @SerializedName("err_code") val errCode: Int,
    @SerializedName("err_msg") val errMsg: String?
)
