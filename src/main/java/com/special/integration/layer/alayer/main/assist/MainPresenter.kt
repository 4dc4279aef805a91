/*
 * Presenter for the main screen that builds a MainModel and starts two requests through
 * WelcomeApi. getData fetches the third switch and hands the reply to a GetDataCallback bound to
 * this presenter. submitData sends an ecpm report, and its reply is handled by a new
 * SubmitDataCallback.
 */
package com.special.integration.layer.alayer.main.assist

import android.app.Activity
import android.content.Context

import com.special.integration.layer.alayer.welcome.join.ConfigInfo
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract
import com.special.synthesize.layer.clayer.assist.MVPPresenter

class MainPresenter<M : MainContract.Model, V : MainContract.View, I : BaseInfo?>(context: Context) : MVPPresenter(context), MainContract.Presenter<M, V, I> {
    override fun initModel(): MVPContract.Model<*>? {
        return MainModel(context)
    }

    fun submitData(activity: Activity, ecpm: String, ecpmType: EcpmType, description: String, code: Int, errCodes: List<*>) {
        val callback = SubmitDataCallback(activity)
        WelcomeApi.submitData(activity, ecpm, ecpmType, description, code, ConfigInfo::class.java, callback, errCodes)
    }

    /**
     * 第三次开关请求，返回由 GetDataCallback 处理
     */
    @Suppress("UNCHECKED_CAST")
    fun getData(activity: Activity) {
        // The cast gives GetDataCallback the fixed generic type it expects, and that callback
        // later calls back into submitData.
        WelcomeApi.getSwitch(activity, 3, GetDataCallback(activity, this as MainPresenter<MainContract.Model, MainContract.View, BaseInfo>))
    }
}
