/*
 * Pager adapter over a fixed vector of prebuilt views. A page's view is added to the container
 * when the page is instantiated and removed when it is destroyed. Each page's key object is the
 * view itself, which isViewFromObject compares by identity.
 */
package com.brametro.Adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.Vector;

public class CTPagerAdapter extends PagerAdapter{
    private final String TAG = "CTPagerAdapter";

    private Vector<View> pages;
    private Vector<String> title;

    public CTPagerAdapter(Vector<View> pages) {
        this.pages = pages;
        this.title = title;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View pager, Object obj) {
        return pager == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = pages.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        // Returns no title when there is no title list or the list has no entry for this position.
        // Otherwise the title is upper-cased for the default locale.
        if (title == null || position >= title.size()) {
            return null;
        }
        return title.get(position).toUpperCase(l);
    }
}
