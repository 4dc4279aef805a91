/*
 * Drives MainActivity under Robolectric. It checks the main fragment and mark, the
 * customer-service float button on the Me tab, the events posted to the activity's path through
 * EventAny, and the double-Back exit. Flags written with set() before a launch or a post choose
 * the branch taken. The results come back as stored values, request bodies and views added to
 * containers. The ad stub posts its results to the main looper, so tests idle() or waitFor()
 * before reading views.
 */
package com.special.integration

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.special.integration.essential.Constants
import com.special.integration.essential.InteRouterPath.FRAGMENT_MAIN
import com.special.integration.external.ad.ADInfo
import com.special.integration.external.ad.SubmitInfo
import com.special.integration.layer.alayer.excessive.ExcessiveActivity
import com.special.integration.layer.alayer.main.MainActivity
import com.special.integration.layer.alayer.main.fragment.MainFragment
import com.special.integration.layer.alayer.welcome.join.WelcomeApi.Companion.EcpmType
import com.special.integration.layer.dlayer.feedback.FeedBackActivity
import com.special.synthesize.common.ReadAndWrite
import com.special.synthesize.custom.view.DragFloatActionView
import com.special.synthesize.essential.EventAny
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen: its content, the customer-service button, the ad events posted to it and Back. */
@RunWith(RobolectricTestRunner::class)
class MainTest : AppTest() {
    /**
     * The path events are posted to, also sent back as "path" in ad logs.
     */
    private val path = "/Irp/Alayer/Main"

    /**
     * Writes each pair with ReadAndWrite under "Data"; tests use it to preset the flags the
     * activity reads.
     */
    private fun set(vararg kv: Pair<String, String>) = kv.forEach { ReadAndWrite.write(app, "Data", it.first, it.second) }
    /**
     * Runs the main-looper tasks due now, which delivers the stub loader's posted results and
     * commits fragment transactions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun json(p: String) = bodies(p).map(::JSONObject)
    private fun main() = launch(MainActivity::class.java)

    @Test
    fun content() {
        val a = main()
        val f = a.supportFragmentManager.findFragmentByTag(FRAGMENT_MAIN)
        assertTrue(f is MainFragment && f.isVisible)
        // The fragment's view sits directly in the activity's content container.
        assertSame(a.findViewById(R.id.content), f!!.requireView().parent)
        assertEquals(Constants.mark, a.findViewById<TextView>(R.id.mark)!!.text.toString())
        // The pageName of each page_view event sent so far.
        fun pages() = json("/api/event").filter { it.getJSONObject("event")["name"] == "page_view" }.map { it["pageName"] }
        // The activity and the fragment each report a page view; the set compare ignores order and
        // repeats.
        waitFor { pages().size >= 2 }
        assertEquals(setOf("MainActivity", "MainFragment"), pages().toSet())
    }

    @Test
    fun service() {
        // Its own controller, so the test can pause and resume the activity and destroy it in
        // finally.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val a = c.get()
            val tabs = a.supportFragmentManager.findFragmentByTag(FRAGMENT_MAIN)!!.childFragmentManager
            // The children of a tab fragment's root view that carry the overlay tag.
            fun overlays(tab: String) = (tabs.findFragmentByTag(tab)!!.view as ViewGroup).let { v ->
                (0 until v.childCount).map { v.getChildAt(it) }.filter { it.tag == "main_activity_me_overlay" }
            }
            // Me, Home, Me with an idle after each: single() below fails if coming back to Me
            // added a second overlay.
            for (tab in listOf(R.id.tabMe, R.id.tabHome, R.id.tabMe)) a.findViewById<View>(tab)!!.performClick().also { idle() }
            // A pause and resume must not add another overlay either.
            c.pause().resume()
            assertEquals(0, overlays("HomeFragment").size)
            ((overlays("MeFragment").single() as ViewGroup).getChildAt(0) as DragFloatActionView).performClick()
            // The float button opens FeedBackActivity with title and isHome passed as strings.
            val i = shadowOf(app).nextStartedActivity
            assertEquals(FeedBackActivity::class.java.name, i.component!!.className)
            assertEquals("联系客服", i.getStringExtra("title"))
            assertEquals("true", i.getStringExtra("isHome"))
        } finally {
            c.pause().stop().destroy()
        }
    }

    @Test
    fun ad() {
        set("TTAd" to "1", "need3rdConfig" to "1")
        replies["/api/switch"] = switchReply("3")
        val a = main()
        val box = FrameLayout(a)
        // The first AD post clears need3rdConfig before returning, as the assert right after it
        // shows, with no wait.
        EventAny.onPost(path, "AD", ADInfo(a, box, "Home"))
        assertEquals("0", stored("need3rdConfig"))
        // Only the activity's own flag now stops a second third-switch request.
        set("need3rdConfig" to "1")
        EventAny.onPost(path, "AD", ADInfo(a, box, "Home"))
        // Waits until the switch reply has stored TTAd "3" and two ad logs and two submits have
        // arrived.
        waitFor { stored("TTAd") == "3" && json("/api/adlog").size == 2 && json("/api/submit").size == 2 }
        // The stub's panel text carries the shown ecpm, here 310.50.
        assertTrue((box.getChildAt(0) as TextView).text.contains("310.50"))
        val log = json("/api/adlog")[0]
        assertEquals(listOf("show", "887000003", "Banner", path), listOf("stage", "ad_code", "ecpm_type", "path").map { log[it] })
        assertEquals(listOf("310.50", "Banner"), json("/api/submit")[0].let { listOf(it["ecpm"], it["ecpmType"]) })
        // A single switch request with step 3, despite the second post.
        assertEquals(listOf(3), json("/api/switch").map { it["step"] })
    }

    @Test
    fun adOnce() {
        set("TTAd" to "3")
        val a = main()
        // Two containers, both asked for before the first ad has loaded.
        val boxes = List(2) { FrameLayout(a) }
        // both asked for before the first ad has loaded
        boxes.forEach { EventAny.onPost(path, "AD", ADInfo(a, it, "Home")) }
        idle()
        // Only the first container gets the ad; the second request adds nothing.
        assertEquals(listOf(1, 0), boxes.map { it.childCount })
    }

    @Test
    fun thirdSwitch() {
        replies["/api/switch"] = switchReply("3")
        // Presets the flags plus kv, clears requests, runs one fresh activity through an AD post,
        // and waits until TTAd has changed and a Banner submit has arrived. It returns only the
        // ThirdSwitchOff submits.
        fun reports(vararg kv: Pair<String, String>): List<JSONObject> {
            set("TTAd" to "1", "need3rdConfig" to "1", *kv)
            requests.clear()
            val c = Robolectric.buildActivity(MainActivity::class.java).setup()
            try {
                EventAny.onPost(path, "AD", ADInfo(c.get(), FrameLayout(c.get()), "Home"))
                waitFor { stored("TTAd") != "1" && json("/api/submit").any { it["ecpmType"] == "Banner" } }
            } finally {
                c.pause().stop().destroy()
            }
            return json("/api/submit").filter { it["ecpmType"] == "ThirdSwitchOff" }
        }
        // With the sub-switch off, no ThirdSwitchOff report is sent and TTAd ends as "0".
        assertEquals(0, reports("SUB_SWITCHOFF" to "1").size)
        assertEquals("0", stored("TTAd"))
        reports("SUB_SWITCHOFF" to "0", "appDDIsSwitch_city" to "1", "appDDIsSwitch_city_name" to "深圳")
        // This report can arrive after the Banner submit, so it is waited on separately.
        waitFor { json("/api/submit").any { it["ecpmType"] == "ThirdSwitchOff" } }
        val d = json("/api/submit").single { it["ecpmType"] == "ThirdSwitchOff" }.getJSONObject("data")["description"] as String
        // d is the assert message, so a failure shows the whole description.
        assertTrue(d, "city：深圳" in d && d.endsWith("开关3"))
        assertEquals("3", stored("TTAd"))
        // With the city switch "0", no report is sent.
        assertEquals(0, reports("appDDIsSwitch_city" to "0").size)
        // Sets the channel in the app's metadata; it stays for the rest of this test, and with it
        // no report is sent even with the city switch on.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("INTE_CHANNEL", "71")
        assertEquals(0, reports("appDDIsSwitch_city" to "1").size)
    }

    @Test
    fun reward() {
        val a = main()
        val screen = a.findViewById<ViewGroup>(android.R.id.content)!!
        val box = FrameLayout(a)
        set("TTAd" to "0")
        EventAny.onPost(path, "AD_REWARD", ADInfo(a, box, "Home")).also { idle() }
        // With TTAd "0", nothing is added beyond the content's own child.
        assertEquals(1, screen.childCount)
        set("TTAd" to "3")
        MainActivity.ADOnce = false // reward ads do not heed ADOnce
        EventAny.onPost(path, "AD_REWARD", ADInfo(a, box, "Home")).also { idle() }
        // The reward panel goes on the activity's content view as a second child, never into the
        // passed container.
        assertTrue((screen.getChildAt(1) as TextView).text.contains("2100.00"))
        assertEquals(0, box.childCount)
    }

    @Test
    fun excessive() {
        main()
        set("TTAd" to "3")
        EventAny.onPost(path, "EXCESSIVE", null)
        // TTAd "3" starts nothing, while "1" below opens ExcessiveActivity.
        assertNull(shadowOf(app).nextStartedActivity)
        set("TTAd" to "1")
        EventAny.onPost(path, "EXCESSIVE", null)
        assertEquals(ExcessiveActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun submit() {
        set("TTAd" to "1")
        replies["/api/submit"] = """{"subSwitchOff":"1"}"""
        main()
        // A SubmitData post sends its fields to /api/submit as given, with the error-code list
        // kept in order.
        EventAny.onPost(path, "SubmitData", SubmitInfo("12.5", EcpmType.Splash, "no fill", 20005, listOf("20005", "gdt_112")))
        waitFor { stored("SUB_SWITCHOFF") == "1" }
        // The subSwitchOff reply leaves SUB_SWITCHOFF "1" and TTAd "0".
        assertEquals("0", stored("TTAd"))
        val b = json("/api/submit").single()
        assertEquals(listOf("12.5", "Splash", 20005, "no fill"), listOf(b["ecpm"], b["ecpmType"], b["errCode"], b.getJSONObject("data")["description"]))
        assertEquals("""["20005","gdt_112"]""", b.getJSONArray("errCodes").toString())
    }

    @Test
    fun back() {
        val a = main()
        // Only a key-down event is dispatched.
        fun back() = a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        back()
        assertFalse(a.isFinishing)
        // The first press only shows a toast and keeps the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        a.exitTime -= 2100 // the press was 2.1 s ago: the window (real time) has passed
        back()
        // Once the window has passed, the press counts as a first press again.
        assertFalse(a.isFinishing)
        back()
        // A second press inside the window finishes the activity.
        assertTrue(a.isFinishing)
    }
}
