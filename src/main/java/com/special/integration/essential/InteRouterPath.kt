package com.special.integration.essential

object InteRouterPath {
    /** 主页内容 fragment */
    const val FRAGMENT_MAIN = "/Irp/Alayer/MainFragment"
}
