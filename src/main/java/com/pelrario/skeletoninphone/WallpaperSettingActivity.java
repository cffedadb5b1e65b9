/*
 * Wallpaper options screen: the two mode images act as a choice held in selectedMode, and the
 * radio group picks a background option. Both are loaded from Settings2 on open. Nothing is
 * written until OnClickSave stores both values and closes, so leaving by back or up discards the
 * changes.
 */
package com.pelrario.skeletoninphone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dexati.adclient.FullScreenAds;
import com.pelrario.skeletoninphone.util.Settings2;

public class WallpaperSettingActivity extends AppCompatActivity {
    private RadioButton radioOption1;
    private RadioButton radioOption2;
    private RadioButton radioOption3;
    private RadioGroup optionGroup;
    /**
     * This is the pending mode. It is seeded from the saved value in onCreate, so saving without a
     * tap stores the same mode again.
     */
    private int selectedMode;
    private ImageView walkingImage, crawlingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        walkingImage = (ImageView) findViewById(R.id.imageview_1);
        crawlingImage = (ImageView) findViewById(R.id.imageview_2);

        radioOption1 = (RadioButton) findViewById(R.id.radio1);
        radioOption2 = (RadioButton) findViewById(R.id.radio2);
        radioOption3 = (RadioButton) findViewById(R.id.radio3);
        optionGroup = (RadioGroup) findViewById(R.id.radio_group);

        applyMode(Settings2.getSnakeWallpaperCount(this));
        checkSavedMode(Settings2.getSnakeWallpaperBackgroundCount(this));

        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();

    }

    @Override
    public void onBackPressed() {
        if (FullScreenAds.isLoaded(getApplication()))
            FullScreenAds.show();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up goes through onBackPressed, so the same ad check runs and no change is saved.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSelection1(View view) {
        // Only the pending mode and images change here. Settings2 is written on save.
        applyMode(1);
    }

    public void onSelection2(View view) {
        applyMode(2);
    }

    private void applyMode(int mode) {
        selectedMode = mode;
        walkingImage.setImageResource(R.drawable.btn_walkingskeleton_disable);
        crawlingImage.setImageResource(R.drawable.btn_crawlingskeleton_disable);
        // Both images are reset first. A mode outside 1 and 2 leaves neither enabled, though it is
        // still kept in selectedMode.
        switch (mode) {
            case 1:
                walkingImage.setImageResource(R.drawable.btn_walkingskeleton_enable);
                break;
            case 2:
                crawlingImage.setImageResource(R.drawable.btn_crawlingskeleton_enable);
                break;
        }
    }

    private void checkSavedMode(int mode) {
        // All three options are cleared first, so a saved value outside 1 to 3 leaves no option
        // checked.
        radioOption1.setChecked(false);
        radioOption2.setChecked(false);
        radioOption3.setChecked(false);
        switch (mode) {

            case 1:
                radioOption1.setChecked(true);
                break;
            case 2:
                radioOption2.setChecked(true);
                break;
            case 3:
                radioOption3.setChecked(true);
                break;

        }
    }

    public void OnClickSave(View view) {
        // With no option checked the id is -1, and the background setting is left as it was. The
        // mode is written regardless.
        int id = optionGroup.getCheckedRadioButtonId();
        if (id == R.id.radio1) {
            Settings2.setSnakeWallpaperBackgroundCount(this, 1);
        }
        if (id == R.id.radio2) {
            Settings2.setSnakeWallpaperBackgroundCount(this, 2);
        }
        if (id == R.id.radio3) {
            Settings2.setSnakeWallpaperBackgroundCount(this, 3);
        }
        Settings2.setSnakeWallpaperCount(this, selectedMode);
        finish();
    }

}
