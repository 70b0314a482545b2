/*
 * Plain holder pairing a file name with a display title and an optional description, all mutable
 * through setters.
 */
package com.evvivan.mapsofcoc2017.model;

public class Category {

    private String filename;
    private String title;
    private String des;

    public Category() {
    }

    /**
     * The description becomes an empty string here, while the no-argument constructor leaves all
     * three fields null.
     */
    public Category(String filename, String title) {
        this.filename = filename;
        this.title = title;
        this.des = "";
    }

    public Category(String filename, String title,String des) {
        this.filename = filename;
        this.title = title;
        this.des = des;
    }


    public String getDes() {
        return des;
    }

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
