/*
 * Robolectric tests of the favorites grid and the fullscreen viewer, run against an ImageServer
 * whose received request paths are asserted. Favorites are written through FavoriteDb before an
 * activity starts. The viewer helper builds the same map-list and current-index extras that the
 * grids send. Async work goes through pausedAsyncTasks and is released with runAll or finish, so
 * tests can check the screen both before and after a download.
 */
package com.evvivan.mapsofcoc2017

import android.app.ProgressDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.evvivan.mapsofcoc2017.model.MapObj
import com.evvivan.mapsofcoc2017.util.FavoriteDb
import com.evvivan.mapsofcoc2017.window.FloatWindow
import com.phuongpd.mapsofcoc2019.R
import org.junit.After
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
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FavoritesViewerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val server = ImageServer()
    private val tasks = pausedAsyncTasks()

    /**
     * Each test gets its own server as a field, and the server is closed here after the test.
     */
    @After
    fun stopServer() = server.close()

    private fun favorites() = FavoriteDb(app).open()

    /**
     * Each path becomes a MapObj at level "4", and position becomes the viewer's starting index, 0
     * by default.
     */
    private fun viewer(vararg paths: String, position: Int = 0): FullscreenActivity {
        val maps = ArrayList(paths.map { MapObj().apply { level = "4"; path = it } })
        val intent = Intent(app, FullscreenActivity::class.java)
            .putParcelableArrayListExtra(TownHallActivity.getMapListKey(), maps)
            .putExtra(TownHallActivity.getCurrentIdKey(), position)
        return Robolectric.buildActivity(FullscreenActivity::class.java, intent).setup().get()
    }

    /**
     * Resolves the btn_fav star to the resource its top compound drawable was created from, so
     * tests can compare it with ic_btn_star or ic_btn_star_border.
     */
    private fun FullscreenActivity.star() = shadowOf(findViewById<Button>(R.id.btn_fav).compoundDrawables[1]).createdFromResId

    private fun FullscreenActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun favoritesListThumbnailsOpenTheViewerAndTheStarRemovesThem() {
        // The empty level and the space in the second path check two things: the grid still lists
        // both, and the space is sent encoded as %20.
        favorites().addFavorite("", "maps/one.png")
        favorites().addFavorite("", "maps/two 2.png")
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rvThumb)
        // Running the tasks alone leaves the grid empty; the test expects both items only after
        // idle().
        tasks.runAll()
        assertEquals(0, grid.adapter!!.itemCount)
        idle()
        assertEquals(2, grid.adapter!!.itemCount)
        idleUntil { server.requests.size >= 2 }
        assertEquals(setOf("/maps/one.png", "/maps/two%202.png"), server.requests.toSet())

        // Tapping position 1 opens the viewer at index 1 with both paths in stored order, and the
        // spaces stay unencoded in the extras.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(1, intent.getIntExtra(TownHallActivity.getCurrentIdKey(), -1))
        assertEquals(listOf("maps/one.png", "maps/two 2.png"),
            intent.getParcelableArrayListExtra<MapObj>(TownHallActivity.getMapListKey())!!.map { it.path })

        // Removing the first favorite leaves one item and keeps the empty view hidden. Removing
        // the last one shows the empty view and leaves no rows in the database.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_li_favorite).performClick()
        assertEquals("Removed from favorites", latestToast())
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        idle()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_li_favorite).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(0, favorites().favorites.count)
    }

    @Test
    fun favoritesShowTheEmptyViewWhenThereAreNone() {
        // With no favorites, finishing the load shows the empty view and hides the spinner.
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        tasks.finish()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun viewerDownloadsPagesStarsReloadsAndPopsUp() {
        val activity = viewer("maps/a.png", "maps/b.png", "maps/c.png")
        // The progress dialog covers the first download and closes once the task finishes. The
        // first page has no left arrow and is not starred yet.
        assertTrue((latestDialog() as ProgressDialog).isShowing)
        tasks.finish()
        assertFalse(latestDialog()!!.isShowing)
        assertEquals("/maps/a.png", server.requests.last())
        assertNotNull(activity.findViewById<ImageView>(R.id.fullscreen_content).drawable)
        assertFalse(activity.shown(R.id.btn_left))
        assertTrue(activity.shown(R.id.btn_right))
        assertEquals(R.drawable.ic_btn_star_border, activity.star())

        // Starring writes exactly one row for the current path and turns the icon filled.
        activity.findViewById<View>(R.id.btn_fav).performClick()
        assertEquals("Added to favorites", latestToast())
        assertEquals(R.drawable.ic_btn_star, activity.star())
        assertEquals(1, favorites().findByPath("maps/a.png").count)

        // The middle page shows both arrows and is unstarred, and the last page hides the right
        // arrow.
        activity.findViewById<View>(R.id.btn_right).performClick()
        tasks.finish()
        assertTrue(activity.shown(R.id.btn_left) && activity.shown(R.id.btn_right))
        assertEquals(R.drawable.ic_btn_star_border, activity.star())
        activity.findViewById<View>(R.id.btn_right).performClick()
        tasks.finish()
        assertEquals("/maps/c.png", server.requests.last())
        assertFalse(activity.shown(R.id.btn_right))

        // Both left taps come before the tasks finish and bring the viewer back to a.png. That
        // page is still starred, so the next tap removes it.
        activity.findViewById<View>(R.id.btn_left).performClick()
        activity.findViewById<View>(R.id.btn_left).performClick()
        tasks.finish()
        assertEquals(R.drawable.ic_btn_star, activity.star())
        activity.findViewById<View>(R.id.btn_fav).performClick()
        assertEquals("Removed from favorites", latestToast())
        assertEquals(R.drawable.ic_btn_star_border, activity.star())
        assertEquals(0, favorites().findByPath("maps/a.png").count)

        val requests = server.requests.size
        // Reload downloads the current page again, which is a.png.
        activity.findViewById<View>(R.id.btn_reload).performClick()
        tasks.finish()
        assertTrue(server.requests.size > requests)
        assertEquals("/maps/a.png", server.requests.last())

        // With overlay drawing allowed, the popup starts two services. The test checks the second
        // one: FloatWindow, given the path cacheDir/fkc.jpg.
        ShadowSettings.setCanDrawOverlays(true)
        activity.findViewById<View>(R.id.btn_popup).performClick()
        shadowOf(app).nextStartedService
        val show = shadowOf(app).nextStartedService
        assertEquals(FloatWindow::class.java.name, show.component!!.className)
        assertEquals(app.cacheDir.path + "/fkc.jpg", show.getStringExtra("path"))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun viewerReportsCancelledAndFailedDownloads() {
        val activity = viewer("maps/a.png")
        assertFalse(activity.shown(R.id.btn_left) || activity.shown(R.id.btn_right))
        (latestDialog() as ProgressDialog).getButton(ProgressDialog.BUTTON_POSITIVE).performClick()
        idle()
        tasks.finish()
        assertEquals("Download cancelled", latestToast())
        assertTrue(server.requests.isEmpty())

        // A viewer opened on missing/a.png is expected to end with the connection toast.
        viewer("missing/a.png")
        tasks.finish()
        assertEquals("Cannot connect to the internet", latestToast())
    }
}
