/*
 * Runs the bridge's network calls synchronously on the calling thread through one shared
 * OkHttpClient. postForm and uploadImage check their inputs, build a request and pass it to
 * executeRequest, which reads the response and turns it into a {success, data} or {success,
 * message} JSON string. Exceptions in the two builders are caught and returned as the same failure
 * JSON.
 */
package com.special.integration.layer.dlayer.feedback

import android.util.Base64
import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

internal object CsHttpHelper {
    /**
     * Every request shares this single client and its 30-second connect, read and write timeouts.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    fun postForm(url: String, fields: JSONObject?): String {
        return try {
            // The early return leaves the function directly with the failure JSON, without
            // reaching the catch.
            if (url.isBlank()) return failureJson("请求地址为空")
            val builder = FormBody.Builder()
            fields?.keys()?.forEach { key ->
                if (!fields.isNull(key)) {
                    val value = fields.opt(key)?.toString().orEmpty()
                    if (value.isNotEmpty()) builder.add(key, value)
                }
            }
            val request = Request.Builder().url(url).post(builder.build()).build()
            executeRequest(request)
        } catch (throwable: Exception) {
            Log.e("CsHttpHelper", "postForm error: $url", throwable)
            failureJson(throwable.message ?: "网络请求失败")
        }
    }

    /**
     * 多部分表单上传图片。
     * fileBase64 是 base64 编码的图片字节，mimeType 为 image/jpeg、image/png、image/gif 等。
     */
    fun uploadImage(url: String, data: String, fileBase64: String, fileName: String, mimeType: String): String {
        return try {
            if (url.isBlank()) return failureJson("请求地址为空")
            if (fileBase64.isBlank()) return failureJson("图片数据为空")
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into
            // failure JSON.
            val bytes = Base64.decode(fileBase64, Base64.DEFAULT)
            if (bytes.isEmpty()) return failureJson("图片数据无效")

            val body = okhttp3.RequestBody.create(
                (if (mimeType.isBlank()) "image/jpeg" else mimeType).toMediaTypeOrNull(),
                bytes
            )

            val multipart = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", data)
                .addFormDataPart("file", fileName.ifBlank { "image.jpg" }, body)
                .build()

            val request = Request.Builder().url(url).post(multipart).build()
            executeRequest(request)
        } catch (throwable: Exception) {
            Log.e("CsHttpHelper", "uploadMultipart error: $url", throwable)
            failureJson(throwable.message ?: "图片上传失败")
        }
    }

    fun executeRequest(request: Request): String {
        // execute blocks until the response arrives, and use closes the response once the body is
        // read.
        return client.newCall(request).execute().use { response ->
            val bodyText = response.body?.string().orEmpty()
            // Only the first 300 characters of the body are logged.
            Log.d("CsHttpHelper", "HTTP ${response.code} ${request.url} body=${bodyText.take(300)}")
            if (!response.isSuccessful) {
                // A non-2xx status keeps the body in the message, e.g. "HTTP 500: <body>".
                return@use failureJson("HTTP ${response.code}${if (bodyText.isNotBlank()) ": $bodyText" else ""}")
            }
            if (bodyText.isBlank()) {
                return@use failureJson("响应为空")
            }
            try {
                // The body must be a JSON object. An array or plain text becomes a parse-failure
                // message.
                successJson(JSONObject(bodyText))
            } catch (e: Exception) {
                failureJson("响应解析失败")
            }
        }
    }

    fun successJson(data: JSONObject): String = JSONObject()
        .put("success", true)
        .put("data", data)
        .toString()

    fun failureJson(message: String): String = JSONObject()
        .put("success", false)
        .put("message", message)
        .toString()
}
