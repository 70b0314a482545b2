/*
 * Builds the fixed lists of selectable town halls and builder halls, each with a drawable, a level
 * number and a localized title. Titles are the shared resource string plus a space and the level,
 * so level 9 becomes the town-hall string followed by " 9". Each call creates a new list of new
 * TownHall objects with selection off, so marking one selected never affects another caller's
 * list. Arguments follow the (icon, level, title) constructor order.
 */
package com.evvivan.mapsofcoc2017.util;

import android.content.Context;
import android.content.res.Resources;

import com.phuongpd.mapsofcoc2019.R;
import com.evvivan.mapsofcoc2017.model.TownHall;

import java.util.ArrayList;
import java.util.List;

public class TownHallProvider {

    private Resources resources;

    public TownHallProvider(Context context) {
        resources = context.getResources();
    }

    /**
     * Ordered from the special level-0 entry, then 12 down to 2; adapters display it in this
     * order, and no level 1 exists.
     */
    public final List<TownHall> getTownHalls() {
        List<TownHall> list = new ArrayList<>();
        // Level 0 marks the special entry, which uses its own title string and no appended number.
        list.add(new TownHall(R.drawable.thfun, 0, resources.getString(R.string.toolbar_title_troll_base)));
        list.add(new TownHall(R.drawable.town_hall_12, 12, resources.getString(R.string.toolbar_title_town_hall) + " 12"));
        list.add(new TownHall(R.drawable.town_hall_11, 11, resources.getString(R.string.toolbar_title_town_hall) + " 11"));
        list.add(new TownHall(R.drawable.town_hall_10, 10, resources.getString(R.string.toolbar_title_town_hall) + " 10"));
        list.add(new TownHall(R.drawable.town_hall_9, 9, resources.getString(R.string.toolbar_title_town_hall) + " 9"));
        list.add(new TownHall(R.drawable.town_hall_8, 8, resources.getString(R.string.toolbar_title_town_hall) + " 8"));
        list.add(new TownHall(R.drawable.town_hall_7, 7, resources.getString(R.string.toolbar_title_town_hall) + " 7"));
        list.add(new TownHall(R.drawable.town_hall_6, 6, resources.getString(R.string.toolbar_title_town_hall) + " 6"));
        list.add(new TownHall(R.drawable.town_hall_5, 5, resources.getString(R.string.toolbar_title_town_hall) + " 5"));
        list.add(new TownHall(R.drawable.town_hall_4, 4, resources.getString(R.string.toolbar_title_town_hall) + " 4"));
        list.add(new TownHall(R.drawable.town_hall_3, 3, resources.getString(R.string.toolbar_title_town_hall) + " 3"));
        list.add(new TownHall(R.drawable.town_hall_2, 2, resources.getString(R.string.toolbar_title_town_hall) + " 2"));
        return list;
    }

    /**
     * Builder halls run from 8 down to 2 and have no level-0 entry, so index 0 here is a real
     * level, unlike getTownHalls.
     */
    public final List<TownHall> getBuilderHalls() {
        List<TownHall> list = new ArrayList<>();
        list.add(new TownHall(R.drawable.builder_hall_8, 8, resources.getString(R.string.toolbar_title_builder_hall) + " 8"));
        list.add(new TownHall(R.drawable.builder_hall_7, 7, resources.getString(R.string.toolbar_title_builder_hall) + " 7"));
        list.add(new TownHall(R.drawable.builder_hall_6, 6, resources.getString(R.string.toolbar_title_builder_hall) + " 6"));
        list.add(new TownHall(R.drawable.builder_hall_5, 5, resources.getString(R.string.toolbar_title_builder_hall) + " 5"));
        list.add(new TownHall(R.drawable.builder_hall_4, 4, resources.getString(R.string.toolbar_title_builder_hall) + " 4"));
        list.add(new TownHall(R.drawable.builder_hall_3, 3, resources.getString(R.string.toolbar_title_builder_hall) + " 3"));
        list.add(new TownHall(R.drawable.builder_hall_2, 2, resources.getString(R.string.toolbar_title_builder_hall) + " 2"));
        return list;
    }
}
