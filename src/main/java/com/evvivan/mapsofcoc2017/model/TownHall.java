/*
 * Display item for a hall level: its number, title and drawable resource id, plus a selection flag
 * that starts false.
 */
package com.evvivan.mapsofcoc2017.model;

public class TownHall {
    private int level;
    private String title;
    private int icon;
    private boolean isSelected = false;

    public TownHall() {

    }

    /**
     * Arguments are (level, icon) here but (icon, level, title) in the next constructor; both are
     * ints, so a swap compiles silently. The title stays null.
     */
    public TownHall(int level, int icon) {
        this.level = level;
        this.icon = icon;
    }

    public TownHall(int icon, int level, String title) {
        this.level = level;
        this.icon = icon;
        this.title = title;
        this.isSelected = false;
    }

    public int getIcon() {
        return icon;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
