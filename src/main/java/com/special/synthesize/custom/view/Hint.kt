package com.special.synthesize.custom.view

import android.content.Context
import android.widget.Toast

object Hint {

    fun onToast(context: Context, text: String, duration: Int) {
        Toast.makeText(context, text, duration).show()
    }
}
