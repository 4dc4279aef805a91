/*
 * Names the two sources an ad load error can come from.
 */
package com.special.integration.external.ad

/**
 * 错误来源
 */
enum class AdErrorSource {
    GROMORE,
    CSJ,
}
