/*
 * Drives the app from its launcher intent through each screen it starts, until the
 * customer-service screen opens or 20 s pass. The loop advances the main looper in 50 ms steps and
 * starts any activity the app has asked for. Once on the main screen it taps the me tab and then
 * the overlay's first button. start and show print each screen's extras and view tree and save a
 * picture of it numbered by step, while print walks the visible views depth first.
 */
package com.special.integration

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.special.integration.essential.InteRouterPath
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.time.Duration

/**
 * Starts the app as its users do: the launcher intent, against the server at InteAPI.BASE_URL (run
 * `node stubs/server/server.js` first). Plays the system's part of starting each activity that the app
 * asks for, prints each screen's view tree and saves a picture of it under target/screens/; on the main
 * screen it opens the "me" tab and taps the customer-service button.
 * Runs only when named: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Numbers the saved pictures in the order they are taken.
     */
    private var step = 0

    @Test
    fun launch() {
        // the device is online, as the customer page needs
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // screen always holds the last activity started.
        var screen: Activity = start(launcher)
        // A wall-clock limit, with the looper advanced alongside, so both posted work and the real
        // server's replies get time.
        val deadline = System.currentTimeMillis() + 20_000
        var tapped = false
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val next = shadowOf(app).nextStartedActivity
            // Intents without a component name no activity class to build, so they are skipped.
            if (next != null && next.component != null) {
                screen = start(next)
            } else if (!tapped && screen.javaClass.simpleName == "MainActivity") {
                // The tap happens only once, with pictures taken before and after the tab switch.
                tapped = true
                show(screen)
                screen.findViewById<View>(R.id.tabMe).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                show(screen)
                screen.window.decorView.findViewWithTag<ViewGroup>("main_activity_me_overlay").getChildAt(0).performClick()
            } else if (screen.javaClass.simpleName == "FeedBackActivity") {
                break
            }
        }
        // When the last screen has no webView, the method returns without printing.
        println("Last screen: ${screen.javaClass.simpleName}; loaded: ${shadowOf(screen.findViewById<android.webkit.WebView>(R.id.webView) ?: return).lastLoadedUrl}")
    }

    private fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className)
        // Prints each extra by key, or nothing when the intent has none.
        println("== start ${cls.simpleName} ${intent.extras?.keySet()?.associateWith { intent.extras!!.get(it) } ?: ""}")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
        // A screen that finished during setup is not drawn.
        if (!activity.isFinishing) show(activity)
        return activity
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("-- ${activity.javaClass.simpleName} (content ${InteRouterPath.FRAGMENT_MAIN.takeIf { activity.javaClass.simpleName == "MainActivity" } ?: ""})")
        print(root, 1)
        // Width and height are at least 1, since the view may not have been laid out yet and a
        // bitmap can't be empty.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // step is raised first, so pictures are numbered from 1.
        val file = File("target/screens/${++step}-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved $file")
    }

    private fun print(view: View, depth: Int) {
        // Hidden and gone views are skipped, together with their children.
        if (view.visibility != View.VISIBLE) return
        // Only positive ids are looked up, and an id whose name can't be found is dropped.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        println("   ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
