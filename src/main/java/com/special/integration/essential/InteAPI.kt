package com.special.integration.essential

object InteAPI {
    /** 服务器地址：默认指向本机的服务器 */
    var BASE_URL = "http://127.0.0.1:8360"
}
