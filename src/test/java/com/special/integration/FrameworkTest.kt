/*
 * Checks rules of the shared framework the app builds on. It covers EventAny delivery by path on
 * the main looper, and fragment switching with Tool.switchContent. It also covers ReadAndWrite
 * storage per file and key, DragFloatActionView telling a drag from a click, and Permission
 * callbacks matched by request code.
 */
package com.special.integration

import android.content.pm.PackageManager.PERMISSION_GRANTED as OK
import android.os.Looper
import android.view.MotionEvent.*
import android.widget.FrameLayout
import androidx.fragment.app.*
import com.special.integration.essential.InteRouterPath
import com.special.integration.layer.alayer.main.MainActivity
import com.special.synthesize.common.*
import com.special.synthesize.custom.view.DragFloatActionView
import com.special.synthesize.essential.EventAny
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** Rules of the framework com.special.synthesize. */
@RunWith(RobolectricTestRunner::class)
class FrameworkTest : AppTest() {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun events() {
        // Built here rather than through launch, so the test can destroy it partway through.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val m = c.get()
        try {
            var shown = m.tagFragment
            // post sends the Content event, asking for the main fragment, to the given path.
            val post = { path: String -> EventAny.onPost(path, "Content", InteRouterPath.FRAGMENT_MAIN) }
            thread { post("/Irp/Alayer/Main") }.join()
            // delivered by the main looper, not on the posting thread
            assertSame(shown, m.tagFragment)
            idle()
            assertNotSame(shown, m.tagFragment)
            shown = m.tagFragment
            // An event to another path leaves MainActivity's fragment as it is.
            post("/Irp/Alayer/Other")
            c.pause().stop().destroy()
            // Once destroyed, the activity no longer receives events for its path.
            post("/Irp/Alayer/Main")
            assertSame(shown, m.tagFragment)
        } finally {
            if (!m.isDestroyed) c.pause().stop().destroy()
        }
    }

    @Test
    fun switchContent() {
        val a = launch(FragmentActivity::class.java)
        val (x, y) = Fragment() to Fragment()
        val id = android.R.id.content
        // With no current fragment the new one is added, and each call returns the fragment
        // switched to.
        assertSame(x, Tool.switchContent(a, id, null, x, "x"))
        assertSame(y, Tool.switchContent(a, id, x, y, "y"))
        idle()
        // Switching back to x reuses the fragment already added: x is shown and y hidden, and no
        // third fragment appears.
        Tool.switchContent(a, id, y, x, "x")
        idle()
        assertTrue(!x.isHidden && y.isHidden)
        assertEquals(listOf("x", "y"), a.supportFragmentManager.fragments.map { it.tag })
    }

    @Test
    fun readAndWrite() {
        val rw = ReadAndWrite
        rw.write(app, "A", "k", "1")
        rw.write(app, "B", "k", "2")
        // A null context writes nothing and reads give null, and files A and B keep separate
        // values for the same key.
        rw.write(null, "A", "k", "3")
        val read = listOf(rw.read(app, "A", "k"), rw.read(app, "B", "k"), rw.read(app, "A", "j"), rw.read(null, "A", "k"))
        assertEquals(listOf("1", "2", null, null), read)
    }

    @Test
    fun drag() {
        val a = launch(FragmentActivity::class.java)
        val v = DragFloatActionView(a, null)
        a.setContentView(FrameLayout(a).apply { addView(v, 100, 100) })
        var clicks = 0
        v.setOnClickListener { clicks++ }
        // A touch at y 50 and the given x, with all events stamped at time 0.
        fun touch(action: Int, x: Float = 50f) = a.dispatchTouchEvent(obtain(0, 0, action, x, 50f, 0))
        idle()
        touch(ACTION_DOWN)
        // Down then up at the same point counts as a click.
        touch(ACTION_UP)
        idle()
        assertEquals(1, clicks)
        touch(ACTION_DOWN)
        // A 40 px move drags the view by 40, and the release does not count as a click.
        touch(ACTION_MOVE, 90f)
        touch(ACTION_UP, 90f)
        idle()
        assertEquals(40f, v.translationX)
        assertEquals(1, clicks)
    }

    @Test
    fun permission() {
        val m = launch(MainActivity::class.java)
        val got = mutableListOf<Boolean>()
        Permission.getInstance().request(m, 1, arrayOf("android.permission.CAMERA")) { got += it }
        // A result with another request code leaves the callback uncalled.
        m.onRequestPermissionsResult(2, arrayOf(), intArrayOf(OK))
        assertTrue(got.isEmpty())
        m.onRequestPermissionsResult(1, arrayOf(), intArrayOf(OK))
        assertEquals(listOf(true), got)
    }
}
