/*
 * Shows a sign-up celebration screen whose close button acts like back and closes it.
 */
package com.brametro.Activities

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.brametro.R

class ActivitySignupCelebrate : CActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_celebrate)
        supportActionBar?.hide()

        findViewById<Button>(R.id.btn_close).setOnClickListener(View.OnClickListener { onBackPressed() });
    }
}
