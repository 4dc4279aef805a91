package com.special.synthesize.common

import android.content.Context

/**
 * 按文件名和键读写 SharedPreferences；没有 context 时读得 null、写不生效
 */
object ReadAndWrite {

    fun read(context: Context?, file: String, key: String): String? =
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.getString(key, null)

    fun write(context: Context?, file: String, key: String, value: String?) {
        context?.getSharedPreferences(file, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
    }
}
