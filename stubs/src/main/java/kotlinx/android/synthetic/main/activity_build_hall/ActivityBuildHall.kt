// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which left Kotlin
// in 1.8: the view properties of activity_build_hall that BuildHallActivity uses, each the view of
// that id, as the plugin generated them.
package kotlinx.android.synthetic.main.activity_build_hall

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.evvivan.mapsofcoc2017.util.AutofitRecyclerView
import com.google.android.gms.ads.AdView
import com.phuongpd.mapsofcoc2019.R

/**
 * Looked up on every access and throws when absent, unlike the plugin's cached lookup.
 */
val Activity.rvTownHallList: RecyclerView get() = findViewById(R.id.rvTownHallList)!!
val Activity.rvThumb: AutofitRecyclerView get() = findViewById(R.id.rvThumb)!!
val Activity.emptyLayout: LinearLayout get() = findViewById(R.id.emptyLayout)!!
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)!!
val Activity.adView: AdView get() = findViewById(R.id.adView)!!
