package com.special.integration.layer.alayer.welcome.join

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.special.integration.essential.Constants
import com.special.integration.essential.InteAPI
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.common.http.assist.view.HttpCommonView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.UUID

/**
 * 与服务器的接口。返回统一为 {"code":0,"message":"…","data":…}，code 非 0 为失败
 */
class WelcomeApi {
    companion object {

        enum class EcpmType {
            Splash, SecoendSplash, Banner, Reward, ThirdSwitchOff
        }

        private val client = OkHttpClient()
        private val gson = Gson()
        private val handler = Handler(Looper.getMainLooper())

        /** 渠道号，取自 manifest 的 meta-data INTE_CHANNEL */
        fun getChannelId(): String {
            val app = Utils.getApp()
            val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.get("INTE_CHANNEL")?.toString() ?: ""
        }

        /** 设备标识（首次生成后保存在 "UUID"）、包名、渠道和版本 */
        fun buildUploadHeader(context: Context): UploadHeader {
            var uuid = ReadAndWrite.read(context, "Data", "UUID")
            if (uuid.isNullOrEmpty()) {
                uuid = UUID.randomUUID().toString()
                ReadAndWrite.write(context, "Data", "UUID", uuid)
            }
            return UploadHeader(uuid, context.packageName, getChannelId(), AppUtils.getAppVersionName())
        }

        /** 用户行为事件统计 */
        fun subuserActData(pageName: String, activity: Activity?, pageTitle: String? = null, pageUrl: String? = null, customEvent: CustomEvent) {
            activity ?: return
            val body = mapOf(
                "aheader" to buildUploadHeader(activity), "pageName" to pageName,
                "pageTitle" to pageTitle, "pageUrl" to pageUrl, "event" to customEvent
            )
            post("/api/event", body, null, null)
        }

        /** 上报 ecpm 和错误码，返回按 clazz 解析后交给 callback */
        fun <T> submitData(activity: Activity, ecpm: String, ecpmType: EcpmType, description: String, code: Int, clazz: Class<T>, callback: HttpCommonView, errCodes: List<*>) {
            val header = buildUploadHeader(activity)
            val ipRiskData = ReadAndWrite.read(activity, "Data", "IpPortrait")?.let { gson.fromJson(it, IpPortraitData::class.java) }
            val body = UserData(
                header.uuid, header.pkgName, header.channelId, ecpm, ecpmType.name, code,
                ipRiskData, Data(description), errCodes.map { it.toString() }
            )
            post("/api/submit", body, clazz, callback)
        }

        /** 广告加载日志 */
        fun subAdLoadLog(context: Context, data: AdLoadLogData) {
            post("/api/adlog", data, null, null)
        }

        /** 第 step 次开关请求，返回 ConfigInfo */
        fun getSwitch(context: Context, step: Int, callback: HttpCommonView) {
            val body = mapOf("aheader" to buildUploadHeader(context), "categoryId" to Constants.CATEGORY_ID, "step" to step)
            post("/api/switch", body, ConfigInfo::class.java, callback)
        }

        /** 发送 JSON，在主线程回调 */
        fun post(path: String, body: Any, clazz: Class<*>?, callback: HttpCommonView?) {
            val request = Request.Builder().url(InteAPI.BASE_URL + path)
                .post(gson.toJson(body).toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils.i("_Master", "$path onFailure: ${e.message}")
                    handler.post { callback?.onFailure(-1, 0, e.message ?: "网络请求失败", "") }
                }

                override fun onResponse(call: Call, response: Response) {
                    val text = response.use { it.body?.string().orEmpty() }
                    val httpCode = response.code
                    handler.post { reply(httpCode, text, clazz, callback ?: return@post) }
                }
            })
        }

        private fun reply(httpCode: Int, text: String, clazz: Class<*>?, callback: HttpCommonView) {
            val json = try {
                gson.fromJson(text, JsonObject::class.java)
            } catch (e: Exception) {
                null
            }
            val code = if (httpCode != 200) httpCode else json?.get("code")?.asInt ?: -2
            val message = json?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: "响应解析失败"
            val data = json?.get("data")
            if (code != 0) {
                callback.onFailure(code, httpCode, message, data?.toString() ?: text)
                return
            }
            val result = if (clazz == null || data == null || data.isJsonNull) null else gson.fromJson(data, clazz)
            callback.onSuccess(code, result, message, data?.toString() ?: "")
        }
    }
}
