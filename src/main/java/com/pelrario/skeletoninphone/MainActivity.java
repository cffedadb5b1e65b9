/*
 * Launcher screen with two buttons that both open PrankNotificationActivity; the boolean extra
 * intentfromservice tells it which prank to show, false for the skeleton and true for the roar.
 */
package com.pelrario.skeletoninphone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Launcher: opens the hub for the skeleton prank or for the roar prank.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void onClickSkeletonPrank(View view) {
        openHub(false);
    }

    public void onClickRoarPrank(View view) {
        openHub(true);
    }

    private void openHub(boolean roar) {
        Intent intent = new Intent(this, PrankNotificationActivity.class);
        // Key shared with the hub; MainActivityTest checks both values under this name.
        intent.putExtra("intentfromservice", roar);
        startActivity(intent);
    }
}
