/*
 * Groups a user's identity, channel and ecpm details with optional IP risk data, and errCodes
 * defaults to an empty list.
 */
package com.special.integration.layer.alayer.welcome.join

data class UserData(
    val uuid: String,
    val pkgName: String,
    val channelId: String,

    val ecpm: String,
    val ecpmType: String,

    val errCode: Int,
    val ipRiskData: IpPortraitData?,

    val data: Data,
    val errCodes: List<String> = emptyList()
)
