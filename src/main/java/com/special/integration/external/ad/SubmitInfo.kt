/*
 * Event payload of ecpm, ad type, message, code and error codes for SubmitData.
 */
package com.special.integration.external.ad

import com.special.integration.layer.alayer.welcome.join.WelcomeApi

class SubmitInfo(
    val ecpm: String,
    val ecpmType: WelcomeApi.Companion.EcpmType,
    val message: String,
    val code: Int,
    val errCodes: List<String>,
)
