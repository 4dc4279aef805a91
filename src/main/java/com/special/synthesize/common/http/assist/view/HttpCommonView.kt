package com.special.synthesize.common.http.assist.view

/**
 * 接口回调：onSuccess 收到按类型解析的 result 和原始 data，onFailure 收到错误码和说明
 */
abstract class HttpCommonView {

    abstract fun onSuccess(code: Int, result: Any?, message: String, data: String)

    abstract fun onFailure(code: Int, subCode: Int, message: String, data: String)
}
