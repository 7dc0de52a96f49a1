/*
 * A list row that shows one guide image: it inflates list_item_landing once, and either setData
 * overload loads the entry's guideImage through AQuery and sets the image's height to the entry's
 * imageHeight, with a wrapped width.
 */
package com.brametro.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.androidquery.AQuery
import com.brametro.Constants.Constants
import com.brametro.R
import com.brametro.Response.ResMyCourse
import com.brametro.Response.ResTicket

class LandingItemView(context: Context) : LinearLayout(context), Constants {

    init {

        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val view = inflate.inflate(R.layout.list_item_landing, this, false)
        addView(view);
    }

    /**
     * Both overloads do the same work, one for ResMyCourse sort entries and one for ResTicket sort
     * entries.
     */
    fun setData(landing: ResMyCourse.Sort) {
        // A new AQuery bound to this view's context is made on every call.
        AQuery(context).id(findViewById<ImageView>(R.id.ivGuideImage)).image(landing.guideImage)
        findViewById<ImageView>(R.id.ivGuideImage).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, landing.imageHeight)
    }

    fun setData(landing: ResTicket.Sort) {
        AQuery(context).id(findViewById<ImageView>(R.id.ivGuideImage)).image(landing.guideImage)
        findViewById<ImageView>(R.id.ivGuideImage).layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, landing.imageHeight)
    }

}
