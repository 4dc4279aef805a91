package com.special.integration.layer.alayer.main.assist

import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract

interface MainContract {

    interface Model : MVPContract.Model<BaseInfo>

    interface View : MVPContract.View<BaseInfo>

    interface Presenter<M : Model, V : View, I : BaseInfo?> : MVPContract.Presenter<M, V, I>
}
