/*
 * A shared, stateless click listener that closes whichever dialog invoked it.
 */
package com.evvivan.mapsofcoc2017

import android.content.DialogInterface

object DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
