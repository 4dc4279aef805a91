/*
 * Stand-in for the ad SDK (not served here): the ecpm of one bid or shown ad, as the
 * settings in stubs/mediation-settings.json give it.
 */
package com.bytedance.sdk.openadsdk.mediation.manager

class MediationAdEcpmInfo(
    val sdkName: String? = null,
    val customSdkName: String? = null,
    val slotId: String? = null,
    val ecpm: String? = null,
    val reqBiddingType: Int = 0,
    val errorMsg: String? = null,
    val requestId: String? = null,
    val ritType: String? = null,
    val abTestId: String? = null,
    val scenarioId: String? = null,
    val segmentId: String? = null,
    val channel: String? = null,
    val subChannel: String? = null,
    val customData: Map<String, String>? = null,
)
