/*
 * Holds the customer-service page URL, built from InteAPI.BASE_URL plus a fixed path.
 */
package com.special.integration.layer.dlayer.feedback

import com.special.integration.essential.InteAPI

object CsUrlConfig {
    val customerUrl: String = "${InteAPI.BASE_URL}/customer/index.html"
}
