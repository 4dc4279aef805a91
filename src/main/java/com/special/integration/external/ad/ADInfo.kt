package com.special.integration.external.ad

import android.app.Activity
import android.view.ViewGroup

/**
 * "AD"/"AD_REWARD" 事件携带的数据：在哪个页面、展示到哪个 view
 */
class ADInfo(val activity: Activity, val view: ViewGroup, val pageName: String)
