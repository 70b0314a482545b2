/*
 * Shows the user's saved favorite maps as a grid of thumbnails and lets them open a map fullscreen
 * or remove it from favorites, with a banner ad below. onCreate opens FavoriteDb, wraps thumbList
 * in a ThumbAdapter and starts LoadFavoritesTask, which reads the saved paths off the main thread
 * and adds them to thumbList on the main thread. The adapter holds the same list object as
 * thumbList, so additions and removals made through thumbList are what the grid shows after
 * notifyDataSetChanged. The database must be opened before the task runs and before any delete
 * click.
 */
package com.evvivan.mapsofcoc2017

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.phuongpd.mapsofcoc2019.R
import com.evvivan.mapsofcoc2017.model.LayoutObj
import com.evvivan.mapsofcoc2017.model.MapObj
import com.evvivan.mapsofcoc2017.util.AutofitRecyclerView
import com.evvivan.mapsofcoc2017.util.BaseUrlProvider
import com.evvivan.mapsofcoc2017.util.FavoriteDb
import com.evvivan.mapsofcoc2017.util.MarginDecoration
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

class FavoriteActivity : AppCompatActivity() {

    companion object {
        private val TAG = FavoriteActivity::class.java.simpleName
    }

    /**
     * Created empty in onCreate and handed to ThumbAdapter as its backing list, so this and
     * mListThumbModel are the same list.
     */
    private var thumbList: ArrayList<LayoutObj>? = null
    lateinit var thumbAdapter: ThumbAdapter
    /**
     * Opened once in onCreate; read by the load task and written by the favorite button's delete.
     */
    var favoriteDb: FavoriteDb? = null
        private set

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        favoriteDb = FavoriteDb(applicationContext)
        // Opened here, before LoadFavoritesTask is started below, because the task's cursor query
        // needs an open database.
        favoriteDb!!.open()

        findViewById<AutofitRecyclerView>(R.id.rvThumb).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvThumb).addItemDecoration(MarginDecoration(applicationContext))
        thumbList = ArrayList()
        // The adapter starts over an empty list, so the grid is empty until the task's
        // onPostExecute fills it.
        thumbAdapter =
                ThumbAdapter(
                        thumbList!!
                )
        findViewById<RecyclerView>(R.id.rvThumb).adapter = thumbAdapter
        LoadFavoritesTask().execute()

        setupAds()
    }

    private fun setupAds() {
        // The ad view is shown only once an ad has loaded and hidden again if loading fails, so a
        // failed request leaves no blank space.
        findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                findViewById<AdView>(R.id.adView).visibility = View.GONE
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            }
        }

        val adRequest =
            AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id_1))
                .addTestDevice(getString(R.string.test_device_id_2))
                .addTestDevice(getString(R.string.test_device_id_3))
                .addTestDevice(getString(R.string.test_device_id_4))
                .addTestDevice(getString(R.string.test_device_id_5))
                .build()

        findViewById<AdView>(R.id.adView).loadAd(
            adRequest
        )
    }


    /**
     * Inner so it can reach favoriteDb, thumbList and the activity's views; each instance may be
     * executed only once, so onCreate makes a new one.
     */
    inner class LoadFavoritesTask : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                View.GONE
            findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
        }

        /**
         * Filled only by doInBackground and handed over once in onPostExecute.
         */
        private val loaded = ArrayList<LayoutObj>()

        /**
         * This runs off the main thread and only fills the task's own list. thumbList gets it in
         * onPostExecute on the main thread, so the RecyclerView never sees a half-filled list.
         */
        override fun doInBackground(vararg params: Void): Void? {
            val cursor = favoriteDb!!.favorites
            // An empty cursor makes moveToFirst false, so nothing is added and onPostExecute shows
            // the empty layout.
            if (cursor.moveToFirst()) {
                do {
                    val path = cursor.getString(cursor.getColumnIndex("path"))
                    // Rows with a null path are skipped instead of producing a thumbnail with no
                    // image address.
                    if (path != null) {
                        loaded.add(
                                LayoutObj(
                                        "",
                                        path,
                                        path,
                                        0
                                )
                        )
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            return null
        }

        override fun onPostExecute(v: Void?) {
            super.onPostExecute(v)
            // Appends rather than replaces, so the list grows by exactly the rows read in this
            // run.
            thumbList!!.addAll(loaded)
            // Zero favorites shows the empty layout; any other count hides it.
            if (thumbList!!.size == 0) {
                findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                    View.GONE
            }
            // Must follow addAll, otherwise the grid would keep showing the earlier empty list.
            thumbAdapter.notifyDataSetChanged()
            findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.GONE
        }
    }

    /**
     * Turns each favorite into a MapObj with an empty level and the same path, keeping order, so
     * index i here is the same item as position i in the grid.
     */
    private fun buildMapObjects(list: List<LayoutObj>): List<MapObj> {
        val mapList : MutableList<MapObj> = ArrayList()
        list.iterator().forEach {
            val mapObj = MapObj()
            mapObj.level = ""
            mapObj.path = it.path
            mapList.add(mapObj)
        }
        return mapList
    }

    inner class ThumbAdapter(private val mListThumbModel: List<LayoutObj>) :
            RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder>() {
        /**
         * Every thumbnail address is this base followed by the stored path.
         */
        val imageBaseUrl: String = BaseUrlProvider().getBaseUrl()

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ThumbViewHolder {
            return ThumbViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_item_fav_map, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ThumbViewHolder, i: Int) {
            // Spaces become %20 when building the address, so a path such as "th 9.jpg" is loaded
            // as base plus "th%209.jpg".
            val path = mListThumbModel[i].path
            // try the cached image first, then fall back to the network
            Picasso.with(holder.context)
                    .load(imageBaseUrl + path.replace(" ", "%20"))
                    .resize(260, 260)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.thumbView, object : Callback {
                        override fun onSuccess() {

                        }

                        // The offline-only load found no cached copy, so the same image is
                        // requested again without the offline policy, allowing the network.
                        override fun onError() {
                            Picasso.with(holder.context)
                                    .load(imageBaseUrl + path.replace(" ", "%20"))
                                    .resize(260, 260)
                                    .placeholder(R.drawable.placeholder)
                                    .into(holder.thumbView)
                        }
                    })
            holder.itemView.setOnClickListener {
                // behavior for image clicks
                val intent = Intent(holder.context, FullscreenActivity::class.java)
                // The whole current favorites list is sent, not just the tapped one, so the
                // fullscreen view can page through all favorites.
                intent.putParcelableArrayListExtra(TownHallActivity.getMapListKey(), buildMapObjects(thumbList!!) as ArrayList<out Parcelable>)
                // The tapped position, which indexes into the list sent above because
                // buildMapObjects keeps the same order.
                intent.putExtra(TownHallActivity.getCurrentIdKey(), i)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            holder.favoriteView.setOnClickListener { view ->
                if (favoriteDb!!.deleteByPath(path)) {
                    Toast.makeText(
                        view.context,
                        getString(R.string.toast_remove_favorite),
                        Toast.LENGTH_LONG
                    ).show()
                    // Removing from thumbList also removes it from mListThumbModel, since both
                    // names refer to the same list.
                    thumbList!!.remove(mListThumbModel[i])
                    thumbAdapter.notifyDataSetChanged()
                    // Deleting the last favorite brings back the same empty layout the load task
                    // shows.
                    if(thumbList!!.size == 0){
                        findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                            View.GONE
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Follows thumbList through the shared list, so the count drops as soon as a favorite
            // is removed.
            return mListThumbModel.size
        }

        /**
         * Keeps the item's context for Picasso and the intent, plus the thumbnail and
         * favorite-button views that onBindViewHolder fills and wires.
         */
        inner class ThumbViewHolder(v: View) :
                RecyclerView.ViewHolder(v) {
            val context: Context = v.context
            val thumbView: ImageView = v.findViewById(R.id.iv_li_thumb)
            val favoriteView: ImageView = v.findViewById(R.id.iv_li_favorite)

        }
    }
}
