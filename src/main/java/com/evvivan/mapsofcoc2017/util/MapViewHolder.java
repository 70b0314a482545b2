/*
 * Binding appends the layout's path to BaseUrlProvider's base URL with each space written as %20,
 * so "maps/two 2.png" is requested as "maps/two%202.png". Picasso resizes the image to 260 by 260
 * and shows the placeholder drawable until it arrives.
 */
package com.evvivan.mapsofcoc2017.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evvivan.mapsofcoc2017.model.LayoutObj;
import com.phuongpd.mapsofcoc2019.R;
import com.squareup.picasso.Picasso;

/**
 * Holds one list_item_map thumbnail and loads the layout's image from the base URL into it.
 */
public class MapViewHolder extends RecyclerView.ViewHolder {

    private final ImageView thumbView;

    public MapViewHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.iv_li_thumb);
    }

    public void bind(LayoutObj layout) {
        Picasso.with(itemView.getContext())
                .load(new BaseUrlProvider().getBaseUrl() + layout.getPath().replace(" ", "%20"))
                .resize(260, 260)
                .placeholder(R.drawable.placeholder)
                .into(thumbView);
    }
}
