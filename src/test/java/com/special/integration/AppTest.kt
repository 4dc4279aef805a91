package com.special.integration

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.special.integration.essential.Constants
import com.special.integration.essential.InteAPI
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.welcome.join.Jiamhel
import com.special.synthesize.common.ReadAndWrite
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base of the app's tests: the app's server played by MockWebServer (a reply per path, every request
 * kept), activities started as Android starts them and destroyed after each test, and the main looper
 * run until a condition holds.
 */
abstract class AppTest {
    val app = RuntimeEnvironment.getApplication()
    val server = MockWebServer()

    /** Path to the data of its reply envelope; a path not listed answers {}. */
    val replies = mutableMapOf<String, String>()
    val requests = CopyOnWriteArrayList<Pair<String, String>>()
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                requests += path to request.body.readUtf8()
                return MockResponse().setBody("""{"code":0,"message":"ok","data":${replies[path] ?: "{}"}}""")
            }
        }
        server.start()
        InteAPI.BASE_URL = server.url("").toString().trimEnd('/')
        Constants.CATEGORY_ID = "1001"
        Constants.SPLASH_CODE = "887000001"
        MainActivity.ADOnce = true
    }

    @After
    fun stopServer() {
        controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        server.shutdown()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /** Starts the activity that the app last asked Android for, as Android would. */
    fun launchNext(): Activity {
        val intent = shadowOf(app).nextStartedActivity!!
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; requests: $requests" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Bodies of the requests sent to path, oldest first. */
    fun bodies(path: String) = requests.filter { it.first == path }.map { it.second }

    fun stored(key: String) = ReadAndWrite.read(app, "Data", key)

    fun switchReply(adSwitch: String, need3rdConfig: String = "0") =
        """{"encryptedData":"${Jiamhel.encrypt(JSONObject().put("adSwitch", adSwitch).put("need3rdConfig", need3rdConfig).toString())}"}"""
}
