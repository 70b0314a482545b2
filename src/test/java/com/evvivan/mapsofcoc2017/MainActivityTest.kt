/*
 * Robolectric tests of the main screen. They cover the toolbar, drawer and menu buttons, the back
 * and rating flow, the storage permission prompts, and the overlay-permission and gallery steps
 * that end in the floating window. start grants storage read permission unless told not to, so
 * only the permission tests see those prompts, and it idles before returning. navigate selects a
 * drawer item through onNavigationItemSelected, checks that the drawer closed and returns the
 * started intent. Gallery, registered under the gallery authority, answers the picked image's
 * query.
 */
package com.evvivan.mapsofcoc2017

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.support.design.widget.NavigationView
import com.evvivan.mapsofcoc2017.window.FloatWindow
import com.phuongpd.mapsofcoc2019.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(grantStorage: Boolean = true): MainActivity {
        if (grantStorage) shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Each call consumes the next started intent, so a second call returns the one after it, or
     * null.
     */
    private fun startedActivity(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    private fun navigate(activity: MainActivity, id: Int): Intent? {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(Gravity.START)
        idle()
        // Selects the item by calling the listener directly with the menu item, not by tapping it.
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        idle()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        return startedActivity(activity)
    }

    private fun dialogMessage() = latestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()

    private fun clickDialog(which: Int) {
        (latestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    @Test
    fun startShowsToolbarDrawerToggleAndMenuAndHidesTheNativeAdArea() {
        val activity = start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Maps of Base Layouts", toolbar.title)
        assertNotNull(toolbar.navigationIcon)
        // Lists every drawer text except the title, which the filter removes, in order.
        assertEquals(listOf("Town Hall layouts", "Open image", "Favorites", "Builder Hall layouts",
            "Free gems", "Army compositions"), texts(activity.findViewById(R.id.drawer)).filter { it != "Maps of Base Layouts" })
        // The native ad area stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adsLayout).visibility)
        assertNotNull(toolbar.menu.findItem(R.id.action_open))
    }

    @Test
    fun menuButtonsAndTheirLayoutsOpenTheirScreensAtOnce() {
        val activity = start()
        // Each button and the layout around it must open the same screen at once, with no warning
        // toast.
        val screens = mapOf(
            R.id.btn_top_maps to TownHallActivity::class.java, R.id.top_maps_layout to TownHallActivity::class.java,
            R.id.btn_favorite_map to FavoriteActivity::class.java, R.id.favorite_map_layout to FavoriteActivity::class.java,
            R.id.btn_builder_hall to BuildHallActivity::class.java, R.id.builder_hall_layout to BuildHallActivity::class.java,
            R.id.btn_free_gems to FreeGemsActivity::class.java, R.id.free_gems_layout to FreeGemsActivity::class.java,
            R.id.btn_army_compositions to ArmyActivity::class.java, R.id.army_compositions_layout to ArmyActivity::class.java)
        for ((id, screen) in screens) {
            assertTrue(activity.findViewById<View>(id).performClick())
            assertEquals(screen.name, startedActivity(activity)!!.component!!.className)
        }
        assertNull(latestToast())
    }

    @Test
    fun withoutNetworkTheOnlineScreensOpenAfterAWarning() {
        val activity = start()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, each online screen still opens, after the connection toast.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        for (id in listOf(R.id.btn_top_maps, R.id.btn_favorite_map, R.id.btn_builder_hall)) {
            activity.findViewById<View>(id).performClick()
            assertEquals("Cannot connect to the internet", latestToast())
            assertNotNull(startedActivity(activity))
        }
    }

    @Test
    fun drawerItemsLaunchTheirIntentsAndCloseTheDrawer() {
        val activity = start()
        val rate = navigate(activity, R.id.nav_rate)!!
        // By default, rating opens the store-app link for this package.
        assertEquals(Uri.parse("market://details?id=com.phuongpd.mapsofcoc2019"), rate.data)
        assertEquals(HelpActivity::class.java.name, navigate(activity, R.id.nav_help)!!.component!!.className)
        assertEquals("com.android.vending", navigate(activity, R.id.nav_more)!!.`package`)
        val privacy = navigate(activity, R.id.nav_privacy)!!
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertTrue(privacy.hasExtra("android.support.customtabs.extra.SESSION"))
        val share = navigate(activity, R.id.nav_share)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=com.phuongpd.mapsofcoc2019"))

        // With no store app, rating opens the web store page.
        shadowOf(app).checkActivities(true)
        // With checkActivities on and a browser registered only for the web page, rating is
        // expected to send the http address.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.phuongpd.mapsofcoc2019"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        assertEquals(store.data, navigate(activity, R.id.nav_rate)!!.data)
    }

    @Test
    fun backClosesTheDrawerAndAsksForARating() {
        val activity = start()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(Gravity.START)
        idle()
        // A single back press with the drawer open closes the drawer, and the rating dialog with
        // its three answers is expected as well.
        activity.onBackPressed()
        idle()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        val dialog = latestDialog() as AlertDialog
        assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("No, thanks", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertEquals("Don't ask again", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).text)
    }

    @Test
    fun rateDialogAnswers() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        var activity = start()
        activity.onBackPressed()
        // "No, thanks" finishes without setting dontshowagain, so the next start asks again. "Rate
        // now" opens a market link, finishes and sets the flag.
        clickDialog(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        assertFalse(prefs.getBoolean("dontshowagain", false))

        activity = start()
        activity.onBackPressed()
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals("market", startedActivity(activity)!!.data!!.scheme)
        assertTrue(activity.isFinishing)
        assertTrue(prefs.getBoolean("dontshowagain", false))

        // Clearing prefs lets the dialog show again. "Don't ask again" finishes, opens nothing and
        // sets the flag.
        prefs.edit().clear().commit()
        activity = start()
        activity.onBackPressed()
        clickDialog(AlertDialog.BUTTON_NEUTRAL)
        assertTrue(activity.isFinishing)
        assertNull(startedActivity(activity))
        assertTrue(prefs.getBoolean("dontshowagain", false))
    }

    @Test
    fun onceRatingIsDeclinedTwoPressesWithinTwoSecondsExit() {
        // With the flag set, back asks for a second press instead. After 2100 ms the window has
        // passed, so the next press only warns again, and one more press within the window
        // finishes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dontshowagain", true).commit()
        val activity = start()
        activity.onBackPressed()
        assertEquals("Press back again to exit", latestToast())
        assertFalse(activity.isFinishing)
        idleFor(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storagePermissionIsAskedOnStartAndADenialExplains() {
        val activity = start(grantStorage = false)
        val request = shadowOf(activity).lastRequestedPermission
        // The test expects request code 9009 and only the read permission. A denial answers with
        // the explanation dialog.
        assertEquals(9009, request.requestCode)
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(9009, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.alert_explain_mes), dialogMessage())
    }

    @Test
    fun rationaleDialogAsksOnYesAndExplainsOnNo() {
        // When a rationale is due, start requests nothing yet and shows the request message. Yes
        // then requests with 9009. On a new start, No shows the explanation.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        val activity = start(grantStorage = false)
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(app.getString(R.string.alert_request_mes), dialogMessage())
        clickDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals(9009, shadowOf(activity).lastRequestedPermission.requestCode)

        start(grantStorage = false)
        clickDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.alert_explain_mes), dialogMessage())
    }

    /** The gallery: answers a picked image's DATA column with its file path. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Only query is used; it returns one row whose DATA column is the uri's path parameter.
         * The other methods do nothing.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(uri.getQueryParameter("path"))) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun overlayPermissionThenAGalleryPickOpensTheFloatingWindow() {
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        // A real file with PNG bytes, placed in the cache directory, is the image that will be
        // picked.
        val image = File(app.cacheDir, "picked.png").apply { writeBytes(pngBytes()) }
        ShadowSettings.setCanDrawOverlays(false)
        val activity = start()
        // Without overlay permission, the pick button first opens the overlay settings for a
        // result. A cancelled answer starts nothing more.
        activity.findViewById<View>(R.id.btnPickupLayout).performClick()
        val overlay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Once drawing is allowed, the same settings result starts ACTION_PICK.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        // The picked uri carries the file path for Gallery to return. Two services follow:
        // CLOSE_ALL first, then FloatWindow with that path.
        val picked = Intent().setData(Uri.parse("content://gallery/image?path=" + image.path))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        val closeAll = shadowOf(app).nextStartedService
        val show = shadowOf(app).nextStartedService
        assertEquals(FloatWindow::class.java.name, show.component!!.className)
        assertEquals("CLOSE_ALL", closeAll.action)
        assertEquals(image.path, show.getStringExtra("path"))

        // A result with no data ends in the storage toast.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent())
        assertEquals("The app needs to read your storage to open an image in the floating window.", latestToast())
    }
}
