/*
 * Application subclass that adds no fields or overrides, so the default lifecycle applies.
 */
package com.evvivan.mapsofcoc2017.ads;

import android.app.Application;

public final class AdmobApplication extends Application {

}
