/*
 * Gathers app, device and ad-setting values into one JSON string for the customer-service page,
 * and also provides the dial, copy and ad-switch actions the bridge calls. It shares the "Data"
 * store with saveAdSwitch: the TTAd and personalAdSwitch keys it writes are the ones getDeviceInfo
 * reads back, so a page toggle shows up in the next device-info call.
 */
package com.special.integration.layer.dlayer.feedback

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.common.ReadAndWrite

import org.json.JSONObject

object CsDeviceInfo {

    fun getDeviceInfo(context: Context): String {
        val oaid = ReadAndWrite.read(context, "Data", "UUID") ?: ""
        var aid = ReadAndWrite.read(context, "Data", "AAndroidID") ?: ""
        // On the first call with no stored id, the Android ID is saved with an "adid_" prefix, so
        // later calls read back the same stable value.
        if (aid.isEmpty()) {
            val android_id = DeviceUtils.getAndroidID()
            ReadAndWrite.write(context, "Data", "AAndroidID", "adid_$android_id")
            aid = "adid_$android_id"
        }

        val adFlagStr = ReadAndWrite.read(context, "Data", "TTAd") ?: ""
        // Any value except "0", including a missing one, counts as enabled.
        val allAdSwitch = adFlagStr != "0"

        // A null read is not equal to "0", so a missing personalAdSwitch also means enabled.
        val personalAdSwitch = ReadAndWrite.read(context, "Data", "personalAdSwitch") != "0"

        val statusBarHeight: Int = run {
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // Uses the platform's status_bar_height dimension, and falls back to 0 when the
            // resource is not found.
            if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        val json = JSONObject().apply {
            put("androidId", aid)
            put("packageName", AppUtils.getAppPackageName())
            put("channel", WelcomeApi.getChannelId())
            put("appVersionCode", AppUtils.getAppVersionCode())
            put("appVersionName", AppUtils.getAppVersionName())
            put("oaid", oaid)
            // userId prefers the stored UUID, e.g. an empty oaid with aid "adid_x" gives userId
            // "adid_x".
            put("userId", oaid.ifEmpty { aid })
            put("model", Build.MODEL ?: "")
            // Adds a fixed 48 to the pixel status-bar height, e.g. 72 becomes 120.
            put("NavBarHeight", statusBarHeight + 48)
            put("statusBarHeight", statusBarHeight)
            put("allAdSwitch", allAdSwitch)
            put("personalAdSwitch", personalAdSwitch)
            put("appName", AppUtils.getAppName())
        }
        return json.toString()
    }

    fun dialPhone(context: Context, phone: String) {
        // A blank number does nothing. ACTION_DIAL only opens the dialer with the number filled in
        // and does not place the call.
        if (phone.isBlank()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).apply {
            // NEW_TASK allows a Context that is not an Activity to start the dialer.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun copyToClipboard(context: Context, text: String) {
        val mgr = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        mgr.setPrimaryClip(ClipData.newPlainText("cs_phone", text))
    }

    fun saveAdSwitch(context: Context, allAdSwitch: Boolean, personalAdSwitch: Boolean) {
        ReadAndWrite.write(context, "Data", "TTAd", if (allAdSwitch) "1" else "0")
        // SUB_SWITCHOFF is always written as the inverse of TTAd.
        ReadAndWrite.write(context, "Data", "SUB_SWITCHOFF", if (allAdSwitch) "0" else "1")
        ReadAndWrite.write(context, "Data", "personalAdSwitch", if (personalAdSwitch) "1" else "0")
    }
}
