/*
 * Checks, under Robolectric at mdpi density, the app's smaller parts in isolation: the favorites
 * database, filling a native ad view, grid and view sizing, the town hall lists and tap zoom on an
 * image. mdpi makes one dp one pixel, so every size the tests measure or expect is in plain
 * pixels. The ad test hands the presenter a hand-made ad object, and the tap test replaces the
 * attacher's zoom animation with a recorder of the requested scale.
 */
package com.evvivan.mapsofcoc2017

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import com.evvivan.mapsofcoc2017.ads.NativeAdPresenter
import com.evvivan.mapsofcoc2017.util.AutofitRecyclerView
import com.evvivan.mapsofcoc2017.util.FavoriteDb
import com.evvivan.mapsofcoc2017.util.MarginDecoration
import com.evvivan.mapsofcoc2017.util.SquareImageView
import com.evvivan.mapsofcoc2017.util.TownHallProvider
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.phuongpd.mapsofcoc2019.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uk.co.senab.photoview.PhotoViewAttacher
import uk.co.senab.photoview.b

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mdpi")
class PartsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds an EXACTLY spec, so a view takes the given size unless its own onMeasure overrides
     * it, as SquareImageView does for its height.
     */
    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    @Test
    fun favoriteDbAddsTrimmedListsFindsAndDeletes() {
        val db = FavoriteDb(app).open()
        // addFavorite returns the new row's id, which the _id check below compares against; the
        // name and path come back trimmed.
        val first = db.addFavorite(" name ", "  maps/a.png ")
        // An empty name and an apostrophe in the path are both accepted, and this path is found
        // and deleted again below.
        db.addFavorite("", "maps/b's.png")
        val all = db.favorites
        assertEquals(2, all.count)
        all.moveToFirst()
        assertEquals("name", all.getString(all.getColumnIndex("name")))
        assertEquals("maps/a.png", all.getString(all.getColumnIndex("path")))

        // The searched path is trimmed like the stored one and matched as it is, quotes included.
        val found = db.findByPath(" maps/a.png")
        assertTrue(found.moveToFirst())
        assertEquals(first, found.getLong(found.getColumnIndex("_id")))
        assertEquals(1, db.findByPath("maps/b's.png").count)

        // deleteById and deleteByPath report whether a row was removed, so repeating either on the
        // same row gives false.
        assertTrue(db.deleteById(first))
        assertFalse(db.deleteById(first))
        assertTrue(db.deleteByPath("maps/b's.png"))
        assertFalse(db.deleteByPath("maps/b's.png"))
        assertEquals(0, db.favorites.count)
    }

    @Test
    fun nativeAdPresenterFillsTheAdViewFromTheAd() {
        val ad = object : UnifiedNativeAd() {
            override fun getHeadline() = "Castle"
            override fun getBody() = "Build a castle"
            override fun getCallToAction() = "Install"
        }
        // Inflated with no parent, so the layout's views stand alone for the presenter to fill.
        val adView = LayoutInflater.from(app).inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
        NativeAdPresenter.populateNativeAdView(ad, adView)
        // texts walks only visible TextViews in layout order; the leading "Ad" is not among the ad
        // object's texts, so it comes from the layout or the presenter.
        assertEquals(listOf("Ad", "Castle", "Build a castle", "Install"), texts(adView))
        assertSame(ad, adView.nativeAd)
        assertSame(adView.findViewById<View>(R.id.ad_call_to_action), adView.callToActionView)
    }

    @Test
    fun autofitRecyclerViewFitsAsManyColumnsAsTheWidthHolds() {
        val grid = LayoutInflater.from(app).inflate(R.layout.fragment_slide_page, null).findViewById<AutofitRecyclerView>(R.id.rvThumb)
        // Widths 480, 479 and 100 give 4, 3 and 1 columns: only a 120 px column fits 480 four
        // times but 479 just three times, and 100 px still gets one column.
        val spans = listOf(480, 479, 100).map {
            grid.measure(exactly(it), exactly(800))
            (grid.layoutManager as StaggeredGridLayoutManager).spanCount
        }
        assertEquals(listOf(4, 3, 1), spans)
    }

    @Test
    fun squareImageViewAndMarginDecorationKeepTheirShapes() {
        val square = SquareImageView(app)
        // The width of 200 wins over the exact height of 50, as the height follows the width.
        square.measure(exactly(200), exactly(50))
        assertEquals(200, square.measuredHeight)

        val offsets = Rect()
        // At mdpi the decoration's margin comes to 4 px on all four sides of the item.
        MarginDecoration(app).getItemOffsets(offsets, View(app), RecyclerView(app), RecyclerView.State())
        assertEquals(Rect(4, 4, 4, 4), offsets)
    }

    @Test
    fun townHallProviderListsTheTrollBaseAndHallsFromHighToLow() {
        val provider = TownHallProvider(app)
        val towns = provider.townHalls
        // Level 0, the troll base entry, comes first, then Town Hall 12 down to 2: twelve entries
        // in all.
        assertEquals(listOf(0) + (12 downTo 2), towns.map { it.level })
        assertEquals("Troll bases", towns[0].title)
        assertEquals("Town Hall 12", towns[1].title)
        assertEquals(R.drawable.town_hall_12, towns[1].icon)
        // Builder halls run 8 down to 2, with no level 0 entry.
        assertEquals((8 downTo 2).toList(), provider.builderHalls.map { it.level })
        assertEquals("Builder Hall 2", provider.builderHalls.last().title)
    }

    /** Records the zoom steps that double taps ask for, without animating them. */
    class RecordingAttacher(image: ImageView) : PhotoViewAttacher(image) {
        var current = 1f
        override fun getScale() = current
        /**
         * Ignores the focal point and the animate flag, keeping only the requested scale.
         */
        override fun setScale(scale: Float, focalX: Float, focalY: Float, animate: Boolean) {
            current = scale
        }
    }

    @Test
    fun doubleTapStepsTheZoomAndSingleTapsReportWhereTheyFell() {
        val image = ImageView(app)
        // A 100 px drawable in a 100 px view makes tap fractions the coordinates over 100, so 75
        // px gives 0.75.
        image.setImageDrawable(BitmapDrawable(app.resources, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        image.measure(exactly(100), exactly(100))
        image.layout(0, 0, 100, 100)
        val attacher = RecordingAttacher(image)
        // Recomputes the attacher's matrix from the laid-out view and drawable, which the tap
        // mapping below relies on.
        attacher.update()
        val taps = b(attacher)
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 75f, 50f, 0)
        // Starting from scale 1, three double taps step to medium, then maximum, then back to
        // minimum.
        val scales = (1..3).map {
            assertTrue(taps.onDoubleTap(tap))
            attacher.current
        }
        assertEquals(listOf(attacher.mediumScale, attacher.maximumScale, attacher.minimumScale), scales)

        val seen = mutableListOf<String>()
        attacher.setOnPhotoTapListener { _, x, y -> seen.add("photo $x $y") }
        attacher.setOnViewTapListener { _, x, y -> seen.add("view $x $y") }
        // The tap at (75, 50) lands on the drawable and reaches only the photo listener, as
        // fractions 0.75 and 0.5; the tap at x 150 misses it, so the view listener gets raw view
        // coordinates and the call returns false.
        assertTrue(taps.onSingleTapConfirmed(tap))
        assertFalse(taps.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150f, 50f, 0)))
        assertEquals(listOf("photo 0.75 0.5", "view 150.0 50.0"), seen)
    }
}
