package com.special.integration.layer.alayer.main.assist

import android.content.Context

class MainModel(val context: Context) : MainContract.Model
