package com.evvivan.mapsofcoc2017

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.phuongpd.mapsofcoc2019.R

/**
 * Shows the app's help text; opened from the drawer's help item.
 */
class HelpActivity : AppCompatActivity() {

    /**
     * All content comes from the activity_help layout; there is no state to save or restore.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
    }
}
