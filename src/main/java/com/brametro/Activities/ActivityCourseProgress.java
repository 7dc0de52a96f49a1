/*
 * Builds a progress screen with a vertical RecyclerView backed by MystudyAdapter, an empty-state
 * layout and a loading bar. onCreate runs init to create these views and then setData, whose body
 * is empty, so the list shows no rows.
 */
package com.brametro.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brametro.Adapters.MystudyAdapter;
import com.brametro.Network.APIModule;
import com.brametro.R;

public class ActivityCourseProgress extends CActionBarActivity{

    Context context;

    APIModule apiModule;
    ProgressBar prog;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    MystudyAdapter courseProgressAdapter;

    RelativeLayout rlEmptyGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_progress);
        context = this;

        init();
        setData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling on pause rather than on destroy drops any pending request whenever the screen
        // leaves the foreground; the field is then cleared.
        if(apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    private void init() {
        setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "진도현황");
        rlEmptyGuide = (RelativeLayout) findViewById(R.id.rl_empty_guide);
        // The list is vertical and not reversed, so the first item is at the top.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.rv_course_progress);
        courseProgressAdapter = new MystudyAdapter(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(courseProgressAdapter);
        prog = (ProgressBar) findViewById(R.id.prog_course_progress_list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up button closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setData () {
    }
}
