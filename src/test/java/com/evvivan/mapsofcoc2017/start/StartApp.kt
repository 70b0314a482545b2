/*
 * Finds the launcher activity through the package manager's launch intent, takes it through its
 * start-up lifecycle with setup and idles the main looper before reading the screen. The view tree
 * is then walked depth-first from the decor view, collecting visible toolbars, buttons and
 * non-empty texts, plus the drawer's menu titles, and last the permissions the activity asked for.
 */
package com.evvivan.mapsofcoc2017.start

import android.support.design.widget.NavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evvivan.mapsofcoc2017.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: runs the launcher activity that the manifest names in Robolectric
 * and prints what its screen shows. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun show(view: View, out: MutableList<String>) {
        // The drawer is listed by its menu titles even while hidden, and its children are not
        // walked.
        if (view is NavigationView) {
            out.add("Drawer (closed): " + (0 until view.menu.size()).joinToString(", ") { view.menu.getItem(it).title })
            return
        }
        if (view.visibility != View.VISIBLE) return
        // Toolbar comes before ViewGroup and Button before TextView, since each is a subclass of
        // the later type; a toolbar yields only its title.
        when (view) {
            is Toolbar -> out.add("Toolbar: ${view.title}")
            is Button -> out.add("[${view.text}]")
            is TextView -> if (view.text.isNotEmpty()) out.add(view.text.toString())
            is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it), out) }
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails with an exception if the manifest names no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        idle()
        val screen = mutableListOf("Screen: ${activityClass.simpleName} \"${activity.title}\"")
        show(activity.window.decorView, screen)
        // Only the most recent permission request is shown.
        shadowOf(activity).lastRequestedPermission?.let {
            screen.add("Asks for: " + it.requestedPermissions.joinToString())
        }
        println(screen.joinToString("\n"))
    }
}
