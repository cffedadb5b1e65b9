/*
 * Wallpaper screen: it shows ads, opens WallpaperSettingActivity for options, and sends the user
 * into the system live wallpaper flow for MyWallpaperService.
 */
package com.pelrario.skeletoninphone;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.FullScreenAds;
import com.pelrario.ads.AdBanner;
import com.pelrario.skeletoninphone.service.MyWallpaperService;

import java.io.IOException;

public class SkeletonWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skeleton_wallpaper);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();

        // The banner is placed into the adViewBottom container of this layout.
        AdBanner.show((LinearLayout) findViewById(R.id.adViewBottom), this);
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown and the activity still closes.
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up only finishes this screen, returning to whatever opened it, then falls through to
            // super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The settings screen opens on top of this one, which stays in the back stack.
     */
    public void onClickSettings(View view) {
        Intent i = new Intent(SkeletonWallpaperActivity.this, WallpaperSettingActivity.class);
        startActivity(i);
    }

    public void onClickEnableWallpaper(View view) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            // The current wallpaper is reset before the picker opens. If this fails, the exception
            // is only printed and the picker still opens.
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent;
        // Above JELLY_BEAN means API 17 and later, which opens the preview for MyWallpaperService
        // directly. Older versions open the general live wallpaper chooser, where the user picks
        // it by hand.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, MyWallpaperService.class));
        } else {
            intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        startActivity(intent);
    }

}
