/*
 * Hosts a support web page in a WebView and swaps in an error panel with a retry button when
 * loading fails. initView sets up the WebView, the JS bridge and both clients, then calls
 * loadPage. loadPage checks connectivity, starts a 30-second timeout on the main handler and loads
 * the URL. The WebViewClient callbacks record main-frame errors in pendingError, and
 * onPageFinished either shows that error or injects the bridge parameters. loading, pendingError
 * and timeoutRunnable are shared by these paths, and showError always clears loading and cancels
 * the timeout.
 */
package com.special.integration.layer.dlayer.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.contract.ActivityResultContracts

import com.special.integration.R
import com.special.integration.databinding.InteActivityFeedbackWebBinding
import com.special.synthesize.common.Tool
import com.special.synthesize.layer.blayer.assist.BaseInfo
import com.special.synthesize.layer.clayer.MVPActivity
import com.special.synthesize.layer.clayer.assist.MVPContract
import com.special.synthesize.layer.clayer.base.BasePresenter

/**
 * 客服反馈页。
 *
 * - HashRouter，路由靠 fragment：#/support/ticket?ind=2&entry=cs 或 #/home；
 * - 前端经 androidBridge 通知返回本层；
 * - 返回键优先门户页 webView.goBack()；
 * - 加载异常显示兜底错误面板 + 重试。
 */
class FeedBackActivity<M : MVPContract.Model<I>,
        V : MVPContract.View<I>,
        P : MVPContract.Presenter<M, V, I>,
        B : InteActivityFeedbackWebBinding,
        I : BaseInfo> : MVPActivity<M, V, P,B, I>(), MVPContract.View<I>{

    /**
     * Assigned in initView before the JS interface is added and before any page loads; reading it
     * earlier throws.
     */
    private lateinit var csBridge: CsBridge
    /**
     * Main-looper handler, so the timeout runs on the UI thread where binding views may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The page's pending file-input request; only one is held at a time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val cb = filePathCallback
        // Cleared before delivery, so a later chooser request never answers this callback a second
        // time.
        filePathCallback = null
        cb?.onReceiveValue(
            WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
        )
    }

    /** extra isHome 为 true 时从首页进入 */
    private var isHome: Boolean = false

    /** 加载是否进行中；用于门户页超过一定时间未 onPageFinished 时判定超时 */
    private var loading: Boolean = false

    /** 已记录的错误文案：onPageFinished 不应再覆盖它 */
    private var pendingError: String? = null

    /**
     * A single instance, so removeCallbacks can cancel the exact runnable that postDelayed queued.
     */
    private val timeoutRunnable = Runnable { onLoadTimeout() }

    companion object {
        const val NO_ERROR_CODE = 0
    }

    override fun initBindLayout(): Int {
        return R.layout.inte_activity_feedback_web
    }

    override fun initPresenter(): P {
        return BasePresenter<M, V, I>(context) as P
    }

    override fun initView() {
        //设置 状态栏 文字颜色
        Tool.setStatusBar(this,isReversal = false)
        // True only when the string extra equals "true" ignoring case; a missing extra or any
        // other value gives false.
        isHome = intent?.getStringExtra("isHome")?.equals("true", ignoreCase = true) == true

        // 一次性创建并绑定 JS 桥，onPageFinished 时复用此实例注入参数
        csBridge = CsBridge(
            activity = this,
            webView = binding.webView,
            onFinish = { finishMVPActivity() },
            onInjectParams = {},
        )

        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            allowFileAccess = true
            allowContentAccess = true
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
            defaultTextEncodingName = "utf-8"
            // Keeps the default user agent and appends a token the page can use to detect this
            // host.
            userAgentString = "$userAgentString DemoCs/1.0"
        }

        // Exposes csBridge to page scripts as androidBridge; this must happen before loadPage so
        // the first page sees it.
        binding.webView.addJavascriptInterface(csBridge, "androidBridge")

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A finished load clears loading and cancels the timeout, so onLoadTimeout does
                // nothing afterwards.
                loading = false
                handler.removeCallbacks(timeoutRunnable)
                // onPageFinished still fires after a failed main-frame load, so the error recorded
                // in onReceivedError is shown here; otherwise the panel is hidden and parameters
                // are injected.
                pendingError?.let { showError(it) } ?: run {
                    binding.errorPanel.visibility = View.GONE
                    view?.let {
                        csBridge.injectInitParams(it)
                        // 加载完成再强制回 0,0，保证进入后内容从顶部显示
                        it.scrollTo(0, 0)
                    }
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Clears any error left by an earlier navigation, so it is not shown for the new
                // page.
                pendingError = null
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                super.onReceivedError(view, request, error)
                // 只关心主 frame 错误；子资源（图片/视频）错误不触发兜底
                if (request?.isForMainFrame != true) return

                // A missing error becomes -1, which matches no category below, so no error is
                // recorded.
                val code = error?.errorCode ?: -1
                val isNoNetwork = code == WebViewClient.ERROR_HOST_LOOKUP
                        || code == WebViewClient.ERROR_CONNECT
                        || code == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                val isTimeout = code == WebViewClient.ERROR_TIMEOUT
                val isLoadFailed = code == WebViewClient.ERROR_FILE_NOT_FOUND
                        || code == WebViewClient.ERROR_BAD_URL

                // Codes outside these groups leave pendingError null, and the page finishes as if
                // it had loaded.
                if (isNoNetwork || isTimeout || isLoadFailed) {
                    // The groups do not overlap, so each recorded code maps to exactly one
                    // message.
                    val msgRes = when {
                        isTimeout -> R.string.cs_web_load_timeout
                        isNoNetwork -> R.string.cs_web_no_network
                        else -> R.string.cs_web_load_failed
                    }
                    pendingError = getString(msgRes)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean {
                // Returning false lets the WebView load every navigation itself.
                return false
            }
        }

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                callback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                // Any earlier request is answered with null first, because an unanswered callback
                // can block later file inputs.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                // Uses the page's own chooser intent when params exist; otherwise it falls back to
                // picking an image through GET_CONTENT.
                val intent = fileChooserParams?.createIntent()?.apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                } ?: Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                }
                // Returning true tells the WebView the callback will be answered later by
                // fileChooserLauncher; with no chooser app, the callback is answered with null and
                // false is returned.
                return try {
                    fileChooserLauncher.launch(intent)
                    true
                } catch (e: ActivityNotFoundException) {
                    filePathCallback = null
                    callback?.onReceiveValue(null)
                    false
                }
            }
        }

        binding.btnRetry.setOnClickListener { onRetryClick(it) }
        binding.btnBack.setOnClickListener { onBackClick(it) }

        loadPage()
    }

    private fun onRetryClick(view: View) {
        loadPage()
    }

    private fun onBackClick(view: View) {
        finishMVPActivity()
    }

    private fun onLoadTimeout() {
        // Fires only if the load is still running and no error is recorded; for example, a load
        // started at 0 s with no onPageFinished by 30 s shows the timeout message.
        if (loading && pendingError == null) {
            pendingError = getString(R.string.cs_web_load_timeout)
            showError(pendingError!!)
        }
    }

    /**
     * 构建最终加载 URL：
     * customerUrl 未带 `#` 时，把 HashRouter 的路由拼在其后。
     */
    private fun loadPage() {
        val route = if (isHome) {
            "#/home"
        } else {
            "#/support/ticket?ind=2&entry=cs"
        }
        var finalUrl = CsUrlConfig.customerUrl
        // A base URL without "#" gets the route appended; a base that already has a fragment is
        // used unchanged and the route is dropped.
        if (!finalUrl.contains("#")) {
            finalUrl += route
        }

        // 网络检测：离线直接展示「网络异常」，不触发无意义加载
        val conn = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // hasNet is true only when an active network exists and has the INTERNET capability; a
        // missing service or network gives false.
        val hasNet = conn?.run {
            activeNetwork?.let { getNetworkCapabilities(it) }
                ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } ?: false

        if (!hasNet) {
            showError(getString(R.string.cs_web_no_network))
            return
        }

        // State is reset before loading, so a retry starts from a hidden panel and no recorded
        // error.
        binding.errorPanel.visibility = View.GONE
        pendingError = null
        loading = true
        // Removing before posting restarts the 30-second window on retry instead of queuing a
        // second timeout.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, 30_000L)

        binding.webView.loadUrl(finalUrl)
    }

    fun showError(message: String) {
        // Shared by the offline, main-frame error and timeout paths; clearing loading and stopping
        // the WebView keep a late timeout or load from acting again.
        loading = false
        handler.removeCallbacks(timeoutRunnable)
        binding.webView.stopLoading()
        binding.errorMessage.text = message
        binding.errorPanel.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Drops a queued timeout, so it cannot touch views after the activity is destroyed.
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (binding.errorPanel.visibility == View.VISIBLE) {
            // While the error panel shows, back closes the page instead of walking web history.
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    finishMVPActivity()
                    true
                }
                else -> super.onKeyDown(keyCode, event)
            }
        } else when {

                // Otherwise back steps through the WebView history while it can, and only then
                // falls through to the default handling.
                keyCode == KeyEvent.KEYCODE_BACK && binding.webView.canGoBack() -> {
                    binding.webView.goBack()
                    true
                }
                else -> super.onKeyDown(keyCode, event)
            }

    override fun onResume() {
        // The status bar text colour is set again on every resume, not only in initView.
        super.onResume()
        //设置 状态栏 文字颜色
        Tool.setStatusBar(this,isReversal = false)
    }


}
