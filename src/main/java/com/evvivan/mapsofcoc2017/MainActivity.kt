/*
 * Main screen that sends button, menu and drawer taps to other screens, shows an interstitial ad
 * before some of those screens, and lets the user pick a gallery image that is handed to a
 * floating StandOutWindow. Image picking is a chain: checkOverlayPermission leads to pickImage,
 * which runs checkStoragePermission until storagePermitted is set; the picker's result then
 * returns through onActivityResult into loadPickedImage. The flags overlayPermitted and
 * storagePermitted, together with pickedIntent, carry state between these steps across
 * asynchronous system callbacks. onCreate must run first because it assigns interstitialAd and
 * prefs, which launchIntent and onBackPressed read as lateinit fields.
 */
package com.evvivan.mapsofcoc2017

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.support.customtabs.CustomTabsIntent
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.phuongpd.mapsofcoc2019.R
import com.evvivan.mapsofcoc2017.ads.NativeAdPresenter
import com.evvivan.mapsofcoc2017.window.FloatWindow
import wei.mark.standout.StandOutWindow

/**
 * Also serves as the navigation drawer's item listener, which onCreate registers.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Load a unified native ad
     * @param adRequest the request built in onCreate
     */
    private fun loadNativeAd(adRequest: AdRequest) {
        // load native ads
        val builder = AdLoader.Builder(this, getString(R.string.ads_native_adv_1))
            .forUnifiedNativeAd{ unifiedNativeAd->
                try {
                    // The view is inflated with a null parent because the placeholder below
                    // attaches it. The cast works only if the root of ad_unified is a
                    // UnifiedNativeAdView. Any failure in this block is swallowed, so the
                    // placeholder keeps its old content.
                    val adView = layoutInflater.inflate(R.layout.ad_unified, null) as UnifiedNativeAdView
                    NativeAdPresenter.populateNativeAdView(unifiedNativeAd, adView)
                    // Clearing the placeholder first keeps only one ad in it if this callback
                    // fires again.
                    findViewById<FrameLayout>(R.id.flAdsPlaceHolder).removeAllViews()
                    findViewById<FrameLayout>(R.id.flAdsPlaceHolder).addView(adView)
                } catch (e: Exception) {
                }
           }.withAdListener(object : AdListener() {
                // Hides the whole ad container so a failed load leaves no empty gap; onAdLoaded
                // makes it visible again.
                override fun onAdFailedToLoad(errorCode: Int) { // gone
                    val adsLayout = findViewById<LinearLayout>(R.id.adsLayout)
                    adsLayout.setVisibility(View.GONE)
                }

                override fun onAdLoaded() { // visible
                    super.onAdLoaded()
                    val adsLayout = findViewById<LinearLayout>(R.id.adsLayout)
                    adsLayout.setVisibility(View.VISIBLE)
                }
           }).withNativeAdOptions(NativeAdOptions.Builder()
                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                .build()).build()
        // The load is asynchronous, and its outcome arrives only through the callbacks above.
        builder.loadAd(adRequest)
    }

    /**
     * Assigned in setupInterstitial from onCreate; launchIntent and loadInterstitial throw if they
     * run before that.
     */
    private lateinit var interstitialAd: InterstitialAd

    /**
     * Creates the single interstitial and attaches its close listener once; after that,
     * loadInterstitial only reloads into the same object.
     */
    private fun setupInterstitial(adRequest: AdRequest) {
        // Create the InterstitialAd and set it up.
        interstitialAd = InterstitialAd(this@MainActivity)
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitial))
        interstitialAd.setAdListener(object : AdListener() {
            // Fires when the user dismisses a shown ad. launchIntent stores the destination before
            // calling show(), so the deferred navigation happens here.
            override fun onAdClosed() {
                // reload the next interstitial
                loadInterstitial()
                // start intent
                if (pendingIntent != null)
                    startActivity(pendingIntent)
            }
        })
        interstitialAd.loadAd(adRequest)
    }

    /**
     * The destination waiting for the interstitial to close. Only launchIntent writes it, and only
     * the setter is private, so other code can read it.
     */
    var pendingIntent: Intent? = null
        private set

    /**
     * Shows the interstitial in front of the navigation when one is ready; otherwise starts the
     * activity at once, and a null intent does nothing. For example, a tap before the ad loads
     * opens the screen directly, while a later tap shows the ad and navigates from onAdClosed.
     */
    private fun launchIntent(intent: Intent?) {
        if (intent == null) return

        pendingIntent = intent

        if (interstitialAd.isLoaded)
            interstitialAd.show()
        else
            startActivity(pendingIntent)
    }

    /**
     * Checks only whether the system reports an active network. Callers use the result to show a
     * warning, not to block navigation.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null
    }

    /**
     * Load Interstitial Ads
     */
    private fun loadInterstitial() {
        // Builds a fresh request on each reload instead of reusing the one from onCreate. Its
        // test-device list does not include test_device_id_5.
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice(getString(R.string.test_device_id_1))
            .addTestDevice(getString(R.string.test_device_id_2))
            .addTestDevice(getString(R.string.test_device_id_3))
            .addTestDevice(getString(R.string.test_device_id_4))
            .build()
        // Called from onAdClosed so that an ad is ready again for the next navigation.
        interstitialAd.loadAd(adRequest)
    }

    /**
     * The default shared preferences, assigned in onCreate; onBackPressed stores the dontshowagain
     * flag here.
     */
    lateinit var prefs: SharedPreferences

    /**
     * These request codes tell apart results from the overlay settings, the image picker and the
     * storage permission request; their values only need to be distinct.
     */
    companion object {
        private const val TAG = "MainActivity"
        private var overlayRC = 10101
        private var pickupRC = 10102
        private var permissionRC = 9009
    }

    /**
     * The picker result that onActivityResult hands to loadPickedImage.
     */
    private var pickedIntent: Intent? = null

    /**
     * Set to true only when the overlay check passes. It is not persisted, so every new instance
     * of the activity checks again.
     */
    private var overlayPermitted = false
    /**
     * Set directly in onCreate on pre-M devices, or once checkSelfPermission or
     * onRequestPermissionsResult reports the grant.
     */
    private var storagePermitted = false

    /**
     * Check permission before interact with Overlay
     */
    private fun checkOverlayPermission() {
        // Check if Android M or higher and drawing over other apps is not allowed yet
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(applicationContext)) {
            // Launch the settings screen to grant the overlay permission
            val myIntent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${packageName}")
            )
            // The result comes back in onActivityResult under overlayRC, which then calls
            // pickImage once the permission is granted.
            startActivityForResult(myIntent, overlayRC)
        } else {
            // Before M, drawing overlays needs no runtime grant. Both that case and an already
            // granted permission go straight on to the picker.
            overlayPermitted = true
            pickImage()
        }
    }

    /**
     * Check permission READ_EXTERNAL_STORAGE
     */
    @SuppressLint("InlinedApi")
    private fun checkStoragePermission() {
        // There are three outcomes. If access is not granted and a rationale is due, a dialog
        // explains before the request is made. If it is not granted and no rationale is due, the
        // request is made directly. If it is granted, the flag is set. The answer to any request
        // arrives in onRequestPermissionsResult under permissionRC.
        if (ContextCompat.checkSelfPermission(this@MainActivity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@MainActivity, READ_EXTERNAL_STORAGE)) {
                // Declining this dialog shows only the explanation dialog and makes no permission
                // request.
                AlertDialog.Builder(this@MainActivity)
                    .setTitle(getString(R.string.alert_request_title))
                    .setMessage(getString(R.string.alert_request_mes))
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        // user approved => request permission
                        ActivityCompat.requestPermissions(this@MainActivity, arrayOf(READ_EXTERNAL_STORAGE), permissionRC)
                    })
                    .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { _, _ ->
                        try {
                            buildExplainDialog()
                        } catch (ignored: Exception) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show()
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(
                    this@MainActivity, arrayOf(READ_EXTERNAL_STORAGE), permissionRC
                )
            }
        } else if (ContextCompat.checkSelfPermission(this@MainActivity, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            storagePermitted = true
        }
    }

    /**
     * Explains why storage access is needed. It appears after a denial or when the rationale is
     * declined, and its only button closes it.
     */
    private fun buildExplainDialog() {
        AlertDialog.Builder(this@MainActivity)
            .setTitle(getString(R.string.alert_explain_title))
            .setMessage(getString(R.string.alert_explain_mes))
            .setPositiveButton(getString(R.string.alert_explain_ok), DismissListener)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    /**
     * Launch a intent to pickup a image from your gallery or another file explorer
     * Check permission READ_EXTERNAL_STORAGE
     */
    private fun pickImage() {
        // While the flag is unset, this call only asks for permission; the picker opens on a later
        // call, once storagePermitted is true.
        if (!storagePermitted) {
            checkStoragePermission()
        } else {
            val i = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // The content URI of the chosen image comes back to onActivityResult under pickupRC.
            startActivityForResult(i, pickupRC)
        }
    }

    /**
     * The image pickup callback
     */
    private fun loadPickedImage() {
        // Returns without doing anything if no picker result has been stored.
        val data: Intent = pickedIntent ?: return
        var cursor: Cursor? = null
        try {
            // A failure in either of the !! checks below, in the query, or in reading the column
            // lands in the catch, which shows a toast instead of continuing.
            val imageUri = data.data
            // Requests the MediaStore DATA column, which holds a file path; that path string, not
            // the URI, is what gets passed on below.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

            // Get the cursor
            cursor = applicationContext.contentResolver.query(imageUri!!, filePathColumn, null, null, null)!!
            // If the cursor has no rows, getString below throws and the catch handles it.
            cursor.moveToFirst()

            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val imgPath: String = cursor.getString(columnIndex)

            // start window
            StandOutWindow.a(applicationContext, FloatWindow::class.java)
            StandOutWindow.a(applicationContext, FloatWindow::class.java, 0, imgPath)
        } catch (e: Exception) {
            Toast.makeText(applicationContext, getString(R.string.alert_request_mes), Toast.LENGTH_LONG).show()
        } finally {
            // The finally block closes the cursor on both success and failure. The cursor is still
            // null if the query threw before it was assigned.
            cursor?.close()
        }
    }

    /**
     * The first back press sets this flag when the rate dialog is suppressed, and it resets after
     * 2000 ms. So two presses within two seconds exit the app.
     */
    private var backPressedOnce = false

    /**
     * Closes the drawer, then either asks the user to rate the app
     * or exits on a second back press.
     */
    override fun onBackPressed() {

        // Closing the drawer does not end the method, so the same press also runs the exit or rate
        // logic below.
        val drawer = findViewById<DrawerLayout>(R.id.drawer)
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START)

        // Until the user rates the app or picks don't-ask-again, every back press shows the rate
        // dialog, and all three of its buttons finish the activity.
        val dontShowAgain = prefs.getBoolean("dontshowagain", false)
        if (dontShowAgain) {
            if (backPressedOnce) finish()
            else {
                Toast.makeText(this, R.string.back_pressed, Toast.LENGTH_SHORT).show()
                backPressedOnce = true
                // The no-argument Handler attaches to the looper of the calling thread, here the
                // main thread. This delayed reset is what sets the double-press window.
                Handler().postDelayed({
                    backPressedOnce = false
                }, 2000)
            }
            return
        }

        // show alert dialog to rate this application
        val builder = AlertDialog.Builder(this@MainActivity)
        builder.setMessage(getString(R.string.alert_rate_message))
        // Tries the market scheme first and falls back to the web store page. The finally block
        // saves dontshowagain whether or not either launch succeeded.
        builder.setPositiveButton(getString(R.string.alert_button_rate_now), DialogInterface.OnClickListener { di, _ ->
            // Launch market to rate this application
            val uri = Uri.parse("market://details?id=${packageName}")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            } finally {
                // The ?. calls do nothing if the editor is null. apply writes in the background,
                // so the finish call right after does not wait for the disk.
                prefs.edit()?.putBoolean("dontshowagain", true)?.apply()
            }
            // exit
            di.dismiss()
            finish()
        })
        // Declining does not save the flag, so the rate dialog comes back on the next back press.
        builder.setNegativeButton(getString(R.string.alert_button_no_thank), DialogInterface.OnClickListener { di, _ ->
            // finish this application
            di.dismiss()
            finish()
        })
        // Exits the same way as the other buttons, but saving the flag switches future back
        // presses to the double-press exit.
        builder.setNeutralButton(getString(R.string.alert_button_dont_ask_again), DialogInterface.OnClickListener { di, i ->
            // don't show rate dialog again
            prefs.edit()?.putBoolean("dontshowagain", true)?.apply()
            // finish this application
            di.dismiss()
            finish()
        })
        builder.create()
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // While storagePermitted is false, every result is sent to checkStoragePermission first,
        // so overlay and picker results are handled only after storage access is recorded. The
        // overlay branch re-checks canDrawOverlays directly. In the last branch && binds tighter
        // than ||, so either the permissionRC pair or the full pickupRC triple selects it; a
        // cancelled pick matches no branch and does nothing.
        if (!storagePermitted) checkStoragePermission()
        else if (requestCode == overlayRC && Settings.canDrawOverlays(applicationContext)) pickImage()
        else if (requestCode == permissionRC && data != null || requestCode == pickupRC && resultCode == RESULT_OK && data != null) {
            // show the picked image in a floating window
            pickedIntent = data
            // loadPickedImage reads the stored intent, not a parameter.
            loadPickedImage()
        }
    }

    /**
     * Our buttons event handler
     */
    fun onBtnClick(v: View) {
        // check the launch intent
        var intent: Intent
        // Each destination has two view ids, the button and the layout around it, so both respond
        // to taps. Any other id returns without navigating.
        when (v.getId()) {
            R.id.btn_top_maps, R.id.top_maps_layout -> {
                // The warning does not stop navigation; the screen opens either way.
                if (isNetworkAvailable() == false)
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.toast_error_internet_connection),
                        Toast.LENGTH_LONG
                    )
                        .show()
                intent = Intent(this, TownHallActivity::class.java)
            }

            // The picker path never goes through launchIntent, so no interstitial appears before
            // it.
            R.id.btnPickupLayout, R.id.pickupImageLayout -> {
                if (!overlayPermitted) checkOverlayPermission()
                else pickImage()
                // Returning here skips launchIntent, because intent is never assigned on this
                // path.
                return
            }
            R.id.btn_favorite_map,R.id.favorite_map_layout -> {
                if (isNetworkAvailable() == false)
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.toast_error_internet_connection),
                        Toast.LENGTH_LONG
                    )
                        .show()
                intent = Intent(this, FavoriteActivity::class.java)
            }

            R.id.btn_builder_hall, R.id.builder_hall_layout -> {
                if (isNetworkAvailable() == false)
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.toast_error_internet_connection),
                        Toast.LENGTH_LONG
                    )
                        .show()
                intent = Intent(this, BuildHallActivity::class.java)
            }

            // The free gems and army screens skip the network warning.
            R.id.btn_free_gems, R.id.free_gems_layout -> {
                intent = Intent(this, FreeGemsActivity::class.java)
            }

            R.id.btn_army_compositions, R.id.army_compositions_layout -> {
                intent = Intent(this, ArmyActivity::class.java)
            }

            else -> return
        }
        // Every destination that reaches this line passes through the interstitial check in
        // launchIntent.
        launchIntent(intent)
    }

    /**
     * Order matters here. The toolbar becomes the support action bar before the drawer toggle is
     * built. interstitialAd and prefs are assigned before any tap or back press can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer).setDrawerListener(toggle)
        // syncState matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState()

        // The ads SDK is initialised before the first ad request below.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")

        // The native ad and the first interstitial load share this request; later interstitial
        // loads build their own in loadInterstitial.
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice(getString(R.string.test_device_id_1))
            .addTestDevice(getString(R.string.test_device_id_2))
            .addTestDevice(getString(R.string.test_device_id_3))
            .addTestDevice(getString(R.string.test_device_id_4))
            .addTestDevice(getString(R.string.test_device_id_5))
            .build()

        loadNativeAd(adRequest)

        setupInterstitial(adRequest)

        prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this@MainActivity)
        navigationView.inflateHeaderView(R.layout.nav_header_main)

        // Runtime permission requests exist only from M onward. Earlier versions grant storage
        // access at install, so the flag is set directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkStoragePermission()
        } else {
            this@MainActivity.storagePermitted = true
        }
    }

    /**
     * Returning true makes the inflated menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The open action uses the same overlay-then-picker entry as the pickup button and the drawer
     * item. The super call still runs, and its return value decides whether the item counts as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            R.id.action_open -> {
                if (!overlayPermitted) checkOverlayPermission()
                else pickImage()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Results for other request codes are ignored. An empty grantResults array, which the
        // platform sends when the request is interrupted, counts as a denial.
        if (requestCode != permissionRC) return
        // Received permission result for storage permission.
        // Check if the only required permission has been granted
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //  storage permission has been granted.
            storagePermitted = true
        } else {
            // A denial shows the explanation but does not ask again. storagePermitted stays false,
            // so the next pickImage call or activity result runs checkStoragePermission again.
            buildExplainDialog()
        }
    }

    /**
     * Every branch falls through to closing the drawer and returning true, which marks the tapped
     * item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.getItemId()) {
            R.id.nav_open -> {
                if (!overlayPermitted) checkOverlayPermission()
                else pickImage()
            }

            R.id.nav_rate -> {
                val uri = Uri.parse("market://details?id=${applicationContext.packageName}")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // As with the rate button on back, the web store page is the fallback when no
                // market app is installed.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }

            R.id.nav_help -> {
                val activity = Intent(this, HelpActivity::class.java)
                startActivity(activity)
            }

            // Limiting the intent to the store app's package makes startActivity throw if that app
            // is absent; the catch only logs the error.
            R.id.nav_more -> try {
                val uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Apps")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                goToMarket.setPackage("com.android.vending")
                startActivity(goToMarket)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            R.id.nav_privacy -> {
                val uri = Uri.parse("https://sites.google.com/view/example-app/privacy-policy")
                try {
                    // A custom tab opens the policy page inside the app when an installed browser
                    // supports it.
                    CustomTabsIntent.Builder().build().launchUrl(this, uri)
                } catch (e: ActivityNotFoundException) {
                    // No custom tabs activity was found, fall back to a plain VIEW intent
                    Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_LONG).show()
                    val goToMarket = Intent(Intent.ACTION_VIEW).setData(uri)
                    startActivity(goToMarket)
                }
            }

            // Shares plain text made of the top maps label, a fixed suffix and the store link; any
            // failure becomes a short toast.
            R.id.nav_share -> try {
                val appPLink = "http://play.google.com/store/apps/details?id=${packageName}"

                val i = Intent()
                i.action = Intent.ACTION_SEND
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                i.putExtra(Intent.EXTRA_TEXT, "${getString(R.string.btn_top_maps)} 2019 \n$appPLink")
                i.type = "text/plain"
                startActivity(i)
            } catch (e: Exception) {
                Toast.makeText(applicationContext, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }

        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer)
        drawer.closeDrawer(Gravity.START)
        return true
    }
}
