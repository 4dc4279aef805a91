/*
 * Stand-in for the ad SDK (not served here): the load result of one ad network's slot in the
 * waterfall, as the settings in stubs/mediation-settings.json give it.
 */
package com.bytedance.sdk.openadsdk.mediation.manager

class MediationAdLoadInfo(
    val adnName: String? = null,
    val mediationRit: String? = null,
    val adType: String? = null,
    val errCode: Int = 0,
    val errMsg: String? = null,
)
