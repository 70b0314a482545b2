/*
 * Drives the two floating-image window services through Robolectric service controllers and checks
 * what they leave in the window manager and the notification manager. Windows are read from the
 * shadow window manager's list of added views, so a closed window shows as an empty list.
 * FloatWindow is opened and closed by onStartCommand calls with intents built through
 * StandOutWindow; SimpleWindow gets its image path in its start intent, then is moved, resized and
 * closed by touches, a click, a broadcast or destroy. Each read of image writes the PNG into the
 * cache directory afresh.
 */
package com.evvivan.mapsofcoc2017

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.evvivan.mapsofcoc2017.window.FloatWindow
import com.evvivan.mapsofcoc2017.window.SimpleWindow
import com.phuongpd.mapsofcoc2019.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import wei.mark.standout.StandOutWindow
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WindowsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val windowManager get() = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val image get() = File(app.cacheDir, "float.png").apply { writeBytes(pngBytes()) }.path

    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views

    @Test
    fun floatWindowShowsTheImageAtThePathWithItsNotificationUntilClosed() {
        val controller = Robolectric.buildService(FloatWindow::class.java).create()
        val service = controller.get()
        val path = image
        // The image path rides in the intent's path extra; this start uses startId 1 and the close
        // below uses 2.
        service.onStartCommand(StandOutWindow.a(app, FloatWindow::class.java, 0).putExtra("path", path), 0, 1)
        // single fails the test unless exactly one window was added.
        val window = windows().single()
        assertNotNull(window.findViewById<ImageView>(R.id.iv_content).drawable)
        assertTrue(service.u(0))
        val params = window.layoutParams as WindowManager.LayoutParams
        assertEquals(700, params.width)
        assertEquals(600, params.height)
        val notification = notifications.allNotifications.single()
        assertEquals("Floating image : Showing", shadowOf(notification).contentTitle)
        assertEquals("Tap to close the floating image", shadowOf(notification).contentText)

        service.onStartCommand(StandOutWindow.b(app, FloatWindow::class.java, 0), 0, 2)
        assertFalse(service.u(0))
        // The window and notification are checked only after the main looper has run a second
        // ahead, so their removal need not happen inside onStartCommand itself.
        idleFor(1000)
        assertTrue(windows().isEmpty())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    /**
     * Dispatches straight to the view, so its own touch handling runs with the given x and y as
     * its coordinates.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0).apply { setLocation(x, y) })

    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    fun simpleWindowIsSizedDraggedResizedAndClosedByItsButton() {
        // SimpleWindow reads its image from the imagepath extra, unlike FloatWindow's path.
        val controller = Robolectric.buildService(SimpleWindow::class.java, Intent().putExtra("imagepath", image)).create().startCommand(0, 1)
        val service = controller.get()
        val root = windows().single()
        val params = root.layoutParams as WindowManager.LayoutParams
        assertEquals(240, params.width)
        assertEquals(400, params.height)
        assertNotNull(root.findViewById<ImageView>(R.id.iv_content).drawable)
        assertEquals("Click me to close", shadowOf(notifications.getNotification(100)).contentText)

        // Dragging from (10, 10) to (40, 30) moves the window by the 30 px and 20 px between them.
        touch(root, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(root, MotionEvent.ACTION_MOVE, 40f, 30f)
        assertEquals(30, params.x)
        assertEquals(20, params.y)
        val resize = root.findViewById<View>(R.id.btn_resize)
        // The resize handle adds the finger's move to the size: 240 + 50 = 290 wide and 400 − 100
        // = 300 high.
        touch(resize, MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(resize, MotionEvent.ACTION_MOVE, 50f, -100f)
        assertEquals(290, params.width)
        assertEquals(300, params.height)

        // The close button both removes the window and stops the service; the close receiver stays
        // registered until destroy.
        root.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(windows().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertFalse(closeReceiverRegistered())
    }

    /**
     * True while a receiver for the CLOSE_ACTIVITY action, which the landscape test broadcasts to
     * close the window, is registered.
     */
    private fun closeReceiverRegistered() =
        shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction("android.intent.CLOSE_ACTIVITY") }

    @Test
    fun simpleWindowStoppedFromOutsideTakesItsWindowAndReceiverAlong() {
        // No imagepath extra is given, yet the service still starts and registers its close
        // receiver.
        val controller = Robolectric.buildService(SimpleWindow::class.java, Intent()).create().startCommand(0, 1)
        assertTrue(closeReceiverRegistered())
        // destroy alone, without the close button, removes the window and unregisters the
        // receiver.
        controller.destroy()
        assertTrue(windows().isEmpty())
        assertFalse(closeReceiverRegistered())
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land-mdpi")
    fun simpleWindowInLandscapeClosesFromItsNotification() {
        val service = Robolectric.buildService(SimpleWindow::class.java, Intent()).create().startCommand(0, 1).get()
        // At 800×400 px in landscape the window comes out square, 320 by 320.
        val params = windows().single().layoutParams as WindowManager.LayoutParams
        assertEquals(320, params.width)
        assertEquals(320, params.height)
        app.sendBroadcast(Intent("android.intent.CLOSE_ACTIVITY"))
        // The broadcast reaches the receiver only once idle runs the main looper.
        idle()
        assertTrue(windows().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun simpleWindowStartedWithNoIntentShowsTheError() {
        // A null intent, both for the controller and for onStartCommand, makes the service show
        // the error as a toast.
        Robolectric.buildService(SimpleWindow::class.java, null).create().get().onStartCommand(null, 0, 1)
        assertEquals("The floating window could not start", latestToast())
    }
}
