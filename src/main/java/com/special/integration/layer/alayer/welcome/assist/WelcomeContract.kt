/*
 * Declares the welcome screen's model-view-presenter contract by binding the shared MVPContract
 * types to BaseInfo. Only the Presenter adds operations, and each one takes the current Activity.
 */
package com.special.integration.layer.alayer.welcome.assist

import android.app.Activity
import com.special.integration.layer.alayer.welcome.join.WelcomeApi
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract

interface WelcomeContract {

    /**
     * Model and View declare no members of their own; they only fix the MVPContract data type to
     * BaseInfo.
     */
    interface Model : MVPContract.Model<BaseInfo> {

    }

    interface View : MVPContract.View<BaseInfo> {

    }

    interface Presenter<M : Model, V : View, I : BaseInfo> : MVPContract.Presenter<M, V, I> {

        fun getURL(activity: Activity)

        fun getDataTwo(activity: Activity, b: Boolean)

        /**
         * failCount is passed next to errCodes, and nothing here ties it to errCodes.size.
         */
        fun submitData(activity: Activity,ecpm: String, ecpmType: WelcomeApi.Companion.EcpmType, description: String, failCount: Int, result: Boolean, errCodes: List<String>)

        fun getBklist(activity: Activity)
    }
}
