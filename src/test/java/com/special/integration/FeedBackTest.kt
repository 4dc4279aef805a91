/*
 * Tests the customer-service screen FeedBackActivity: the URL it loads, its offline, error and
 * timeout panels, back handling, the file chooser, and the androidBridge JS interface. Network
 * state is faked through ConnectivityManager shadows, and page errors are fed straight to the
 * WebView's client. Bridge calls are made as the page makes them: a JSON action goes in, and a
 * JSON reply with success plus a message or data comes back. The bridge's HTTP actions go to
 * AppTest's MockWebServer, whose recorded bodies are then checked.
 */
package com.special.integration

import android.app.Activity
import android.content.*
import android.net.*
import android.os.Looper
import android.provider.Settings.Secure
import android.view.*
import android.webkit.*
import android.webkit.WebViewClient.*
import android.widget.TextView
import com.special.integration.R.string.*
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.welcome.join.Jiamhel
import com.special.integration.layer.dlayer.feedback.*
import com.special.synthesize.common.ReadAndWrite
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Proxy
import java.time.Duration.ofSeconds
import kotlin.concurrent.thread

/** Customer service: FeedBackActivity as the app opens it, and its JS bridge. */
@RunWith(RobolectricTestRunner::class)
class FeedBackTest : AppTest() {
    /**
     * Shadow of the main looper, used to run posted work and to advance timers.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * URL loaded when the screen is opened directly: the customer page with the ticket route.
     */
    private val ticket get() = CsUrlConfig.customerUrl + "#/support/ticket?ind=2&entry=cs"

    /**
     * Gives the active network the internet capability, which the screen takes as being online;
     * without it the no-network panel shows.
     */
    private fun online() = ShadowNetworkCapabilities.newInstance().let {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, it)
    }

    /**
     * online defaults to true, since most tests need the page to load.
     */
    private fun open(online: Boolean = true): Activity {
        if (online) online()
        return launch(FeedBackActivity::class.java)
    }

    private val Activity.view get() = findViewById<WebView>(R.id.webView)
    private val Activity.web get() = shadowOf(view)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The error text, or null while the error panel is hidden, so null means no error is shown.
     */
    private val Activity.error
        get() = findViewById<TextView>(R.id.errorMessage).text.toString().takeIf { findViewById<View>(R.id.errorPanel).isShown }

    /**
     * Sends BACK as key-down then key-up; 0 and 1 are ACTION_DOWN and ACTION_UP.
     */
    private fun Activity.back() = listOf(0, 1).forEach { dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }

    private fun Activity.call(json: String): JSONObject {
        val bridge = web.getJavascriptInterface("androidBridge") as CsBridge
        var reply = ""
        thread { reply = bridge.nativeMethodWithParams(json) }.join() // as the page calls it: on the WebView's JavaBridge thread
        return JSONObject(reply)
    }

    /**
     * The request is a JSON object with the action key plus one field for each pair.
     */
    private fun Activity.act(action: String, vararg args: Pair<String, Any>) = call(JSONObject(mapOf("action" to action, *args)).toString())

    @Test
    fun opensFromMeTab() {
        online()
        val main = launch(MainActivity::class.java)
        main.click(R.id.tabMe)
        looper.idle()
        // Opening the me tab adds an overlay found by its tag, and its first child opens the
        // customer page.
        main.window.decorView.findViewWithTag<ViewGroup>("main_activity_me_overlay").getChildAt(0).performClick()
        val p = launchNext()
        // From the me tab the home route loads; opened directly, the ticket route loads.
        assertEquals(CsUrlConfig.customerUrl + "#/home", p.web.lastLoadedUrl)
        assertEquals(ticket, open().web.lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, p.view.settings.mixedContentMode) // the page with the bridge loads no plain-http parts
    }

    @Test
    fun offlineThenRetry() {
        val p = open(online = false)
        // When offline at start, the panel shows and nothing loads until retry.
        assertEquals(app.getString(cs_web_no_network), p.error)
        assertNull(p.web.lastLoadedUrl)
        online()
        p.click(R.id.btnRetry)
        assertNull(p.error)
        assertEquals(ticket, p.web.lastLoadedUrl)
    }

    @Test
    fun loadErrorsAndInitParams() {
        val p = open()
        val c = p.web.webViewClient
        // Runs one page load that fails with code: start, error, finish, then posted work, and
        // returns the error shown.
        fun load(code: Int, main: Boolean = true): String? {
            c.onPageStarted(p.view, ticket, null)
            // A dynamic proxy request: isForMainFrame answers main, and every other method returns
            // Uri.EMPTY.
            val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
                if (m.name == "isForMainFrame") main else Uri.EMPTY
            }
            c.onReceivedError(p.view, request as WebResourceRequest,
                object : WebResourceError() { override fun getErrorCode() = code; override fun getDescription() = "" })
            c.onPageFinished(p.view, ticket)
            looper.idle()
            return p.error
        }
        // Timeout, host lookup and bad URL map to the timeout, no-network and load-failed texts,
        // and an error in a subframe shows no panel.
        assertEquals(listOf(cs_web_load_timeout, cs_web_no_network, cs_web_load_failed, null).map { it?.let(app::getString) },
            listOf(ERROR_TIMEOUT, ERROR_HOST_LOOKUP, ERROR_BAD_URL).map { load(it) } + load(ERROR_TIMEOUT, main = false))
        // After the page finishes, the device info is passed to window.initParams, guarded so
        // pages without it throw nothing.
        assertEquals("window.initParams && window.initParams(${CsDeviceInfo.getDeviceInfo(app)});", p.web.lastEvaluatedJavascript)
    }

    @Test
    fun timeout() {
        val p = open()
        // With no page finish, 30 s of looper time trips the load timeout.
        looper.idleFor(ofSeconds(30))
        assertEquals(app.getString(cs_web_load_timeout), p.error)
    }

    @Test
    fun backButtonAndKey() {
        // Offline, back finishes the screen even though the WebView could go back, and the
        // on-screen back button finishes it too.
        assertTrue(open(online = false).apply { web.setCanGoBack(true); back() }.isFinishing)
        assertTrue(open().apply { click(R.id.btnBack) }.isFinishing)
        val p = open()
        // Online, back steps back in the WebView while it can, and finishes the screen only once
        // it can't.
        p.web.setCanGoBack(true)
        p.back()
        assertEquals(1, p.web.goBackInvocations)
        assertFalse(p.isFinishing)
        p.web.setCanGoBack(false)
        p.back()
        assertTrue(p.isFinishing)
    }

    @Test
    fun fileChooser() {
        val p = open()
        var got: List<Uri>? = null
        // The callback records the URIs the page would receive, and the chooser is started for a
        // result.
        p.web.webChromeClient.onShowFileChooser(p.view, { got = it?.toList() }, null)
        val started = shadowOf(p).nextStartedActivityForResult.intent
        // Robolectric has no WebView provider: this one reads the chosen file as the system's does
        val types = listOf("", "\$Statics").map { Class.forName("android.webkit.WebViewFactoryProvider$it") }.toTypedArray()
        val f = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance").apply { isAccessible = true }
        // getStatics returns the proxy itself, and every other call answers with the data of its
        // second argument, an Intent, as an array.
        f.set(null, Proxy.newProxyInstance(types[0].classLoader, types) { me, m, a -> if (m.name == "getStatics") me else arrayOf((a[1] as Intent).data) })
        try {
            shadowOf(p).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.parse("content://f/1")))
        } finally {
            // The field is cleared so the proxy provider stays out of other tests.
            f.set(null, null)
        }
        assertEquals(listOf(Uri.parse("content://f/1")), got)
    }

    @Test
    fun deviceInfoAndEncryptedData() {
        val keys = listOf("androidId", "userId", "oaid", "allAdSwitch", "personalAdSwitch")
        fun androidId(id: String) = Secure.putString(app.contentResolver, Secure.ANDROID_ID, id)
        androidId("a1")
        val p = open()
        // With nothing stored, androidId and userId are both adid_ plus the android id, oaid is
        // empty, and both ad switches are on.
        assertEquals(listOf("adid_a1", "adid_a1", "", true, true), keys.map(p.act("getDeviceInfo")::get))
        androidId("a2") // the id made first is kept
        for ((k, v) in listOf("UUID" to "u1", "TTAd" to "0", "personalAdSwitch" to "0")) ReadAndWrite.write(app, "Data", k, v)
        // A stored UUID becomes userId and oaid, and TTAd 0 and personalAdSwitch 0 turn both
        // switches off.
        assertEquals(listOf("adid_a1", "u1", "u1", false, false), keys.map(p.act("getDeviceInfo")::get))
        // getEncryptedData returns text that Jiamhel.decrypt turns into JSON holding oaid and
        // pkgName.
        val data = JSONObject(Jiamhel.decrypt(p.act("getEncryptedData").getString("data")))
        assertEquals(listOf("u1", app.packageName), listOf(data["oaid"], data["pkgName"]))
    }

    @Test
    fun httpPostAndUpload() {
        replies["/t"] = """{"id":"T1"}"""
        val p = open()
        val url = server.url("/t").toString()
        // fields become a form body that leaves out empty and null values, as the content=hi body
        // shows.
        fun post(url: String, fields: Map<String, Any?> = mapOf()) = p.act("httpPost", "url" to url, "fields" to JSONObject(fields))
        fun upload(url: String, image: String = "YWJj") = // "abc"
            p.act("httpUpload", "url" to url, "data" to "enc", "fileBase64" to image, "fileName" to "a.png", "mimeType" to "image/png")
        // The reply wraps the server's whole envelope under data, with success true.
        val ok = """{"success":true,"data":{"code":0,"message":"ok","data":{"id":"T1"}}}"""
        assertEquals(listOf(ok, ok), listOf(post(url, mapOf("content" to "hi", "phone" to "", "none" to null)), upload(url)).map { "$it" })
        // The form post is the first request and the multipart upload the second, because bodies
        // keeps the order requests arrived in.
        val (form, multipart) = bodies("/t")
        assertEquals("content=hi", form)
        // fileBase64 is decoded into the file part, and data is sent as a plain part.
        val parts = listOf("name=\"data\"", "\r\n\r\nenc\r\n", "name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png", "\r\n\r\nabc\r\n")
        assertTrue(multipart, parts.all { it in multipart })
        // QueueDispatcher answers from the queue in order: a 500, an empty body, then unparsable
        // JSON.
        server.dispatcher = QueueDispatcher()
        for (r in listOf(MockResponse().setResponseCode(500).setBody("boom"), MockResponse(), MockResponse().setBody("<"))) server.enqueue(r)
        // The empty URL and the empty image are rejected before any request, so only the three
        // post(url) calls use the queued replies.
        val failures = listOf(post(""), post(url), post(url), post(url), upload(""), upload(url, ""))
        assertEquals(listOf("请求地址为空", "HTTP 500: boom", "响应为空", "响应解析失败", "请求地址为空", "图片数据为空"),
            failures.map { assertFalse(it.getBoolean("success")); it["message"] })
    }

    @Test
    fun pageActions() {
        val p = open()
        p.act("copy", "text" to "400-1")
        assertEquals("400-1", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // A blank phone number starts no dialer.
        p.act("dial", "phone" to " ")
        assertNull(shadowOf(app).nextStartedActivity)
        p.act("dial", "phone" to "400-1")
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:400-1"), shadowOf(app).nextStartedActivity.run { listOf(action, dataString) })
        val keys = listOf("TTAd", "SUB_SWITCHOFF", "personalAdSwitch")
        // allAdSwitch false stores TTAd 0 and SUB_SWITCHOFF 1, and personalAdSwitch true stores 1.
        p.act("setAdSwitch", "allAdSwitch" to false, "personalAdSwitch" to true)
        assertEquals(listOf("0", "1", "1"), keys.map(::stored))
        p.view.scrollTo(0, 300)
        p.act("scrollToTop")
        // scrollToTop, like finish below, takes effect only after the main looper runs.
        looper.idle()
        assertEquals(0, p.view.scrollY)
        assertEquals("unknown action: fly", p.act("fly")["message"])
        // A body that is not JSON gets success false rather than an exception.
        assertFalse(p.call("not json").getBoolean("success"))
        p.act("finish")
        looper.idle()
        assertTrue(p.isFinishing)
    }
}
