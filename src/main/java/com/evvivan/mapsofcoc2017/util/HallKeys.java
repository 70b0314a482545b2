/*
 * Constant keys and format strings for hall levels, readable through one shared instance.
 */
package com.evvivan.mapsofcoc2017.util;

public final class HallKeys {
public static final HallKeys instance;
private static String buildHallFormat;
private static String builderHallLevelKey;
private static String hallFormat;
private static String townHallLevelKey;

public final String getBuildHallFormat() {
return buildHallFormat;
}

public final String getHallFormat() {
return hallFormat;
}

public final String getBuilderHallLevelKey() {
return builderHallLevelKey;
}

public final String getTownHallLevelKey() {
return townHallLevelKey;
}

private HallKeys() {
}

static {
instance = new HallKeys();
buildHallFormat = "build_hall_%s";
// Takes two placeholders: String.format(hallFormat, "a", "b") gives "hall_a_b"; buildHallFormat
// takes one, so "x" gives "build_hall_x".
hallFormat = "hall_%s_%s";
builderHallLevelKey = "builder_hall_level";
townHallLevelKey = "town_hall_level";
}
}
