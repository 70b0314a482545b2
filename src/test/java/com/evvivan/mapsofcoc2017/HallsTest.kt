/*
 * Robolectric tests of the Town Hall and Builder Hall screens, run against a fake database that is
 * set up before each test. Layout dates are given out of order, so the tests can check
 * newest-first sorting. paths reads a grid's order from the intent its first item sends, and
 * chooseLevel taps a level row in a menu list. Chosen levels and hint flags are checked in the
 * default shared preferences.
 */
package com.evvivan.mapsofcoc2017

import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.evvivan.mapsofcoc2017.model.MapObj
import com.getkeepsafe.taptargetview.TapTargetView
import com.phuongpd.mapsofcoc2019.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HallsTest {

    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * Builds one JSON child keyed by name, with path maps/<name>.png. For example, layout("bh5",
     * 7) gives "bh5": {..., "path": "maps/bh5.png", "date": 7}.
     */
    private fun layout(name: String, date: Long) = """"$name": {"id": "$name", "name": "$name", "path": "maps/$name.png", "date": $date}"""

    @Before
    fun database() {
        // Town Hall 4 farming has dates 100, 300 and 200, so newest first is th4-new, th4-mid,
        // th4-old. There is no hall_4_war key, so the level-4 war tab is empty. There is also no
        // build_hall_8 key, which the warning test relies on.
        useDatabase("""{
            "hall_4_farming": {${layout("th4-old", 100)}, ${layout("th4-new", 300)}, ${layout("th4-mid", 200)}},
            "hall_9_war": {${layout("th9-war", 5)}},
            "build_hall_3": {${layout("bh3-old", 1)}, ${layout("bh3-new", 2)}},
            "build_hall_5": {${layout("bh5", 7)}}
        }""")
    }

    private fun hasHint(activity: android.app.Activity): Boolean {
        // Searches the whole view tree, depth first, for a TapTargetView.
        fun find(view: View): Boolean = view is TapTargetView ||
            (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    /** The paths a layout grid shows, in order, read from the items' click intents. */
    private fun paths(activity: android.app.Activity, grid: RecyclerView): List<String?> {
        // An empty grid gives an empty list without a click. Otherwise the first item's click must
        // open FullscreenActivity at index 0, and its extras list every shown layout as
        // "level:path".
        if (grid.adapter!!.itemCount == 0) return emptyList()
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullscreenActivity::class.java.name, intent.component!!.className)
        assertEquals(0, intent.getIntExtra(TownHallActivity.getCurrentIdKey(), -1))
        return intent.getParcelableArrayListExtra<MapObj>(TownHallActivity.getMapListKey())!!.map { it.level + ":" + it.path }
    }

    private fun pages(activity: TownHallActivity): List<View> {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Pager children are sorted by left edge so the farming page comes before the war page.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
    }

    private fun chooseLevel(activity: android.app.Activity, menu: Int, level: String) {
        val list = activity.findViewById<RecyclerView>(menu)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Taps the row whose only text ends with the level. Afterwards exactly that row must be
        // selected, which is checked by the last word of its text.
        rows.first { texts(it).single().endsWith(level) }.performClick()
        idle()
        assertEquals(listOf(level), rows.filter { it.isSelected }.map { texts(it).single().substringAfterLast(' ') })
    }

    @Test
    fun townHallListsEachTabNewestFirstAndChoosingALevelReloadsBoth() {
        val activity = Robolectric.buildActivity(TownHallActivity::class.java).setup().get()
        idle()
        assertEquals("Town Hall 4", activity.title)
        val (farming, war) = pages(activity).map { it.findViewById<RecyclerView>(R.id.rvThumb) }
        assertEquals(listOf("4:maps/th4-new.png", "4:maps/th4-mid.png", "4:maps/th4-old.png"), paths(activity, farming))
        assertEquals(View.VISIBLE, (war.parent as View).findViewById<View>(R.id.emptyLayout).visibility)
        assertEquals(View.GONE, (war.parent as View).findViewById<View>(R.id.progressBar).visibility)

        val sheet = activity.findViewById<View>(R.id.fab_sheet)
        // The sheet needs 2000 ms to open, and again 2000 ms to close after level 9 is chosen.
        // Both tabs then reload for level 9: farming is empty and war holds th9-war.
        activity.findViewById<View>(R.id.fab).performClick()
        idleFor(2000)
        assertEquals(View.VISIBLE, sheet.visibility)
        chooseLevel(activity, R.id.rvMenuBuilderHall, "9")
        idleFor(2000)
        assertEquals(View.INVISIBLE, sheet.visibility)
        assertEquals("Town Hall 9", activity.title)
        assertEquals(9, prefs.getInt("town_hall_level", 0))
        assertEquals(emptyList<String>(), paths(activity, farming))
        assertEquals(listOf("9:maps/th9-war.png"), paths(activity, war))
        assertEquals(View.GONE, (war.parent as View).findViewById<View>(R.id.emptyLayout).visibility)
    }

    @Test
    fun townHallLevelDefaultsToFourAndZeroIsTheTrollBase() {
        // With no saved level the screen opens at 4; a saved 0 shows the troll bases title instead
        // of a level.
        assertEquals("Town Hall 4", Robolectric.buildActivity(TownHallActivity::class.java).setup().get().title)
        prefs.edit().putInt("town_hall_level", 0).commit()
        assertEquals("Troll bases", Robolectric.buildActivity(TownHallActivity::class.java).setup().get().title)
    }

    @Test
    fun hintShowsUntilItIsTapped() {
        val first = Robolectric.buildActivity(TownHallActivity::class.java).setup().get()
        idle()
        // The hint shows on a first start. Once both flags are set, neither hall screen shows it.
        assertTrue(hasHint(first))
        prefs.edit().putBoolean("hintTownHall", true).putBoolean("hintBuilderHall", true).commit()
        assertFalse(hasHint(Robolectric.buildActivity(TownHallActivity::class.java).setup().get()))
        assertFalse(hasHint(Robolectric.buildActivity(BuildHallActivity::class.java).setup().get()))
    }

    @Test
    fun builderHallListsLevelThreeNewestFirstAndChoosingALevelReloads() {
        val activity = Robolectric.buildActivity(BuildHallActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rvThumb)
        // Builder Hall defaults to level 3, whose two layouts come newest first.
        idleUntil { grid.adapter!!.itemCount > 0 }
        assertEquals("Builder Hall 3", activity.title)
        assertEquals(listOf("3:maps/bh3-new.png", "3:maps/bh3-old.png"), paths(activity, grid))

        // Records the thread of every data-changed notice. The test can then require that the
        // reload after choosing level 5 notifies only on the main thread.
        val notifiedOn = mutableListOf<Thread>()
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { notifiedOn += Thread.currentThread() }
        })
        chooseLevel(activity, R.id.rvTownHallList, "5")
        idleUntil { grid.adapter!!.itemCount == 1 }
        assertTrue(notifiedOn.isNotEmpty() && notifiedOn.all { it == Looper.getMainLooper().thread })
        assertEquals("Builder Hall 5", activity.title)
        assertEquals(5, prefs.getInt("builder_hall_level", 0))
        assertEquals(listOf("5:maps/bh5.png"), paths(activity, grid))
        // Once layouts have arrived, no warning toast appears, even past the 4000 ms mark.
        idleFor(4100)
        assertNull(latestToast())
    }

    @Test
    fun builderHallWarnsAfterFourSecondsWhenNothingCame() {
        // Level 8 has no key, so the grid stays empty, and only create() runs. The warning must be
        // absent 3900 ms after the empty view appears and present 200 ms later.
        prefs.edit().putInt("builder_hall_level", 8).commit()
        val activity = Robolectric.buildActivity(BuildHallActivity::class.java).create().get()
        idleUntil { activity.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        idleFor(3900)
        assertNull(latestToast())
        idleFor(200)
        assertEquals("Cannot connect to the internet", latestToast())
    }
}
