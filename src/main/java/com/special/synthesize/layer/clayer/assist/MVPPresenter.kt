/*
 * Presenter base that builds its model once, on the first read of model, and hands it back cast to
 * whatever type the caller asks for.
 */
package com.special.synthesize.layer.clayer.assist

import android.content.Context

/**
 * Presenter 基类：持有 context，第一次用到时由 initModel 创建 model
 */
abstract class MVPPresenter(val context: Context) {

    val model: MVPContract.Model<*>? by lazy { initModel() }

    abstract fun initModel(): MVPContract.Model<*>?

    @Suppress("UNCHECKED_CAST")
    fun <T> getModel(): T = model as T
}
