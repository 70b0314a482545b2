/*
 * Lists fixed free-gem achievement entries and opens a popup showing the HTML page of whichever
 * one is tapped. The page is loaded from the app's bundled gems assets into a WebView. onCreate
 * fills the categories list before wrapping the same list in FreeGemsAdapter, and the adapter's
 * click handlers call back into showCategoryPopup on the activity. A banner ad at the bottom
 * becomes visible only once an ad has loaded and is removed from the layout if loading fails.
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

public class FreeGemsActivity extends AppCompatActivity {
    RecyclerView categoryList;
    FreeGemsAdapter adapter;
    /**
     * The single list of entries, shared with the adapter by reference and filled once during
     * onCreate.
     */
    List<Category> categories;
    AdView adView;

    /**
     * Adds 24 entries in display order, each a file name inside the gems asset folder paired with
     * its row title. It assumes categories has already been created, which onCreate does just
     * before calling it.
     */
    private void loadCategories() {
        categories.add(new Category("bigger_coffers.html", "Bigger Coffers"));
        categories.add(new Category("get_those_goblins.html", "Get those Goblins!"));
        categories.add(new Category("bigger_better.html", "Bigger & Better"));
        categories.add(new Category("nice_and_tidy.html", "Nice and Tidy"));
        categories.add(new Category("release_the_beasts.html", "Release the Beasts"));
        categories.add(new Category("gold_grab.html", "Gold Grab"));
        categories.add(new Category("elixir_escapade.html", "Elixir Escapade"));
        categories.add(new Category("sweet_victory.html", "Sweet Victory!"));
        categories.add(new Category("empire_builder.html", "Empire Builder"));
        categories.add(new Category("wall_buster.html", "Wall Buster"));
        categories.add(new Category("humiliator.html", "Humiliator"));
        categories.add(new Category("union_buster.html", "Union Buster"));
        categories.add(new Category("conqueror.html", "Conqueror"));
        categories.add(new Category("unbreakable.html", "Unbreakable"));
        categories.add(new Category("friend_in_need.html", "Friend in Need"));
        categories.add(new Category("mortar_mauler.html", "Mortar Mauler"));
        categories.add(new Category("heroic_heist.html", "Heroic Heist"));
        categories.add(new Category("league_all_star.html", "League All-Star"));
        categories.add(new Category("x_bow_exterminator.html", "X-Bow Exterminator"));
        categories.add(new Category("firefighter.html", "Firefighter"));
        categories.add(new Category("war_hero.html", "War Hero"));
        categories.add(new Category("treasurer.html", "Treasurer"));
        categories.add(new Category("anti_artillery.html", "Anti-Artillery"));
        categories.add(new Category("sharing_is_caring.html", "Sharing is Caring"));

    }

    /**
     * Each call creates a separate dialog. The left-icon feature is requested before
     * setContentView, because Android rejects feature requests once content is set, and the icon
     * drawable is assigned only after show().
     */
    public void showCategoryPopup(Context ctx, final Category category) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.popup);
        dialog.setTitle(category.getTitle());
        dialog.setCanceledOnTouchOutside(true);

        // Stretches the dialog across the screen width and lets its height wrap the page.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With an empty file name nothing is loaded and an error toast appears, yet the dialog is
        // still shown below with a blank content area.
        if (!category.getFilename().equalsIgnoreCase("")) {
            WebView webView = dialog.findViewById(R.id.wv_content);
            webView.loadUrl("file:///android_asset/gems/" + category.getFilename());
        } else {
            Toast.makeText(ctx, "Error", Toast.LENGTH_SHORT).show();
        }
        // The OK button only closes the dialog; tapping outside it closes it too because of
        // setCanceledOnTouchOutside.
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
        setContentView(R.layout.activity_free_gems);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is created and filled before the adapter is built, so the first layout already
        // shows all entries.
        categories = new ArrayList<>();
        loadCategories();
        adapter = new FreeGemsAdapter(categories);
        // The view id rv_free_gems is looked up in activity_free_gems.
        categoryList = findViewById(R.id.rv_free_gems);
        // Item changes never change the RecyclerView's own bounds, so it can skip relayout of
        // itself; the entries never change after loading here.
        categoryList.setHasFixedSize(true);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(adapter);

        // Requests from the two listed test devices are served test ads rather than live ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_id_1))
                .build();
        adView = findViewById(R.id.adView);
        // Hides the banner on failure so its space collapses, and shows it again when an ad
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
     * Declared as an inner class so that row clicks can reach showCategoryPopup on the enclosing
     * activity.
     */
    public class FreeGemsAdapter extends RecyclerView.Adapter<FreeGemsAdapter.FreeGemsViewHolder> {
        private List<Category> categories;

        public class FreeGemsViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public Button actionButton;
            public final Context context;

            public FreeGemsViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                actionButton = itemView.findViewById(R.id.btn_get_free_gems);
                titleView = itemView.findViewById(R.id.tv_title);
            }
        }

        /**
         * Keeps the given list as it is; the adapter and the activity share the same entries.
         */
        public FreeGemsAdapter(List<Category> cate) {
            categories = cate;
        }


        @Override
        public int getItemCount() {
            // The row count is the size of the shared list, 24 after loadCategories.
            return categories.size();
        }

        @Override
        public FreeGemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The parent supplies layout params, while attachToRoot false leaves adding the row
            // view to RecyclerView.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.category_gems_item_card, viewGroup, false);

            return new FreeGemsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FreeGemsViewHolder holder, final int position) {
            holder.titleView.setText(categories.get(position).getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the clicked view's context, which is this activity, since the dialog
                    // needs an activity window to attach to.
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
