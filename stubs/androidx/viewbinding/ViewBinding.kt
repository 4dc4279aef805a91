/*
 * Stand-in for androidx.viewbinding:viewbinding (the view-binding runtime that Android's build
 * plugin brings; not served here): the one member that the binding classes implement.
 */
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
