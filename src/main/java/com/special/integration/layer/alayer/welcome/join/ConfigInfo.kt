package com.special.integration.layer.alayer.welcome.join

import com.special.synthesize.layer.blayer.assist.BaseInfo

/**
 * 开关接口和上报接口的返回。开关接口只带 encryptedData，解密后同样是 ConfigInfo，
 * 带 adSwitch、need3rdConfig 和 remark；上报接口带 subSwitchOff
 */
data class ConfigInfo(
    val encryptedData: String? = null,
    val adSwitch: String? = null,
    val need3rdConfig: String? = null,
    val remark: String? = null,
    val subSwitchOff: String? = null,
) : BaseInfo()
