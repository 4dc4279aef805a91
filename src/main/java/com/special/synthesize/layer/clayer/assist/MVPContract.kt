/*
 * Empty marker interfaces that tie a page's model, view and presenter to its BaseInfo data type.
 */
package com.special.synthesize.layer.clayer.assist

import com.special.synthesize.layer.blayer.assist.BaseInfo

/**
 * MVP 三者的约定，I 为该页面的数据类型
 */
interface MVPContract {

    interface Model<I : BaseInfo?>

    interface View<I : BaseInfo?>

    interface Presenter<M : Model<*>?, V, I : BaseInfo?>
}
