/*
 * Presenter for pages without a model: initModel returns null, so the lazy model in MVPPresenter
 * stays null for the presenter's whole life.
 */
package com.special.synthesize.layer.clayer.base

import android.content.Context
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract
import com.special.synthesize.layer.clayer.assist.MVPPresenter

/**
 * 没有 model 的页面使用的 Presenter
 */
open class BasePresenter<M : MVPContract.Model<*>?, V, I : BaseInfo?>(context: Context) : MVPPresenter(context),
    MVPContract.Presenter<M, V, I> {
    override fun initModel(): MVPContract.Model<*>? = null
}
