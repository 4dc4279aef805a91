/*
 * Builds the encrypted identity string that the bridge returns for getEncryptedData: package name,
 * channel id, version name and the stored UUID go into one JSON object, whose text is passed to
 * Jiamhel.encrypt.
 */
package com.special.integration.layer.dlayer.feedback

import android.content.Context

import com.blankj.utilcode.util.AppUtils
import com.special.integration.layer.alayer.welcome.join.Jiamhel
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.common.ReadAndWrite

import org.json.JSONObject

internal object CsApiCrypto {
    fun buildEncryptedPayload(context: Context): String {
        // A missing stored UUID becomes an empty string, so the oaid key is always present.
        val unifiedId = ReadAndWrite.read(context, "Data", "UUID") ?: ""
        val payload = JSONObject().apply {
            put("pkgName", AppUtils.getAppPackageName())
            put("channelId", WelcomeApi.getChannelId())
            put("version", AppUtils.getAppVersionName())
            put("oaid", unifiedId)
        }
        return Jiamhel.encrypt(payload.toString())
    }
}
