package com.special.integration.layer.alayer.welcome.assist

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.special.integration.external.ad.MediationSplash
import com.special.integration.layer.alayer.main.assist.SubmitDataCallback
import com.special.integration.layer.alayer.welcome.WelcomeActivity
import com.special.integration.layer.alayer.welcome.join.ConfigInfo
import com.special.integration.layer.alayer.welcome.join.IpPortraitData
import com.special.integration.layer.alayer.welcome.join.Jiamhel
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.http.assist.view.HttpCommonView
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract
import com.special.synthesize.layer.clayer.assist.MVPPresenter

class WelcomePresenter<M : WelcomeContract.Model, V : WelcomeContract.View, I : BaseInfo>(context: Context) : MVPPresenter(context), WelcomeContract.Presenter<M, V, I> {
    override fun initModel(): MVPContract.Model<*>? = null

    /**
     * 黑名单检查：保存 appDDIsSwitch_* 开关和 IP 画像，成败都继续启动流程
     */
    override fun getBklist(activity: Activity) {
        val welcome = activity as WelcomeActivity<*, *, *, *, *>
        WelcomeApi.post("/api/blacklist", WelcomeApi.buildUploadHeader(activity), IpPortraitData::class.java, object : HttpCommonView() {
            override fun onSuccess(code: Int, result: Any?, message: String, data: String) {
                val switches = (result as IpPortraitData?)?.switches.orEmpty()
                listOf("appDDIsSwitch_city", "appDDIsSwitch_pkg", "appDDIsSwitch_IPBlocked", "appDDIsSwitch_ip").forEach { key ->
                    ReadAndWrite.write(activity, "Data", key, switches[key])
                    ReadAndWrite.write(activity, "Data", key + "_name", switches[key + "_name"])
                }
                ReadAndWrite.write(activity, "Data", "IpPortrait", data)
                welcome.requestUrlOrJump()
            }

            override fun onFailure(code: Int, subCode: Int, message: String, data: String) {
                LogUtils.i("_Master", "getBklist=onFailure,message=$message")
                welcome.requestUrlOrJump()
            }
        })
    }

    /**
     * 第一次开关请求：开关为 "1" 时先在启动页展示开屏，关闭后跳转；否则或请求失败时直接跳转
     */
    override fun getURL(activity: Activity) {
        val welcome = activity as WelcomeActivity<*, *, *, *, *>
        WelcomeApi.getSwitch(activity, 1, object : HttpCommonView() {
            override fun onSuccess(code: Int, result: Any?, message: String, data: String) {
                saveSwitch(activity, result)
                if (ReadAndWrite.read(activity, "Data", "TTAd") == "1") {
                    welcome.mediationSplash = MediationSplash()
                    welcome.mediationSplash!!.showSplash(EcpmType.Splash, "/Irp/Alayer/Welcome", activity, welcome.binding.flContent) {
                        welcome.jumpToTarget()
                    }
                } else {
                    welcome.jumpToTarget()
                }
            }

            override fun onFailure(code: Int, subCode: Int, message: String, data: String) {
                LogUtils.i("_Master", "getURL=onFailure,message=$message")
                welcome.jumpToTarget()
            }
        })
    }

    /**
     * 第二次开关请求，b 为 true 时保存返回的开关
     */
    override fun getDataTwo(activity: Activity, b: Boolean) {
        WelcomeApi.getSwitch(activity, 2, object : HttpCommonView() {
            override fun onSuccess(code: Int, result: Any?, message: String, data: String) {
                if (b) saveSwitch(activity, result)
            }

            override fun onFailure(code: Int, subCode: Int, message: String, data: String) {
                LogUtils.i("_Master", "getDataTwo=onFailure,message=$message")
            }
        })
    }

    override fun submitData(activity: Activity, ecpm: String, ecpmType: EcpmType, description: String, failCount: Int, result: Boolean, errCodes: List<String>) {
        WelcomeApi.submitData(activity, ecpm, ecpmType, description, failCount, ConfigInfo::class.java, SubmitDataCallback(activity), errCodes)
    }

    /**
     * 解密开关并保存 TTAd（已被后台关闭广告时保持 "0"）和 need3rdConfig
     */
    private fun saveSwitch(activity: Activity, result: Any?) {
        val encrypted = (result as ConfigInfo?)?.encryptedData ?: return
        val info = try {
            Gson().fromJson(Jiamhel.decrypt(encrypted), ConfigInfo::class.java)
        } catch (e: Exception) {
            LogUtils.i("_Master", "开关解析失败=$e")
            null
        } ?: return
        val subSwitchOff = ReadAndWrite.read(activity, "Data", "SUB_SWITCHOFF") == "1"
        ReadAndWrite.write(activity, "Data", "TTAd", if (subSwitchOff) "0" else info.adSwitch)
        ReadAndWrite.write(activity, "Data", "need3rdConfig", info.need3rdConfig)
    }
}
