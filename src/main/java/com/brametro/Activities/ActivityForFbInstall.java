/*
 * Starts ActivityLauncher and immediately finishes itself, so this activity only forwards into the
 * launcher screen.
 */
package com.brametro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityForFbInstall extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, ActivityLauncher.class));

        finish();
    }
}
