package com.special.integration.layer.alayer.excessive.assist

import android.content.Context
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract
import com.special.synthesize.layer.clayer.assist.MVPPresenter

class ExcessivePresenter<M : ExcessiveContract.Model, V, I : BaseInfo?>(context: Context) : MVPPresenter(context), ExcessiveContract.Presenter<M, V, I> {
    override fun initModel(): MVPContract.Model<*>? = object : ExcessiveContract.Model {}
}
