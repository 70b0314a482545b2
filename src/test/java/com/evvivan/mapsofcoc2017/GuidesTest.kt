/*
 * Robolectric tests of the free-gems, army and help screens. guidePages lays out the card list and
 * opens each card's popup. It checks that the popup's WebView loaded an existing asset page under
 * the given folder, then closes the popup with OK. It returns one "title=file" entry per card, so
 * tests can check the first and last cards.
 */
package com.evvivan.mapsofcoc2017

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.phuongpd.mapsofcoc2019.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuidesTest {

    /** Opens each card's popup (by the card, then by its button) and returns the pages they load. */
    private fun guidePages(screen: Class<out Activity>, folder: String, count: Int): List<String> {
        val activity = Robolectric.buildActivity(screen).setup().get()
        idle()
        // The banner ad stays hidden on both guide screens.
        assertEquals(View.GONE, activity.findViewById<AdView>(R.id.adView).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.rv_free_gems)
        // A 480-by-100000 layout is tall enough that every card gets a view holder, so
        // findViewHolderForAdapterPosition finds each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 100000)
        assertEquals(count, list.adapter!!.itemCount)
        return (0 until count).map { position ->
            val card = list.findViewHolderForAdapterPosition(position)!!.itemView
            // Even positions click the card and odd ones click its button, so both openers are
            // tested: card 0, button 1, card 2, and so on.
            val opener = if (position % 2 == 0) card else card.findViewById(R.id.btn_get_free_gems)
            assertTrue(opener.performClick())
            val popup = latestDialog()!!
            assertTrue(popup.isShowing)
            val url = shadowOf(popup.findViewById<WebView>(R.id.wv_content)).lastLoadedUrl
            assertTrue(url.startsWith("file:///android_asset/$folder/"))
            // The page is there to open.
            activity.assets.open(url.removePrefix("file:///android_asset/")).close()
            popup.findViewById<View>(R.id.btn_ok).performClick()
            assertFalse(popup.isShowing)
            // Builds entries such as "Dragon=dragons.html": the card title, then the page's file
            // name.
            card.findViewById<TextView>(R.id.tv_title).text.toString() + "=" + url.substringAfterLast('/')
        }
    }

    @Test
    fun freeGemsOpensEachOfItsTwentyFourGuides() {
        val pages = guidePages(FreeGemsActivity::class.java, "gems", 24)
        assertEquals("Bigger Coffers=bigger_coffers.html", pages.first())
        assertEquals("Sharing is Caring=sharing_is_caring.html", pages.last())
    }

    @Test
    fun armyOpensEachOfItsEightGuides() {
        val pages = guidePages(ArmyActivity::class.java, "army", 8)
        assertEquals("Dragon=dragons.html", pages.first())
        assertEquals("LavaLoonion=lavaloonion.html", pages.last())
    }

    @Test
    fun helpScreenShowsTheHelpText() {
        // The help screen is titled Help and holds a single text, which starts with "Town Hall and
        // Builder Hall".
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals("Help", activity.title)
        assertTrue(texts(activity.findViewById(android.R.id.content)).single().startsWith("Town Hall and Builder Hall"))
    }
}
