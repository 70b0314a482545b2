/*
 * Shows a scrolling list of fixed army entries and opens a popup for whichever one is tapped. Each
 * entry pairs an HTML file name with a title, and the popup renders that file from the app's
 * bundled army assets in a WebView. onCreate creates the categories list and fills it through
 * loadCategories before the adapter is built around that same list, so the adapter reads the
 * activity's entries directly. A banner ad under the list is made visible when it loads and
 * removed from the layout when loading fails.
 */
package com.evvivan.mapsofcoc2017;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.phuongpd.mapsofcoc2019.R;
import com.evvivan.mapsofcoc2017.model.Category;

import java.util.ArrayList;
import java.util.List;

public class ArmyActivity extends AppCompatActivity {
    RecyclerView categoryList;
    ArmyAdapter adapter;
    /**
     * Shared by reference with the adapter, which keeps this list rather than a copy; it is filled
     * once in onCreate before the adapter is attached.
     */
    List<Category> categories;
    AdView adView;

    /**
     * Entries appear in the list in the order they are added. The first argument is the file name
     * inside the army asset folder and the second is the row title. This must run after categories
     * has been created in onCreate.
     */
    private void loadCategories() {
        categories.add(new Category("dragons.html", "Dragon"));
        categories.add(new Category("gianthealer.html", "Giant & Healer"));
        categories.add(new Category("goho.html", "GoHo"));
        categories.add(new Category("golaloon.html", "GoLaLoon"));
        categories.add(new Category("golemx5.html", "Golems x5"));
        categories.add(new Category("gowiva.html", "GoWiVa"));
        categories.add(new Category("gowiwipe.html", "GoWiWipe"));
        categories.add(new Category("lavaloonion.html", "LavaLoonion"));
    }

    /**
     * Builds a new dialog on every tap. requestWindowFeature is called before setContentView,
     * because Android refuses window feature requests once content has been set. The left icon
     * drawable is only assigned after show().
     */
    public void showCategoryPopup(Context ctx, final Category category) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.popup);
        dialog.setTitle(category.getTitle());
        dialog.setCanceledOnTouchOutside(true);

        // Width fills the screen while the height follows the loaded content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // An empty file name skips the WebView load and shows an error toast, but the dialog still
        // opens, with an empty content area.
        if (!category.getFilename().equalsIgnoreCase("")) {
            WebView webView = dialog.findViewById(R.id.wv_content);
            webView.loadUrl("file:///android_asset/army/" + category.getFilename());
        } else {
            Toast.makeText(ctx, "Error", Toast.LENGTH_SHORT).show();
        }
        // OK only dismisses the dialog; a touch outside it also cancels it because of
        // setCanceledOnTouchOutside above.
        View btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.mipmap.ic_launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categories = new ArrayList<>();
        loadCategories();
        adapter = new ArmyAdapter(categories);
        categoryList = findViewById(R.id.rv_free_gems);
        // The RecyclerView's own size does not depend on its items, so item changes need not
        // relayout the view itself; the list stays fixed after loading.
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(adapter);

        // Ad requests made from the listed test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.test_device_id_1))
                .addTestDevice(getString(R.string.test_device_id_1))
                .addTestDevice(getString(R.string.test_device_id_2))
                .addTestDevice(getString(R.string.test_device_id_3))
                .addTestDevice(getString(R.string.test_device_id_4))
                .build();
        adView = findViewById(R.id.adView);
        // The banner's visibility follows the load result, so no blank ad space is left when no ad
        // arrives.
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
    }

    /**
     * A non-static inner class, so its click handlers can call the activity's showCategoryPopup.
     */
    public class ArmyAdapter extends RecyclerView.Adapter<ArmyAdapter.ArmyViewHolder> {
        private List<Category> categories;

        public class ArmyViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public Button actionButton;
            public final Context context;

            public ArmyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                actionButton = itemView.findViewById(R.id.btn_get_free_gems);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }

        /**
         * Stores the caller's list itself, so the adapter and the activity read the same entries.
         */
        public ArmyAdapter(List<Category> cate) {
            categories = cate;
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public ArmyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches row views itself; the parent is
            // still passed so the row gets its layout params.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.category_army_item_card, viewGroup, false);

            return new ArmyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ArmyViewHolder holder, final int position) {
            holder.titleView.setText(categories.get(position).getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's context belongs to this activity, which a Dialog needs to
                    // get a window.
                    showCategoryPopup(v.getContext(), categories.get(position));
                }
            });

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategoryPopup(v.getContext(), categories.get(position));
                }
            });
        }

    }
}
