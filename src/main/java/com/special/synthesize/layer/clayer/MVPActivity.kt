package com.special.synthesize.layer.clayer

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.special.synthesize.essential.EventAny
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.assist.MVPContract
import java.lang.reflect.ParameterizedType
import java.lang.reflect.TypeVariable

/**
 * 页面基类：布局与绑定、Presenter、事件接收和路由跳转
 */
abstract class MVPActivity<M : MVPContract.Model<*>?, V, P : MVPContract.Presenter<M, V, I>?, B : ViewBinding, I : BaseInfo?> :
    FragmentActivity() {

    var presenter: P? = null
    lateinit var binding: B
    val bindingBaseView: ViewBinding
        get() = binding
    val context: Activity
        get() = this

    abstract fun initBindLayout(): Int

    abstract fun initPresenter(): MVPContract.Presenter<M, V, I>?

    abstract fun initView()

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(initBindLayout(), null)
        setContentView(root)
        // B 的实际类型取自子类声明的泛型上界，由其 bind(View) 创建
        var type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[3]
        if (type is TypeVariable<*>) type = type.bounds[0]
        binding = (type as Class<*>).getMethod("bind", View::class.java).invoke(null, root) as B
        presenter = initPresenter() as P?
        EventAny.register(this)
        initView()
    }

    open fun <T> onEvent(info: EventAny<T>?) {
    }

    fun jump(path: String, requestCode: Int) {
        jump(ARouter.getInstance().build(path), requestCode)
    }

    fun jump(postcard: Postcard, requestCode: Int) {
        postcard.greenChannel().navigation(this, requestCode)
    }

    fun finishMVPActivity() {
        finish()
    }

    override fun onDestroy() {
        EventAny.unregister(this)
        super.onDestroy()
    }
}
