/*
 * Shows a screen where the user picks a town hall level from a list inside a floating action
 * button sheet, and sees two swipeable pages built from that level. The level is read from default
 * shared preferences when the screen is created and is used for the title and for both
 * SlidePageFragment pages. Clicking a list row goes through TownHallAdapter to applyLevel, which
 * updates the title, saves the level and passes it to both pages. The pages are found through
 * fragment tags that the pager adapter records. A banner ad is shown or hidden depending on
 * whether it loads, and a one-time tap hint points at the button.
 */
package com.evvivan.mapsofcoc2017

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.gordonwong.materialsheetfab.MaterialSheetFab
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener
import com.phuongpd.mapsofcoc2019.R
import com.evvivan.mapsofcoc2017.control.Fab
import com.evvivan.mapsofcoc2017.fragment.SlidePageFragment
import com.evvivan.mapsofcoc2017.model.TownHall
import com.evvivan.mapsofcoc2017.util.HallKeys
import com.evvivan.mapsofcoc2017.util.TownHallProvider

class TownHallActivity : AppCompatActivity() {

    companion object {
        /**
         * Both key strings are reached only through the getters below, and nothing in this class
         * reads them directly.
         */
        private var mapListKey = "listmap"
        private var currentIdKey = "curid"

        fun getMapListKey(): String {
            return mapListKey
        }

        fun getCurrentIdKey(): String {
            return currentIdKey
        }
    }

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: SlidePagerAdapter
    private lateinit var tabLayout: TabLayout
    private lateinit var townHallList: ArrayList<TownHall>
    private lateinit var sharedPref: SharedPreferences
    private lateinit var hallTypeList: ArrayList<TownHall>
    /**
     * Set in initFabMenu. The row click handler in TownHallAdapter dereferences it to hide the
     * sheet.
     */
    private var materialSheetFab: MaterialSheetFab<*>? = null

    //current town hall level
    var townHallLevel: Int = 0
    //adapter for town hall menu
    lateinit var townHallAdapter: TownHallAdapter
    /**
     * Created on the first findCachedView call. It maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_town_hall)

        sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // When no level has been saved yet, 4 is used. A level of 0 gives the troll base title,
        // and any other level is appended to the town hall title, so 9 gives the town hall title
        // followed by " 9".
        townHallLevel = sharedPref.getInt(HallKeys.instance.getTownHallLevelKey(), 4)
        title = if (townHallLevel == 0) getString(R.string.toolbar_title_troll_base)
                else getString(R.string.toolbar_title_town_hall) + " " + townHallLevel

        // initSlidePage builds both pages from townHallLevel, so the saved level has to be loaded
        // above before it runs.
        initFabMenu()
        initTownHallList()
        initSlidePage()
        initAds()
        showHint()
    }

    private fun initFabMenu(){
        val sheetView = findViewById<View>(R.id.fab_sheet)
        val overlay = findViewById<View>(R.id.overlay)
        val sheetColor = resources.getColor(R.color.colorBackgroundCard)
        val fabColor = resources.getColor(R.color.colorAccent)
        // Initialize material sheet FAB
        materialSheetFab = MaterialSheetFab(findCachedView(R.id.fab) as Fab?, sheetView, overlay, sheetColor, fabColor)
        materialSheetFab!!.setEventListener(SheetEventListener())
    }

    private fun initTownHallList(){
        townHallList = ArrayList()
        if (townHallList.count() == 0){
            townHallList.addAll(TownHallProvider(applicationContext).getTownHalls())
        }
        // The adapter keeps this list reference, and each row's highlight is computed against the
        // activity's townHallLevel.
        townHallAdapter = TownHallAdapter(applicationContext, townHallList)
        (findCachedView(R.id.rvMenuBuilderHall) as RecyclerView).layoutManager = LinearLayoutManager(this)
        (findCachedView(R.id.rvMenuBuilderHall) as RecyclerView).adapter = townHallAdapter
    }

    private fun initSlidePage(){
        viewPager = findViewById(R.id.view_pager)
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both fragments
        // can normally be found when applyLevel updates them.
        viewPager.offscreenPageLimit = 1
        viewPager.setOnPageChangeListener(PageChangeListener())

        //init viewpager adapter
        pagerAdapter = SlidePagerAdapter(supportFragmentManager)
        tabLayout = findViewById(R.id.tabs)

        // make slide page
        hallTypeList = ArrayList()
        // Both entries are built from the current townHallLevel and differ only in their title.
        hallTypeList.add(TownHall(0, townHallLevel, getString(R.string.farming)))
        hallTypeList.add(TownHall(0, townHallLevel, getString(R.string.war)))

        for (item in hallTypeList) {
            val fragment = SlidePageFragment.newInstance(item)
            // The title passed here is what getPageTitle returns, so it becomes the tab label.
            pagerAdapter.addFragment(fragment, item.title)
        }

        viewPager.adapter = pagerAdapter
        // The tab layout takes its labels from the adapter, so the adapter must be attached before
        // this call.
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun initAds(){
        val adRequest = AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(getString(R.string.test_device_id_1))
                .addTestDevice(getString(R.string.test_device_id_2))
                .addTestDevice(getString(R.string.test_device_id_3))
                .addTestDevice(getString(R.string.test_device_id_4))
                .addTestDevice(getString(R.string.test_device_id_5))
                .build()
        (findCachedView(R.id.adView) as AdView).adListener = object : AdListener() {
            // Hiding the banner on failure keeps empty ad space off the screen. onAdLoaded below
            // makes it visible again.
            override fun onAdFailedToLoad(i: Int) {
                (findCachedView(R.id.adView) as AdView).visibility = View.GONE
                super.onAdFailedToLoad(i)
            }

            override fun onAdLoaded() {
                (findCachedView(R.id.adView) as AdView).visibility = View.VISIBLE
                super.onAdLoaded()
            }
        }
        (findCachedView(R.id.adView) as AdView).loadAd(adRequest)
    }

    private fun showHint() {
        // The flag is written only when the target itself is clicked. The hint is not cancelable
        // and onTargetDismissed does nothing, so any other way of closing it brings the hint back
        // on the next launch.
        val hasShow = sharedPref.getBoolean("hintTownHall", false)
        if (hasShow) return

        val targetView = findViewById<View>(R.id.fab)
        val tapTarget = TapTarget.forView(targetView, getString(R.string.app_name), getString(R.string.hint))
                .drawShadow(true)
                .cancelable(false)

        TapTargetView.showFor(this, tapTarget, object : TapTargetView.Listener() {
            override fun onTargetClick(view: TapTargetView) {
                super.onTargetClick(view)
                sharedPref
                        .edit()
                        .putBoolean("hintTownHall", true)
                        .apply()
            }

            override fun onTargetDismissed(view: TapTargetView, userInitiated: Boolean) {
            }

            override fun onOuterCircleClick(view: TapTargetView) {
                super.onOuterCircleClick(view)
            }
        })
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageSelected(i: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(i: Int) {
        }
    }

    class SheetEventListener : MaterialSheetFabEventListener() {
        override fun onShowSheet() {
        }

        override fun onHideSheet() {
        }
    }

    /**
     * Declared as inner so that rows can read and change the activity's townHallLevel and reach
     * materialSheetFab.
     */
    inner class TownHallAdapter(private var context: Context, private val townHalls: List<TownHall>) :
            RecyclerView.Adapter<TownHallAdapter.TownHallViewHolder>() {

        override fun getItemCount(): Int {
            return townHalls.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TownHallViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_town_hall, parent, false)
            return TownHallViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: TownHallViewHolder, position: Int) {
            val townHall = townHalls[position]
            holder.nameView.text = townHall.title
            holder.iconView.setImageResource(townHall.icon)
            // A row is selected when its level equals the current one. If the current level is 9,
            // only the row with level 9 is highlighted.
            holder.itemView.isSelected = townHallLevel == townHall.level
            holder.itemView.setOnClickListener {
                // The open sheet is closed first, so the user sees the new level on the pages
                // without dismissing the sheet by hand.
                if (materialSheetFab!!.isSheetVisible()) {
                    materialSheetFab!!.hideSheet()
                }
                townHallLevel = townHall.level
                // Rebinding every row removes the highlight from the previously chosen row and
                // adds it to the clicked one.
                townHallAdapter.notifyDataSetChanged()
                applyLevel(townHallLevel)
            }
        }

        inner class TownHallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var iconView: ImageView = itemView.findViewById(R.id.iv_town_hall_icon)
            var nameView: TextView = itemView.findViewById(R.id.tv_town_hall_name)
        }
    }

    /**
     * Updates the title with the same rule as onCreate and saves the level before touching the
     * pages. If a page has not been instantiated, getFragmentAt returns null and the cast throws.
     * The catch below swallows that, so the title and the saved level still change.
     */
    private fun applyLevel(level: Int) {
        townHallLevel = level
        title = if (townHallLevel == 0) getString(R.string.toolbar_title_troll_base)
                else getString(R.string.toolbar_title_town_hall) + " " + townHallLevel
        sharedPref.edit().putInt(HallKeys.instance.getTownHallLevelKey(), townHallLevel).apply()
        try {
            (pagerAdapter.getFragmentAt(0) as SlidePageFragment).updateTownHallLevel(townHallLevel)
            (pagerAdapter.getFragmentAt(1) as SlidePageFragment).updateTownHallLevel(townHallLevel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * FragmentPagerAdapter can hand back fragments that the manager already holds instead of the
     * instances in the fragments list. getFragmentAt therefore looks pages up by the tag recorded
     * in instantiateItem.
     */
    inner class SlidePagerAdapter(private var fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        private val fragments = ArrayList<Fragment>()
        private var titles: MutableList<String> = ArrayList()
        private val fragmentTags = HashMap<Int, String>()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val obj = super.instantiateItem(container, position)
            if (obj is Fragment) {
                val tag = obj.tag
                // The tag is recorded each time a position is instantiated. Until then,
                // getFragmentAt returns null for that position.
                fragmentTags[position] = tag
            }
            return obj
        }

        override fun getItem(position: Int): Fragment {
            // Only called by the base class when the manager has no fragment for this position
            // yet.
            return fragments[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        fun getFragmentAt(position: Int): Fragment? {
            val tag = fragmentTags[position]
            // Returns the fragment the manager currently holds under the recorded tag. This may be
            // a different instance from the one added through addFragment.
            return if (tag != null) fragmentManager.findFragmentByTag(tag) else null
        }
    }

    // Looks up a view by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss, so an id that was not found before is looked up again on
        // every call until a view is found.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
