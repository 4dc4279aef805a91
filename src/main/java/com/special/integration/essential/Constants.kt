package com.special.integration.essential

object Constants {
    /** 开关请求的分类 ID，为空时不请求开关直接进入主页 */
    var CATEGORY_ID: String? = "1001"

    /** 主页角标文字，为空时不显示 */
    var mark: String? = "内测版"

    /** 需要挂"联系客服"悬浮按钮的主页子页面（类名） */
    val SERVICE_FRAGMENTS = listOf("MeFragment")

    /** 各广告类型的代码位 */
    var SPLASH_CODE = "887000001"
    var SECOND_SPLASH_CODE = "887000002"
    var BANNER_CODE = "887000003"
    var REWARD_CODE = "887000004"
}
