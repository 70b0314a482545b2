/*
 * Shows one map image at a time, chosen from a MapObj list passed in the launching Intent. Each
 * image is downloaded from a base URL plus the entry's path into a cache file and displayed with
 * pinch zoom. The previous and next buttons move currentIndex and start a fresh ImageDownloadTask;
 * each task's result replaces the image and looks up the path in FavoriteDb to set favoriteId and
 * the star button. The favourite button uses favoriteId to decide between add and remove, and the
 * popup button hands the cached file path to FloatWindow. Back shows a loaded interstitial once
 * before the activity finishes.
 */
package com.evvivan.mapsofcoc2017;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.phuongpd.mapsofcoc2019.R;
import com.evvivan.mapsofcoc2017.model.MapObj;
import com.evvivan.mapsofcoc2017.util.BaseUrlProvider;
import com.evvivan.mapsofcoc2017.util.FavoriteDb;
import com.evvivan.mapsofcoc2017.window.FloatWindow;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import wei.mark.standout.StandOutWindow;

public class FullscreenActivity extends AppCompatActivity {
    private ImageView contentImage;
    PhotoViewAttacher photoAttacher;
    Context appContext;
    Resources resources;
    /**
     * Set by every ImageDownloadTask constructor to the same cache file path; openPopup and
     * onActivityResult do nothing while it is still empty.
     */
    public String downloadPath = "";
    TextView errorView;
    AdView adView;
    InterstitialAd interstitialAd;

    FavoriteDb favDbHelper;
    Button favButton;
    ImageButton prevButton;
    ImageButton nextButton;

    /**
     * Prefix joined with imagePath to form each download URL; it is filled from BaseUrlProvider in
     * onCreate.
     */
    protected String baseUrl = "";
    String imagePath = "";
    /**
     * Database row id of the current image, kept as a string, or empty when the image is not a
     * favourite. The favourite button chooses between delete and add by whether this is empty.
     */
    String favoriteId = "";
    boolean permissionGranted = false;
    List<MapObj> mapObjects = new ArrayList<>();
    /**
     * Position in mapObjects of the shown image; -1 means the Intent carried no index, which makes
     * showNeighbor do nothing.
     */
    int currentIndex = -1;
    /**
     * Set once the interstitial is dismissed, so the onBackPressed that follows finishes instead
     * of showing the ad again.
     */
    boolean adClosed = false;

    /**
     * Uses the ad unit id from resources and the same request as the banner. When the user closes
     * the ad, adClosed is set and onBackPressed runs again, which now takes the finish branch.
     */
    private void loadInterstitial(AdRequest adRequest) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial_detail));

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adClosed = true;
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The first back press shows the interstitial if it has loaded; if it has not loaded, the
        // activity simply finishes. interstitialAd is created at the end of onCreate, before any
        // back press can arrive.
        if (interstitialAd.isLoaded() && !adClosed) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        appContext = getApplicationContext();
        resources = getResources();
        // The database stays open for the activity's whole life and is closed in onDestroy.
        favDbHelper = new FavoriteDb(appContext);
        favDbHelper.open();

        BaseUrlProvider provider = new BaseUrlProvider();
        baseUrl = provider.getBaseUrl();

        favButton = findViewById(R.id.btn_fav);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty favoriteId means the image is saved, so its row is deleted and the
                // id cleared. Otherwise a row is added for imagePath and the returned id is kept,
                // so the next tap removes that same row.
                if (favoriteId.length() > 0) {
                    favDbHelper.deleteById(Long.valueOf(favoriteId));
                    favoriteId = "";
                    favButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btn_star_border), null, null);
                    Toast.makeText(appContext, resources.getString(R.string.toast_remove_favorite), Toast.LENGTH_LONG).show();
                } else {
                    Long favId = favDbHelper.addFavorite("", imagePath);
                    favoriteId = String.valueOf(favId);
                    Toast.makeText(appContext, resources.getString(R.string.toast_add_favorite), Toast.LENGTH_LONG).show();
                    favButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btn_star), null, null);
                }
            }
        });

        prevButton = findViewById(R.id.btn_left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNeighbor(false);
            }
        });

        nextButton = findViewById(R.id.btn_right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNeighbor(true);
            }
        });

        errorView = findViewById(R.id.tv_error);
        contentImage = findViewById(R.id.fullscreen_content);
        photoAttacher = new PhotoViewAttacher(contentImage);

        Intent thisIntent = getIntent();
        // The list and the starting index arrive as Intent extras under keys supplied by
        // TownHallActivity.
        mapObjects = thisIntent.getParcelableArrayListExtra(TownHallActivity.Companion.getMapListKey());
        currentIndex = thisIntent.getIntExtra(TownHallActivity.Companion.getCurrentIdKey(), -1);

        // An out-of-range index makes get throw, and the catch finishes the activity. Hiding
        // previous at index 0 and next at the last index keeps showNeighbor from stepping past
        // either end.
        try {
            if (mapObjects != null && currentIndex != -1) {
                imagePath = mapObjects.get(currentIndex).getPath();
                if (currentIndex == 0) {
                    prevButton.setVisibility(View.GONE);
                }
                if (currentIndex == mapObjects.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            finish();
        }

        // finish() does not return from onCreate, so the rest of the setup below still runs before
        // the activity closes.
        if (mapObjects == null) {
            finish();
        }

        // Starts the first download; the task's constructor shows the progress dialog at once.
        new ImageDownloadTask().execute();

        findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An AsyncTask instance can execute only once, so each reload creates a new
                    // task for the current imagePath.
                    new ImageDownloadTask().execute();
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.btn_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopup();
            }
        });


        // Ads requested from the listed test devices are served as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_id_1))
                .addTestDevice(getResources().getString(R.string.test_device_id_2))
                .addTestDevice(getResources().getString(R.string.test_device_id_3))
                .addTestDevice(getResources().getString(R.string.test_device_id_4))
                .addTestDevice(getResources().getString(R.string.test_device_id_5))
                .build();
        adView = findViewById(R.id.adView);
        // The banner collapses when its ad fails and reappears when one loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(adRequest);

        // The interstitial is loaded with the same request as the banner.
        loadInterstitial(adRequest);
    }

    /**
     * Steps one entry forward or back, then starts the download and recomputes both buttons'
     * visibility. For example, with 5 maps at index 3, next moves to index 4, which hides next and
     * shows previous. favoriteId is cleared after the task starts; the task's result runs on the
     * UI thread only after this method returns, so its favourite lookup sets the id afterwards.
     */
    private void showNeighbor(Boolean isNext) {
        if (currentIndex != -1 && mapObjects != null) {
            if (isNext) {
                currentIndex++;
            } else {
                currentIndex--;
            }

            imagePath = mapObjects.get(currentIndex).getPath();
            new ImageDownloadTask().execute();
            favoriteId = "";
            if (currentIndex == 0) {
                prevButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }

            if (currentIndex == mapObjects.size() - 1) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shown only when the result for request code 9009 is denied or comes back empty.
     */
    private void showExplainDialog() {
        new AlertDialog.Builder(this).setTitle(resources.getString(R.string.alert_explain_title)).setMessage(resources.getString(R.string.alert_explain_mes)).setPositiveButton(resources.getString(R.string.alert_explain_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    /**
     * On Android 6.0 and later, without overlay permission this opens the system overlay settings
     * for this package and waits for request 10101. When permission is held, or on older versions
     * that have no such runtime check, it makes two StandOutWindow.a calls with FloatWindow, the
     * second also passing downloadPath. Those calls happen only when a download path has been set.
     */
    public void openPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(appContext)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10101);
            } else {
                if (!downloadPath.equalsIgnoreCase("")) {
                    StandOutWindow.a(this, FloatWindow.class);
                    StandOutWindow.a(this, FloatWindow.class, 0, downloadPath);
                }
            }
        } else {
            if (!downloadPath.equalsIgnoreCase("")) {
                StandOutWindow.a(this, FloatWindow.class);
                StandOutWindow.a(this, FloatWindow.class, 0, downloadPath);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After returning from the overlay settings, this continues only if permission is now
        // granted and a download path exists.
        if (requestCode == 10101) {
            if (Settings.canDrawOverlays(this)) {
                if (!downloadPath.equalsIgnoreCase("")) {
                    StandOutWindow.a(this, FloatWindow.class, 0, downloadPath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate before the activity is torn down.
        favDbHelper.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation goes to the parent activity declared for this one rather than only
        // finishing.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 9009 are handled; an empty result array counts as a
        // denial.
        if (requestCode == 9009) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                showExplainDialog();
            }
        }
    }

    /**
     * Downloads the current imagePath into the cache file off the UI thread and shows the result
     * on the UI thread afterwards. Progress reaches the dialog as percent strings through
     * publishProgress. The cancel button only sets flags: cancelled is checked once, before the
     * download begins, and errorMessage decides what showResult shows.
     */
    class ImageDownloadTask extends AsyncTask<Void, String, Void> {
        private final ProgressDialog progressDialog;
        private Drawable image;
        String errorMessage = "";
        boolean cancelled = false;

        ImageDownloadTask() {
            // Every task writes to the same file name, so each download overwrites the previous
            // image file. Constructing the task shows a dialog, so it must be created on the UI
            // thread.
            downloadPath = appContext.getCacheDir().getAbsolutePath() + "/fkc.jpg";
            progressDialog = new ProgressDialog(FullscreenActivity.this);
            progressDialog.setMessage(getString(R.string.dialog_downloading));
            // Setting errorMessage here makes showResult show the cancel message instead of a new
            // image.
            progressDialog.setButton(resources.getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelled = true;
                    errorMessage = resources.getString(R.string.dialog_noti_canceled);
                }
            });
            progressDialog.show();
        }

        protected Void downloadImage(Void... params) {
            if (cancelled) {
                return null;
            }
            try {
                // Only spaces are encoded, as %20, before joining. For example, the path "th
                // 9/a.jpg" becomes baseUrl + "th%209/a.jpg".
                URL url = new URL(baseUrl + imagePath.replace(" ", "%20"));

                // This connection is used to read the content length; the body is read through a
                // separate url.openStream() below.
                URLConnection connection = url.openConnection();

                connection.connect();

                int fileLength = connection.getContentLength();

                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(downloadPath)) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // total is a long, so total*100 cannot overflow int. For example, 512000
                        // of 1024000 bytes gives "50".
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();
                    // Decoded from the written file; image stays null if decoding fails, and
                    // showResult then leaves the current picture in place.
                    image = Drawable.createFromPath(downloadPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = resources.getString(R.string.toast_error_internet_connection);
            } catch (final OutOfMemoryError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullscreenActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }

            return null;
        }

        /**
         * If the activity is finishing, only closes the progress dialog. An error message shows as
         * a toast and leaves the previous image up.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);

            if (isFinishing()) {
                // isDestroyed exists only from API 17, so on older versions the dialog is not
                // dismissed at all on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                return;
            }

            progressDialog.dismiss();
            if (errorMessage.length() > 0) {
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
            } else {
                if (image != null) {
                    contentImage.setImageDrawable(image);
                    photoAttacher.update();

                    try {
                        // Favourite state is rebuilt from the database by path: a match stores the
                        // row's _ID in favoriteId and shows the filled star, and no match shows
                        // the empty star. Any failure during the lookup falls back to the empty
                        // star.
                        Cursor cfav = favDbHelper.findByPath(imagePath);

                        if (cfav.moveToFirst()) {
                            try {
                                favoriteId = String.valueOf(cfav.getLong(cfav.getColumnIndex(BaseColumns._ID)));
                                favButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btn_star), null, null);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                //ignore exception
                            }
                        } else {
                            favButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btn_star_border), null, null);
                        }
                        cfav.close();

                    } catch (Exception exception) {
                        favButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_btn_star_border), null, null);
                    }
                }
            }
        }

        protected void updateProgress(String... progress) {
            // Each value is a percent string from downloadImage, parsed back into an int for the
            // dialog.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * The AsyncTask callbacks only delegate: doInBackground runs downloadImage off the UI
         * thread, while onPostExecute and onProgressUpdate run on it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }
    }
}
