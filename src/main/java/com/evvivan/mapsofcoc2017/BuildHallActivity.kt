/*
 * Shows builder hall layouts for one level. A bottom sheet, opened from a floating button, lists
 * the halls. Picking a hall stores its level in shared preferences and reloads a grid of layout
 * thumbnails for that level. Each load reads the saved level back, clears the thumbnail list,
 * queries the database reference built from that level, then fills the list from the answer in
 * reverse order and switches between the empty view and the progress view. Tapping a thumbnail
 * opens a fullscreen viewer with the whole list and the tapped position.
 */
package com.evvivan.mapsofcoc2017

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout
import com.gordonwong.materialsheetfab.MaterialSheetFab
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener
import com.phuongpd.mapsofcoc2019.R
import com.evvivan.mapsofcoc2017.control.Fab
import com.evvivan.mapsofcoc2017.model.LayoutObj
import com.evvivan.mapsofcoc2017.model.MapObj
import com.evvivan.mapsofcoc2017.model.TownHall
import com.evvivan.mapsofcoc2017.util.FirebaseHolder
import com.evvivan.mapsofcoc2017.util.HallKeys
import com.evvivan.mapsofcoc2017.util.MapViewHolder
import com.evvivan.mapsofcoc2017.util.MarginDecoration
import com.evvivan.mapsofcoc2017.util.TownHallProvider

import kotlinx.android.synthetic.main.activity_build_hall.*

import unnamed.eq
import unnamed.er
import unnamed.fd

class BuildHallActivity : AppCompatActivity() {
    /**
     * Set in onCreate before loadLayouts and showHintIfNeeded, which both read it; as a lateinit
     * property it throws if read before then.
     */
    lateinit var prefs: SharedPreferences

    private var materialSheetFab: MaterialSheetFab<*>? = null
    private lateinit var townHallAdapter: TownHallAdapter
    private lateinit var listTownHall: ArrayList<TownHall>
    private lateinit var thumbAdapter: ThumbAdapter
    private lateinit var thumbList: ArrayList<LayoutObj>
    /**
     * Stays 3 until onCreate reads the saved level. It also decides which hall row is drawn as
     * selected, and its value is written into each MapObj handed to the fullscreen viewer.
     */
    var level: Int = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_build_hall)

        val sheetColor = resources.getColor(R.color.colorBackgroundCard)
        val fabColor = resources.getColor(R.color.colorAccent)

        // The sheet takes the card background colour and the button takes the accent colour read
        // above; a hall row click hides the sheet again.
        materialSheetFab = MaterialSheetFab<Fab>(
                findViewById<Fab>(R.id.fab),
                findViewById<CardView>(R.id.sheetView),
                findViewById<DimOverlayFrameLayout>(R.id.overlay),
                sheetColor, fabColor)
        materialSheetFab!!.setEventListener(MaterialSheetListener())

        listTownHall = ArrayList()
        // The list was created on the line above, so this check always passes and the halls are
        // added once per onCreate.
        if (listTownHall.size == 0) {
            listTownHall.addAll(TownHallProvider(applicationContext).builderHalls)
        }

        townHallAdapter = TownHallAdapter(applicationContext, listTownHall)
        rvTownHallList.layoutManager = LinearLayoutManager(this)
        rvTownHallList.adapter = townHallAdapter

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to 3 when no level has been saved yet.
        level = prefs.getInt(HallKeys.instance.builderHallLevelKey, 3)

        this.title = getString(R.string.toolbar_title_builder_hall) + " " + level

        thumbList = ArrayList()
        thumbAdapter = ThumbAdapter(thumbList)
        rvThumb.isNestedScrollingEnabled = false
        rvThumb.setHasFixedSize(true)
        rvThumb.addItemDecoration(MarginDecoration(applicationContext))
        rvThumb.adapter = thumbAdapter

        // prefs, thumbList and thumbAdapter must all be set before this call, because loadLayouts
        // and its callbacks use them.
        loadLayouts()
        setupAds()
        showHintIfNeeded()
    }


    /**
     * Both callbacks are empty, so showing or hiding the sheet triggers nothing in this activity.
     */
    private class MaterialSheetListener : MaterialSheetFabEventListener() {
        override fun onHideSheet() {
        }

        override fun onShowSheet() {
        }
    }

    /**
     * Each MapObj gets the current level as a string plus the layout's path. For example, with
     * level 5 and two layouts, both objects carry level "5". The level is read when a thumbnail is
     * tapped, so it is the level in effect at that moment.
     */
    private fun convertToMapObjs(list: List<LayoutObj>): List<MapObj> {
        val mapObjList = ArrayList<MapObj>()
        for (obj in list) {
            val mapObj = MapObj()
            mapObj.level = level.toString()
            mapObj.path = obj.path
            mapObjList.add(mapObj)
        }
        return mapObjList
    }

    /**
     * The level is saved before loading because loadLayouts reads it back from prefs, not from
     * this field.
     */
    private fun selectLevel(newLevel: Int) {
        level = newLevel
        title = getString(R.string.toolbar_title_builder_hall) + " " + level
        prefs.edit().putInt(HallKeys.instance.builderHallLevelKey,
                level).apply()
        loadLayouts()
    }


    // Loads the layouts of the selected builder hall level
    private fun loadLayouts() {
        // The empty message is hidden and the spinner shown until the query answers or fails.
        emptyLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // The list is cleared and refilled from the query callback, and loadLayouts can run again
        // on every level change, so stale thumbnails are dropped on the UI thread before each new
        // query is issued.
        Thread(Runnable {
            try {
                runOnUiThread {
                    if (thumbList.size > 0) {
                        thumbList.clear()
                    }
                    thumbAdapter.notifyDataSetChanged()
                }

                // The saved level is reread on the background thread. The query path is the
                // builder hall format from HallKeys filled with this number, for example 4 for
                // level 4.
                level = prefs.getInt(HallKeys.instance.builderHallLevelKey, 3)

                val layoutsQuery = FirebaseHolder.getDatabase()
                        .getReference(String.format(HallKeys.instance.buildHallFormat, level))

                layoutsQuery.b("date").a(object : fd {
                    override fun a(dataSnapshot: eq) {
                        // Answers come in the order asked, so the last level asked for wins.
                        thumbList.clear()
                        for (child in dataSnapshot.c()) {
                            val obj = child.a(LayoutObj::class.java)
                            if (obj != null) {
                                thumbList.add(obj)
                            }
                        }
                        // Children are added in the order the answer lists them and then reversed,
                        // so the last child appears first in the grid.
                        thumbList.reverse()
                        thumbAdapter.notifyDataSetChanged()
                        // check layout
                        if (thumbList.size == 0) {
                            emptyLayout.visibility = View.VISIBLE
                        } else {
                            emptyLayout.visibility = View.GONE
                        }

                        thumbAdapter.notifyDataSetChanged()
                        progressBar.visibility = View.GONE
                    }

                    // A failed query stops the progress bar and shows the empty state; the delayed
                    // toast below also reports it.
                    override fun a(databaseError: er) {
                        progressBar.visibility = View.GONE
                        emptyLayout.visibility = View.VISIBLE
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()

        // check error
        Handler().postDelayed({
            // This runs four seconds after the load starts; if the activity is finishing by then,
            // nothing is shown.
            if (isFinishing) return@postDelayed
            // Any empty list at this point shows the connection toast. That covers a slow answer,
            // a failed query and a level that has no layouts.
            if (thumbList.size == 0) {
                Toast.makeText(applicationContext, getString(R.string.toast_error_internet_connection),
                        Toast.LENGTH_LONG).show()
            }
        }, 4000)
    }


    // ADS
    private fun setupAds() {
        // The listed test device ids tell the ad library to serve test ads to those devices.
        val adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id_1))
                .addTestDevice(getString(R.string.test_device_id_2))
                .addTestDevice(getString(R.string.test_device_id_3))
                .addTestDevice(getString(R.string.test_device_id_4))
                .addTestDevice(getString(R.string.test_device_id_5))
                .build()
        adView.loadAd(adRequest)
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // GONE removes the banner from layout, so a failed ad leaves no blank space.
                adView.visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.visibility = View.VISIBLE
            }
        })
    }


    // Show hint if needed
    private fun showHintIfNeeded() {
        // The flag is set only when the user taps the target. Because the hint cannot be
        // cancelled, it appears on every launch until that tap.
        if (prefs.getBoolean("hintBuilderHall", false)) return
        TapTargetView.showFor(this,
                TapTarget.forView(findViewById(R.id.fab),
                        getString(R.string.app_name),
                        getString(R.string.hint))
                        .drawShadow(true)
                        .cancelable(false),
                object : TapTargetView.Listener() {
                    override fun onTargetClick(view: TapTargetView) {
                        super.onTargetClick(view)
                        prefs.edit().putBoolean("hintBuilderHall", true).apply()
                    }
                })
    }

    /**
     * A row is drawn as selected when its hall's level equals the activity's current level.
     */
    private inner class TownHallAdapter(private var context: Context, private val townHalls: List<TownHall>) : RecyclerView.Adapter<TownHallAdapter.TownHallViewHolder>() {


        override fun getItemCount(): Int {
            return this.townHalls.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TownHallViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_town_hall, parent, false)
            return TownHallViewHolder(view)
        }

        override fun onBindViewHolder(holder: TownHallViewHolder, position: Int) {
            val townHall = townHalls[position]
            holder.title.text = townHall.title
            holder.icon.setImageResource(townHall.icon)
            holder.itemView.isSelected = level == townHall.level
            holder.itemView.setOnClickListener {
                // The sheet is hidden if it is open. Then every row is redrawn so the selection
                // moves, and the layouts for the tapped level are loaded.
                if (materialSheetFab!!.isSheetVisible()) {
                    materialSheetFab!!.hideSheet()
                }
                level = townHall.level
                townHallAdapter.notifyDataSetChanged()
                selectLevel(level)
            }
        }

        inner class TownHallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView
            val title: TextView

            init {
                icon = itemView.findViewById(R.id.iv_town_hall_icon)
                title = itemView.findViewById(R.id.tv_town_hall_name)
            }
        }
    }

    /**
     * This adapter holds the same list object as thumbList, so clearing or filling that list in
     * loadLayouts changes what it shows. Each such change is followed by notifyDataSetChanged.
     */
    private inner class ThumbAdapter(private val layouts: List<LayoutObj>) :
            RecyclerView.Adapter<MapViewHolder>() {

        override fun getItemCount(): Int {
            return layouts.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_map, parent, false)
            return MapViewHolder(view)
        }

        override fun onBindViewHolder(holder: MapViewHolder, position: Int) {
            holder.bind(layouts[position])
            holder.itemView.setOnClickListener {
                val i = Intent(applicationContext, FullscreenActivity::class.java)
                // The whole current list is passed as MapObj items, together with the tapped row's
                // adapterPosition, so the viewer can open at that item.
                i.putParcelableArrayListExtra(TownHallActivity.getMapListKey(), convertToMapObjs(this.layouts) as ArrayList<out Parcelable>)
                i.putExtra(TownHallActivity.getCurrentIdKey(), holder.adapterPosition)
                startActivity(i)
                // A fade replaces the default activity transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }


    companion object {
        private val TAG = "BuildHallActivity"
    }
}
