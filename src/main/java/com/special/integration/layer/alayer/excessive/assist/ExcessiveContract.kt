package com.special.integration.layer.alayer.excessive.assist

import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract

interface ExcessiveContract {

    interface Model : MVPContract.Model<BaseInfo>

    interface Presenter<M : Model, V, I : BaseInfo?> : MVPContract.Presenter<M, V, I>
}
