package com.special.synthesize.common

import android.app.Activity
import android.content.pm.PackageManager

/**
 * 权限申请：按 requestCode 记下回调，结果由页面的 onRequestPermissionsResult 交回
 */
class Permission private constructor() {

    private val callbacks = mutableMapOf<Int, (Boolean) -> Unit>()

    fun request(activity: Activity, requestCode: Int, permissions: Array<String>, callback: (granted: Boolean) -> Unit) {
        callbacks[requestCode] = callback
        activity.requestPermissions(permissions, requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = callbacks.remove(requestCode) ?: return
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        private val instance = Permission()

        fun getInstance(): Permission = instance
    }
}
