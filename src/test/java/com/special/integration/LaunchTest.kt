/*
 * Drives WelcomeActivity through Robolectric while MockWebServer answers its requests, then checks
 * the bodies it sent, the values it stored and which activity it started next. Each test presets
 * replies by path, launches Welcome and waits on a request or on finishing before asserting. The
 * showing() helper gets a Welcome to the point where its splash is up. started() and closeSplash()
 * then check where the flow leads once the splash timer has run.
 */
package com.special.integration

import android.content.Intent
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import com.special.integration.essential.Constants
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.uninstall.UninstallActivity
import com.special.integration.layer.alayer.welcome.WelcomeActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launch flow through WelcomeActivity as Android starts it, the server played by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    private val main = MainActivity::class.java.name
    private val uninstall = UninstallActivity::class.java.name

    private fun welcome() = launch(WelcomeActivity::class.java)

    /** A Welcome whose splash is showing. */
    private fun showing(): WelcomeActivity<*, *, *, *, *> {
        // Switch value "1" is the case that shows a splash; the first /api/adlog body is taken as
        // the sign that it is on screen.
        replies["/api/switch"] = switchReply("1")
        return welcome().also { waitFor { bodies("/api/adlog").isNotEmpty() } }
    }

    /**
     * Robolectric removes the intent it returns, so each call sees the next started activity, or
     * null when none is left.
     */
    private fun started() = shadowOf(app).nextStartedActivity?.component?.className

    /**
     * Parses the newest body sent to the path; it throws if none was sent.
     */
    private fun last(path: String) = JSONObject(bodies(path).last())

    /**
     * Reads event.params.dec from the newest /api/event body, the label the shortcut cases check.
     */
    private fun label() = last("/api/event").getJSONObject("event").getJSONObject("params").getString("dec")

    /**
     * Runs every main-looper task due within 3000 ms, long enough for the splash's close in these
     * tests.
     */
    private fun closeSplash() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))

    @Test
    fun switchOff() {
        // The switches in this reply are expected back as stored values under the same keys.
        replies["/api/blacklist"] = """{"switches":{"appDDIsSwitch_city":"1","appDDIsSwitch_city_name":"北京"}}"""
        // The asserts below show that these two values come back as stored TTAd "0" and
        // need3rdConfig "1".
        replies["/api/switch"] = switchReply("0", "1")
        val w = welcome()
        waitFor { w.isFinishing }
        assertEquals("file:///android_asset/inte_progress.html", shadowOf(w.binding.webView).lastLoadedUrl)
        assertEquals("Lanuncher", last("/api/event").getJSONObject("event").getString("name"))
        assertEquals(app.packageName, last("/api/blacklist").getString("pkgName"))
        assertEquals("1", stored("appDDIsSwitch_city"))
        assertEquals("北京", stored("appDDIsSwitch_city_name"))
        assertEquals(1, last("/api/switch").getInt("step"))
        assertEquals("1001", last("/api/switch").getString("categoryId"))
        assertEquals("0", stored("TTAd"))
        assertEquals("1", stored("need3rdConfig"))
        // With no splash, Welcome finishes itself and hands over to MainActivity.
        assertEquals(main, started())
    }

    @Test
    fun splashThenMain() {
        // This reply's subSwitchOff is what becomes stored SUB_SWITCHOFF, so waiting on it means
        // the submit round trip has ended.
        replies["/api/submit"] = """{"subSwitchOff":"1"}"""
        val w = showing()
        waitFor { stored("SUB_SWITCHOFF") == "1" }
        assertEquals(1, w.binding.flContent.childCount)
        assertEquals("show", last("/api/adlog").getString("stage"))
        assertEquals("/Irp/Alayer/Welcome", last("/api/adlog").getString("path"))
        assertEquals("1250.00", last("/api/submit").getString("ecpm"))
        assertEquals("0", stored("TTAd"))
        // While the splash is up, Welcome neither finishes nor starts anything; only closeSplash()
        // moves it on.
        assertFalse(w.isFinishing)
        assertNull(started())
        closeSplash()
        assertTrue(w.isFinishing)
        assertEquals(main, started())
    }

    @Test
    fun failedSplashSwitchesAdsOff() {
        Constants.SPLASH_CODE = "887000009"
        replies["/api/submit"] = """{"subSwitchOff":"1"}"""
        val w = showing()
        waitFor { stored("SUB_SWITCHOFF") == "1" }
        // The error codes are reported in the order they were collected, next to errCode 2.
        assertEquals("""["20005","20001_112","40041"]""", last("/api/submit").getJSONArray("errCodes").toString())
        assertEquals(2, last("/api/submit").getInt("errCode"))
        assertEquals("0", stored("TTAd"))
        // A failed splash finishes Welcome as soon as the submit has come back, with no timer.
        assertTrue(w.isFinishing)
        // the next launch keeps ads off and shows no splash
        val again = welcome()
        waitFor { again.isFinishing }
        // Still one ad log: the second launch logged no splash.
        assertEquals(1, bodies("/api/adlog").size)
    }

    @Test
    fun noCategory() {
        // With no category, the switch request is never sent and the flow goes straight to main.
        Constants.CATEGORY_ID = null
        val w = welcome()
        waitFor { w.isFinishing }
        assertTrue(bodies("/api/switch").isEmpty())
        assertEquals(main, started())
    }

    @Test
    fun notTaskRoot() {
        // Each case builds its own controller and destroys it in finally, so the second pass
        // starts from a fresh activity.
        for (shortcut in listOf(false, true)) {
            val c = Robolectric.buildActivity(WelcomeActivity::class.java, Intent().putExtra("from_uninstall_shortcut", shortcut))
            // Set before setup() runs the lifecycle, so the activity sees it from its first
            // callback.
            shadowOf(c.get()).setIsTaskRoot(false)
            try {
                val w = c.setup().get()
                if (shortcut) {
                    waitFor { w.isFinishing }
                    assertEquals("删除快捷方式启动", label())
                    assertEquals(uninstall, started())
                } else {
                    // Without the shortcut extra, Welcome finishes during setup() itself, so there
                    // is nothing to wait for.
                    assertTrue(w.isFinishing)
                    // the first request the app builds makes the UUID
                    assertNull(stored("UUID"))
                    assertTrue(requests.isEmpty())
                    assertNull(started())
                }
            } finally {
                c.pause().stop().destroy()
            }
        }
    }

    @Test
    fun uninstallByNewIntent() {
        val w = showing()
        // A new intent with the uninstall-shortcut action reaches a Welcome whose splash is
        // already showing.
        InstrumentationRegistry.getInstrumentation()
            .callActivityOnNewIntent(w, Intent("com.special.integration.action.UNINSTALL_SHORTCUT"))
        // the progress page starts again and its flow shows a second splash
        waitFor { bodies("/api/adlog").size == 2 && bodies("/api/event").size == 2 }
        assertEquals("删除快捷方式启动", label())
        closeSplash()
        assertTrue(w.isFinishing)
        // After the second splash closes, the flow ends at UninstallActivity, not main.
        assertEquals(uninstall, started())
    }

    @Test
    fun result20() {
        val w = showing()
        // Request and result code 20 restart the flow: a second switch request and a second
        // splash, while Welcome stays open.
        shadowOf(w).callOnActivityResult(20, 20, null)
        waitFor { bodies("/api/adlog").size == 2 }
        assertEquals(2, bodies("/api/switch").size)
        assertFalse(w.isFinishing)
        // Any other result code finishes Welcome at once.
        shadowOf(w).callOnActivityResult(20, 0, null)
        assertTrue(w.isFinishing)
    }

    @Test
    fun failedBlacklist() {
        // Kept so that every path but /api/blacklist still gets the usual replies.
        val ok = server.dispatcher
        // Two failures: an HTTP 500, and a connection dropped before any response.
        for (fail in listOf(MockResponse().setResponseCode(500), MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))) {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path == "/api/blacklist") fail else ok.dispatch(request)
            }
            // Cleared so that the switch count below covers only this pass.
            requests.clear()
            val w = welcome()
            waitFor { w.isFinishing }
            // A failed blacklist does not stop the flow: the switch is still asked once and main
            // still starts.
            assertEquals(1, bodies("/api/switch").size)
            assertEquals(main, started())
        }
    }
}
