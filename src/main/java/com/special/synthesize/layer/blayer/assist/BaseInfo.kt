package com.special.synthesize.layer.blayer.assist

/**
 * 各层之间传递的数据基类
 */
open class BaseInfo
