/*
 * Record of an id, name, path and like count. Its annotated fields and non-null checks keep the
 * String fields from holding null through the public API.
 */
package com.evvivan.mapsofcoc2017.model;

import unnamed.eu;
import kotlin.jvm.internal.Intrinsics;

/**
 * Setters and the full constructor pass every String through Intrinsics.checkParameterIsNotNull
 * before storing it.
 */
public final class LayoutObj {
    @eu
    private String id;
    @eu
    private int likeCount;

    @eu
    private String name;
    @eu
    private String path;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        // checkParameterIsNotNull throws when given null, so a rejected value never replaces the
        // current one.
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final int getLikeCount() {
        return this.likeCount;
    }

    public final void setLikeCount(int likeCount) {
        // likeCount is an int and accepts any value, negatives included, without a check.
        this.likeCount = likeCount;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        Intrinsics.checkParameterIsNotNull(path, "<set-?>");
        this.path = path;
    }

    public LayoutObj(String id, String name, String path, int likeCount) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(path, "path");
        // The empty-string defaults are overwritten three lines later, so the stored values are
        // exactly the checked arguments.
        this.id = "";
        this.name = "";
        this.path = "";
        this.id = id;
        this.name = name;
        this.path = path;
        this.likeCount = likeCount;
    }

    /**
     * Empty strings rather than null, so getters on a default-built object return "" and likeCount
     * is 0.
     */
    public LayoutObj() {
        this.id = "";
        this.name = "";
        this.path = "";
    }
}
