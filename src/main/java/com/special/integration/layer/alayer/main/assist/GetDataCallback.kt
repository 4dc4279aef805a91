/*
 * Handles the reply to the third switch request. The encrypted config in the reply is decrypted,
 * parsed into a ConfigInfo and reported as a received event. When parsing succeeds, its ad switch
 * is stored under "TTAd" in the "Data" store. Before that write, flags already saved in the same
 * store are checked in a fixed order, and the first one equal to "1" makes the presenter submit a
 * ThirdSwitchOff report naming it, unless the channel id is "71". A saved "SUB_SWITCHOFF" of "1",
 * written by SubmitDataCallback, stores "0" instead of the server's switch, and failures are only
 * logged.
 */
package com.special.integration.layer.alayer.main.assist

import android.app.Activity

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.special.integration.layer.alayer.welcome.join.ConfigInfo
import com.special.integration.layer.alayer.welcome.join.CustomEvent
import com.special.integration.layer.alayer.welcome.join.Jiamhel
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.http.assist.view.HttpCommonView
import com.special.synthesize.layer.blayer.assist.BaseInfo

class GetDataCallback(private val activity: Activity?, private val presenter: MainPresenter<MainContract.Model, MainContract.View, BaseInfo>) : HttpCommonView() {
    override fun onSuccess(code: Int, result: Any?, message: String, data: String) {
        // The result is cast to a nullable ConfigInfo. A null result leads to a null json and so a
        // null info, which skips all switch handling below.
        val response = result as ConfigInfo?
        LogUtils.d("_Master", "getData=onSuccess,message=$message,data=$response")
        var info: ConfigInfo? = null
        try {
            val gson = Gson()
            // The response carries the real config as an encrypted JSON string
            val encrypted = response?.encryptedData
            val json = if (encrypted != null) {
                LogUtils.d("_Master", "getData=onSuccess,message=" + message + ",data=" + Jiamhel.decrypt(encrypted))
                Jiamhel.decrypt(encrypted)
            } else {
                null
            }
            // Gson returns null for a null json string, so a missing encryptedData ends with info
            // null rather than an exception. Only JsonSyntaxException is caught here.
            info = gson.fromJson(json, ConfigInfo::class.java)
        } catch (e: JsonSyntaxException) {
            LogUtils.i("_Master", "getData=onSuccess,解析失败=$e")
        }
        // This event is sent even when parsing failed, in which case the description ends with the
        // text null.
        WelcomeApi.subuserActData("MainActivity", activity, customEvent = CustomEvent("SWITCH_received", mapOf("dec" to "获取到第3次开关数据：" + info)))
        LogUtils.i("_Master", "getData=onSuccess,message=$message,data=$info")
        if (info != null) {
            val city_off =
                ReadAndWrite.read(presenter.context, "Data", "appDDIsSwitch_city") == "1"
            var off: String? = ""
            // Only the first flag set to "1" counts, checked in the order city, pkg, IPBlocked,
            // ip. For example, with both the city and ip flags set, off becomes "city：" plus the
            // saved city name and the ip flag is ignored.
            if (city_off) {
                off = "city：" + ReadAndWrite.read(
                    presenter.context,
                    "Data",
                    "appDDIsSwitch_city_name"
                )
            } else if (ReadAndWrite.read(
                    presenter.context,
                    "Data",
                    "appDDIsSwitch_pkg"
                ) == "1"
            ) {
                off = "pkg：" + ReadAndWrite.read(presenter.context, "Data", "appDDIsSwitch_pkg_name")
            } else if (ReadAndWrite.read(
                    presenter.context,
                    "Data",
                    "appDDIsSwitch_IPBlocked"
                ) == "1"
            ) {
                off = "IPBlocked：" + ReadAndWrite.read(
                    presenter.context,
                    "Data",
                    "appDDIsSwitch_IPBlocked_name"
                )
            } else if (ReadAndWrite.read(presenter.context, "Data", "appDDIsSwitch_ip") == "1") {
                off =
                    "ip：" + ReadAndWrite.read(presenter.context, "Data", "appDDIsSwitch_ip_name")
            }
            // Channel "71" clears off, so no fallback report or event is sent for it.
            off = if (WelcomeApi.getChannelId() == "71") "" else off
            if (!off.isNullOrEmpty()) {
                LogUtils.d("_Master", "appDD\tappDD：app兜底")
                val description = "app兜底$off：开关" + info.adSwitch
                // Reports an ecpm of "0", code 0 and an empty error list. The reply goes to
                // SubmitDataCallback, which may set SUB_SWITCHOFF.
                presenter.submitData(
                    activity!!,
                    "0",
                    EcpmType.ThirdSwitchOff,
                    description,
                    0,
                    emptyList<Any>()
                )
                WelcomeApi.subuserActData(
                    activity.javaClass.simpleName,
                    activity,
                    customEvent = CustomEvent(
                        "SWITCH_received",
                        mapOf("dec" to "app兜底3$off：开关" + info.adSwitch)
                    )
                )
            }
            // An earlier server shutdown saved as SUB_SWITCHOFF keeps TTAd at "0", whatever
            // adSwitch this reply carries.
            val sub_switchoff = ReadAndWrite.read(activity, "Data", "SUB_SWITCHOFF") == "1"
            ReadAndWrite.write(
                activity,
                "Data",
                "TTAd",
                if (sub_switchoff) "0" else info.adSwitch
            )
            LogUtils.i("_Master", "info_switch=" + info.adSwitch)
        }
    }

    override fun onFailure(code: Int, subCode: Int, message: String, data: String) {
        LogUtils.i("_Master", "getData=onFailure,message=$message,data=$data")
    }
}
