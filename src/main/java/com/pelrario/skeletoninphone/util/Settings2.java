/*
 * Static accessors over one private SharedPreferences file named by the app_name string, the same
 * file BootReceiver and SkeletonService use for service_running. Each getter opens the file and
 * returns the stored value or a fixed default. Each setter opens an editor, writes one key and
 * commits synchronously before returning.
 */
package com.pelrario.skeletoninphone.util;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.pelrario.skeletoninphone.R;

public class Settings2 {
    /**
     * The default of 1 makes the services' loadSettings pick a hitDelay of 30.
     */
    public static int getSpeed(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("speed", 1);
    }

    public static int getSize(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("size", 2);
    }

    public static void setHissing(Context c, boolean on) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("hissing", on);
        editor.commit();
    }

    public static boolean isHissing(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("hissing", false);
    }

    public static void setNotification(Context c, boolean enable) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("notification", enable);
        editor.commit();
    }

    /**
     * Defaults to true, so both services show the foreground notification until it is turned off.
     */
    public static boolean isNotification(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("notification", true);
    }

    public static void setSnakeInSnakePrankCount(Context c, int number) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("numberofsnakeinsnakeprank", number);
        editor.commit();
    }

    public static int getSnakeInSnakePrankCount(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("numberofsnakeinsnakeprank", 1);
    }

    public static void setSnakeWallpaperCount(Context c, int number) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("numberofsnakeinsnackwallpaper", number);
        editor.commit();
    }

    /**
     * MyWallpaperService reads this as its sprite level; the default of 1 selects the
     * single-sprite setup with a 40 ms frame delay.
     */
    public static int getSnakeWallpaperCount(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("numberofsnakeinsnackwallpaper", 1);
    }

    public static void setSnakeWallpaperBackgroundCount(Context c, int number) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("numberofsnakeinsnackwallpaperbackground", number);
        editor.commit();
    }

    /**
     * MyWallpaperService reads this as its background id; the default of 1, like any value outside
     * 1 to 3, selects background1.
     */
    public static int getSnakeWallpaperBackgroundCount(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("numberofsnakeinsnackwallpaperbackground", 1);
    }


    /**
     * setBark and setBarkEnabled write the same bark key, so either one decides what isBark
     * returns.
     */
    public static void setBark(Context c, boolean on) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("bark", on);
        editor.commit();
    }


    public static void setBarkDelayTime(Context c, int time) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putInt("bark_delay_time", time);
        editor.commit();
    }

    /**
     * In milliseconds; the default of 30000 holds back SkeletonRoarService's overlay and roar for
     * 30 seconds.
     */
    public static int getBarkDelayTime(Context c) {
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getInt("bark_delay_time", 30000);
    }


    public static void setBarkEnabled(Context c, boolean enabled) {
        Editor editor = c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean("bark", enabled);
        editor.commit();
    }

    public static boolean isBark(Context c) {
        // Defaults to true, so the roar plays with the overlay unless it has been turned off.
        return c.getSharedPreferences(c.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("bark", true);
    }
}
