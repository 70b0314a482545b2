/*
 * A pager page that reads one hall level's layouts of one type from the database and shows them as
 * a thumbnail grid. newInstance stores the level and the lowercased title in the arguments.
 * onCreateView wires the grid to thumbAdapter and calls loadLayouts, whose callback refills the
 * shared layouts list that the adapter reads. updateTownHallLevel rewrites the stored level and
 * reloads. rootView is non-null only between onCreateView and onDestroyView, and loadLayouts
 * returns at once outside that span, so a level change made then lives only in the arguments until
 * the next view is created.
 */
package com.evvivan.mapsofcoc2017.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvivan.mapsofcoc2017.FullscreenActivity
import com.evvivan.mapsofcoc2017.TownHallActivity
import com.evvivan.mapsofcoc2017.model.LayoutObj
import com.evvivan.mapsofcoc2017.model.MapObj
import com.evvivan.mapsofcoc2017.model.TownHall
import com.evvivan.mapsofcoc2017.util.AutofitRecyclerView
import com.evvivan.mapsofcoc2017.util.FirebaseHolder
import com.evvivan.mapsofcoc2017.util.HallKeys
import com.evvivan.mapsofcoc2017.util.MapViewHolder
import com.evvivan.mapsofcoc2017.util.MarginDecoration
import com.phuongpd.mapsofcoc2019.R
import unnamed.eq
import unnamed.er
import unnamed.fd

/**
 * One tab of the town hall screen: the layouts of one hall level and type (farming or war), newest
 * first, each opening the fullscreen viewer over the whole list.
 */
class SlidePageFragment : Fragment() {

    companion object {
        private const val ARG_LEVEL = "level"
        private const val ARG_TYPE = "type"

        /**
         * The lowercased title becomes the type that fills hallFormat after the level. A page must
         * be built here, because level and type read the arguments with !! and throw when they are
         * absent.
         */
        fun newInstance(townHall: TownHall): SlidePageFragment {
            val fragment = SlidePageFragment()
            val args = Bundle()
            args.putInt(ARG_LEVEL, townHall.level)
            args.putString(ARG_TYPE, townHall.title.lowercase())
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The load callback refills this list. ThumbAdapter reads its size and items, and on a click
     * it reads the whole list.
     */
    private val layouts = ArrayList<LayoutObj>()
    private val thumbAdapter = ThumbAdapter()
    private var rootView: View? = null

    // The level and type live in the arguments, so a recreated page keeps them.
    private val level: Int get() = arguments!!.getInt(ARG_LEVEL)
    private val type: String get() = arguments!!.getString(ARG_TYPE)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_slide_page, container, false)
        val rvThumb = view.findViewById<AutofitRecyclerView>(R.id.rvThumb)!!
        rvThumb.setHasFixedSize(true)
        rvThumb.addItemDecoration(MarginDecoration(view.context))
        rvThumb.adapter = thumbAdapter
        rootView = view
        loadLayouts()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    /**
     * Writing into the same Bundle that level reads means the query and later clicks both use the
     * new level, and a recreated page keeps it.
     */
    fun updateTownHallLevel(level: Int) {
        arguments!!.putInt(ARG_LEVEL, level)
        loadLayouts()
    }

    // Loads the layouts of this page's level and type, as BuildHallActivity.loadLayouts does
    private fun loadLayouts() {
        val view = rootView ?: return
        val emptyLayout = view.findViewById<View>(R.id.emptyLayout)!!
        val progressBar = view.findViewById<View>(R.id.progressBar)!!
        // The grid is emptied and the spinner shown before querying, so the previous level's
        // thumbnails are not left on screen while the answer is pending.
        emptyLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        layouts.clear()
        thumbAdapter.notifyDataSetChanged()

        // The path is hallFormat filled with the Int level first, then the type string.
        FirebaseHolder.getDatabase()
                .getReference(String.format(HallKeys.instance.hallFormat, level, type))
                .b("date").a(object : fd {
                    override fun a(dataSnapshot: eq) {
                        // Answers come in the order asked, so the last level asked for wins.
                        layouts.clear()
                        for (child in dataSnapshot.c()) {
                            val obj = child.a(LayoutObj::class.java)
                            if (obj != null) {
                                layouts.add(obj)
                            }
                        }
                        // Children arrive ascending by "date": newest first in the grid.
                        layouts.reverse()
                        showResult()
                    }

                    // A failed read shows the list as it stands and gives no message, in the same
                    // way as an empty answer.
                    override fun a(databaseError: er) {
                        showResult()
                    }

                    private fun showResult() {
                        thumbAdapter.notifyDataSetChanged()
                        // The empty view shows exactly when no layout was kept, and the spinner
                        // hides on both paths.
                        emptyLayout.visibility = if (layouts.isEmpty()) View.VISIBLE else View.GONE
                        progressBar.visibility = View.GONE
                    }
                })
    }

    private inner class ThumbAdapter : RecyclerView.Adapter<MapViewHolder>() {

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
            // The listener reads layouts and level when tapped, not when bound. It passes every
            // layout, not only the tapped one, each as a MapObj carrying the level as a string,
            // plus holder.adapterPosition as the start index. For example, tapping the third of
            // five thumbnails at level 9 sends five items tagged "9" and index 2.
            holder.itemView.setOnClickListener {
                val maps = ArrayList<MapObj>()
                for (layout in layouts) {
                    val mapObj = MapObj()
                    mapObj.level = level.toString()
                    mapObj.path = layout.path
                    maps.add(mapObj)
                }
                val intent = Intent(holder.itemView.context, FullscreenActivity::class.java)
                intent.putParcelableArrayListExtra(TownHallActivity.getMapListKey(), maps)
                intent.putExtra(TownHallActivity.getCurrentIdKey(), holder.adapterPosition)
                startActivity(intent)
            }
        }
    }
}
