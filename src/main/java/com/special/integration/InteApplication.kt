package com.special.integration

import android.app.Application
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.Utils
import com.special.integration.essential.InteRouterPath
import com.special.integration.layer.alayer.excessive.ExcessiveActivity
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.main.fragment.MainFragment
import com.special.integration.layer.alayer.uninstall.UninstallActivity
import com.special.integration.layer.dlayer.feedback.FeedBackActivity

class InteApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        ARouter.init(this)
        // 路由表在运行时注册
        ARouter.getInstance().addRouteGroup { atlas ->
            fun route(type: RouteType, target: Class<*>, path: String) {
                atlas[path] = RouteMeta.build(type, target, path, "Irp", null, -1, Int.MIN_VALUE)
            }
            route(RouteType.ACTIVITY, MainActivity::class.java, "/Irp/Alayer/Main")
            route(RouteType.ACTIVITY, ExcessiveActivity::class.java, "/Irp/Alayer/Excessive")
            route(RouteType.ACTIVITY, UninstallActivity::class.java, "/Irp/Alayer/Uninstall")
            route(RouteType.ACTIVITY, FeedBackActivity::class.java, "/Irp/RDLAYER/FeedBack")
            route(RouteType.FRAGMENT, MainFragment::class.java, InteRouterPath.FRAGMENT_MAIN)
        }
    }
}
