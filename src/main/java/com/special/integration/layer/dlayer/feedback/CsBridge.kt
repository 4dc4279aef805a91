/*
 * Connects the H5 page in a WebView to native code. The page calls nativeMethodWithParams with a
 * JSON request whose "action" field picks a branch. Each branch hands off to CsDeviceInfo,
 * CsApiCrypto or CsHttpHelper, or does simple UI work, and always returns a JSON string with a
 * boolean "success". UI work is posted to the main thread, so the reply comes back before that
 * work runs. injectInitParams goes the other way: it pushes the same device-info JSON into the
 * page's window.initParams.
 */
package com.special.integration.layer.dlayer.feedback

import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import org.json.JSONObject

/**
 * JavaScript 桥接：
 *  - nativeMethodWithParams(json)       -> 同步 Native -> H5 调用
 *  - GeneralEvents(json)                -> 埋点（透传日志）
 */
internal class CsBridge(
    private val activity: Activity,
    private val webView: WebView,
    private val onFinish: () -> Unit,
    onInjectParams: () -> Unit
) {
    /**
     * Only logs the raw event JSON and returns nothing to the page.
     */
    @JavascriptInterface
    fun GeneralEvents(json: String) {
        Log.d("CsBridge", "GeneralEvents: $json")
    }

    @JavascriptInterface
    fun nativeMethodWithParams(json: String): String {
        // Bridge calls arrive on a WebView background thread, so httpPost and httpUpload block
        // that thread until their response or the 30-second client timeouts end.
        return try {
            val req = JSONObject(json)
            // A request without "action" gives an empty string, which falls to the else branch as
            // "unknown action: ".
            when (req.optString("action")) {
                "getDeviceInfo" -> CsDeviceInfo.getDeviceInfo(activity)
                "getEncryptedData" -> JSONObject()
                    .put("success", true)
                    .put("data", CsApiCrypto.buildEncryptedPayload(activity))
                    .toString()

                "httpPost" -> CsHttpHelper.postForm(
                    req.optString("url"),
                    req.optJSONObject("fields")
                )

                "httpUpload" -> CsHttpHelper.uploadImage(
                    req.optString("url"),
                    req.optString("data"),
                    req.optString("fileBase64"),
                    req.optString("fileName", "image.jpg"),
                    req.optString("mimeType", "image/jpeg")
                )
                "copy" -> {
                    CsDeviceInfo.copyToClipboard(activity, req.optString("text"))
                    JSONObject().put("success", true).toString()
                }

                "dial" -> {
                    CsDeviceInfo.dialPhone(activity, req.optString("phone"))
                    JSONObject().put("success", true).toString()
                }

                "setAdSwitch" -> {
                    CsDeviceInfo.saveAdSwitch(
                        activity,
                        req.optBoolean("allAdSwitch", false),
                        req.optBoolean("personalAdSwitch", false)
                    )
                    JSONObject().put("success", true).toString()
                }

                "scrollToTop" -> {
                    // The scroll is posted to the WebView's thread, and success is reported before
                    // it has happened.
                    webView.post { webView.scrollTo(0, 0) }
                    JSONObject().put("success", true).toString()
                }

                "finish" -> {
                    // The finish callback must touch the UI, so it is queued on the main thread,
                    // and the page still gets success at once.
                    activity.runOnUiThread { onFinish() }
                    JSONObject().put("success", true).toString()
                }

                else -> JSONObject()
                    .put("success", false)
                    .put("message", "unknown action: ${req.optString("action")}")
                    .toString()
            }
        } catch (e: Exception) {
            // Malformed request JSON ends up here too, and the page gets the exception message, or
            // "error" if there is none.
            Log.e("CsBridge", "nativeMethodWithParams error", e)
            JSONObject()
                .put("success", false)
                .put("message", e.message ?: "error")
                .toString()
        }
    }

    fun injectInitParams(webView: WebView) {
        val json = CsDeviceInfo.getDeviceInfo(activity)
        // The guard makes the script do nothing if the page has not defined initParams, and the
        // device JSON is inlined as an object literal.
        val script = "window.initParams && window.initParams($json);"
        webView.post { webView.evaluateJavascript(script, null) }
    }
}
