/*
 * Handles the reply to an ecpm report. When the returned config has subSwitchOff equal to "1", ads
 * are turned off by writing "0" under "TTAd", the flag is saved as "SUB_SWITCHOFF" in the "Data"
 * store, and a switch-received event is sent. A null result, any other subSwitchOff value or a
 * failure is only logged.
 */
package com.special.integration.layer.alayer.main.assist

import android.app.Activity
import android.util.Log

import com.blankj.utilcode.util.LogUtils
import com.special.integration.layer.alayer.welcome.join.ConfigInfo
import com.special.integration.layer.alayer.welcome.join.CustomEvent
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.http.assist.view.HttpCommonView

class SubmitDataCallback(private val activity: Activity?) : HttpCommonView() {
    override fun onSuccess(code: Int, result: Any?, message: String, data: String) {
        val info = result as ConfigInfo?
        Log.i("_Master", "submitData=onSuccess,message=$message,data=$data")
        LogUtils.i("_Master", "submitData=onSuccess:info=$info")
        if (info != null) {
            if (info.subSwitchOff.equals("1")) {
                // Both keys are written. TTAd takes effect now, and SUB_SWITCHOFF makes
                // GetDataCallback keep TTAd at "0" when later switch replies arrive.
                ReadAndWrite.write(activity, "Data", "TTAd", "0")
                ReadAndWrite.write(activity, "Data", "SUB_SWITCHOFF", info.subSwitchOff)
                WelcomeApi.subuserActData(
                    activity!!.javaClass.simpleName,
                    activity,
                    customEvent = CustomEvent(
                        "SWITCH_received",
                        mapOf("dec" to "后台根据错误码判断返回需要关闭广告：开关0")
                    )
                )
            }
        }
    }

    override fun onFailure(code: Int, subCode: Int, message: String, data: String) {
        Log.i("_Master", "submitData=onFailure,message=$message,data=$data")
    }
}
