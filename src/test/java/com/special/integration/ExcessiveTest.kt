/*
 * Tests the transition screen that the main screen opens on the EXCESSIVE event: it shows a
 * splash, reports the show or the failure to /api/adlog, submits to /api/submit and obeys the
 * server's switch-off reply. open() stores TTAd as 1, posts the event and starts the activity the
 * app asked for. Constants.SPLASH_CODE picks the slot id, and 887000009 leads to a failed load.
 * reset() restores it and Community.ecpm after each test, because both are static.
 */
package com.special.integration

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import com.special.integration.essential.Constants
import com.special.integration.external.ad.Community
import com.special.integration.layer.alayer.excessive.ExcessiveActivity
import com.special.integration.layer.alayer.main.MainActivity
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.essential.EventAny
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The ad transition screen, opened from the main screen's "EXCESSIVE" event. */
@RunWith(RobolectricTestRunner::class)
class ExcessiveTest : AppTest() {
    private fun open(): Activity {
        // TTAd 1 is the ads-on value; switchOffReplyTurnsAdsOff waits for it to become 0.
        ReadAndWrite.write(app, "Data", "TTAd", "1")
        launch(MainActivity::class.java)
        EventAny.onPost("/Irp/Alayer/Main", "EXCESSIVE", null)
        // launchNext starts the activity the app last asked for, and the check fails if that is
        // not the transition screen.
        return launchNext().also { assertTrue(it is ExcessiveActivity<*, *, *, *, *>) }
    }

    private fun adlog(): JSONObject {
        waitFor { bodies("/api/adlog").isNotEmpty() }
        return JSONObject(bodies("/api/adlog").single())
    }

    @Test
    fun showsReportsAndSubmits() {
        val screen = open()
        // flContent holds exactly one child once the ad is shown.
        assertEquals(1, screen.findViewById<ViewGroup>(R.id.flContent).childCount)
        val log = adlog()
        assertEquals("show", log.getString("stage"))
        assertEquals("pangle", log.getString("show_sdk"))
        assertEquals("1250.00", log.getString("show_ecpm"))
        // The path is the transition screen's own, not that of the main screen that posted the
        // event.
        assertEquals("/Irp/Alayer/Excessive", log.getString("path"))
        assertEquals("Splash", log.getString("ecpm_type"))
        waitFor { bodies("/api/submit").isNotEmpty() }
        val submit = JSONObject(bodies("/api/submit").single())
        assertEquals("1250.00", submit.getString("ecpm"))
        assertEquals("Splash", submit.getString("ecpmType"))
    }

    @Test
    fun switchOffReplyTurnsAdsOff() {
        // A subSwitchOff of 1 in the submit reply makes the app store TTAd 0 and SUB_SWITCHOFF 1.
        replies["/api/submit"] = """{"subSwitchOff":"1"}"""
        open()
        waitFor { stored("TTAd") == "0" }
        assertEquals("1", stored("SUB_SWITCHOFF"))
    }

    @Test
    fun backIgnoredUntilSplashCloses() {
        val screen = open()
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Back is ignored while the splash is up; the screen finishes only between 2.9 s and 3.1 s
        // of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun failedSlotIsReportedAndCloses() {
        // With this slot id the load fails with outer code 20005 and two failing slots.
        Constants.SPLASH_CODE = "887000009"
        val screen = open()
        val log = adlog()
        assertTrue(screen.isFinishing)
        assertEquals("fail", log.getString("stage"))
        assertEquals(20005, log.getInt("err_code"))
        // err_codes keeps the outer code first, then each slot's code in order.
        assertEquals("""["20005","20001_112","40041"]""", log.getJSONArray("err_codes").toString())
        val slots = log.getJSONArray("fail_slots")
        assertEquals(2, slots.length())
        assertEquals("pangle", slots.getJSONObject(0).getString("adn"))
        assertEquals("887000009", slots.getJSONObject(0).getString("rit"))
        assertEquals("gdt", slots.getJSONObject(1).getString("adn"))
        assertEquals("4090009", slots.getJSONObject(1).getString("rit"))
        // The failure codes also reach /api/submit, found by 40041 in its body.
        waitFor { bodies("/api/submit").any { "\"40041\"" in it } }
    }

    @After
    fun reset() {
        // This matches the value AppTest.startServer sets before each test.
        Constants.SPLASH_CODE = "887000001"
        Community.ecpm = "0.0"
    }
}
