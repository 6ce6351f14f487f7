package com.ixvanex.util;

import android.graphics.drawable.Drawable;

/**
 * One row of the per-app temperature list: the package, its label and icon, and its average CPU
 * temperature.
 */
public class app_usage_info {
    public String app_package;
    public String app_name;
    public Drawable icon;
    public int cputempper;
    public boolean isSysApp;

    public app_usage_info(String app_package) {
        this.app_package = app_package;
    }
}
