/*
 * Stand-in for the ad SDK (not served here): what a loaded ad tells of its mediation.
 */
package com.bytedance.sdk.openadsdk.mediation.manager

class MediationBaseManager(
    val isReady: Boolean = false,
    val adLoadInfo: List<MediationAdLoadInfo>? = null,
    val bestEcpm: MediationAdEcpmInfo? = null,
    val multiBiddingEcpm: List<MediationAdEcpmInfo>? = null,
    val cacheList: List<MediationAdEcpmInfo>? = null,
    val showEcpm: MediationAdEcpmInfo? = null,
)
