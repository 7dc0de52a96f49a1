/*
 * A list row that shows two course cards side by side, each with a title, optional description,
 * tag chips, master name, HTML price and cover image. The layout is inflated once in init. Callers
 * then fill it with setCourseData, size and load covers with setImageUrl, and wire taps with
 * setClickListenr. Each setter shows or hides its views for the course given, so a reused row does
 * not keep an earlier course's content. When the right course is null, setCourseData makes the
 * right card invisible.
 */
package com.brametro.Adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.androidquery.AQuery
import com.brametro.R
import com.brametro.Response.ResBrametroContents
import com.brametro.Utils.CommonUtil
import com.google.android.flexbox.FlexboxLayout

/**
 * 홈-강의 리스트 아이템
 */
class HomeCourseLectureView(context: Context) : LinearLayout(context) {

    /*Aquery 실초기화*/
    val mAQuery: AQuery by lazy {
        // Built on first use of mAQuery, so a row that never loads an image never creates one.
        AQuery(context)
    }

    /**
     * Root of the inflated row layout; it is set once in init and never replaced.
     */
    var contentView: ViewGroup?

    init {

        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with this view as root so its layout params apply, but not attached; the
        // addView call below attaches it.
        contentView = inflate.inflate(R.layout.list_lecture_course, this, false) as ViewGroup?
        addView(contentView);
    }

    /**
     * 왼쪽 데이터 설정
     */
    fun setCourseData(course: ResBrametroContents.CourseCate.CourseCateSub.Course) {
        // Description, master and price views are shown for a course that has them and hidden
        // otherwise, as a reused row may show an earlier course's.
        findViewById<TextView>(R.id.tv_course_item_title).text = course.ca_name
        val desc = course.ca_subject

        if (desc != null) {
            findViewById<TextView>(R.id.tv_course_item_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_course_item_desc).text = desc
        } else {
            findViewById<TextView>(R.id.tv_course_item_desc).visibility = View.GONE
        }

        /***********
         * 태그
         */

        findViewById<FlexboxLayout>(R.id.fblTags).removeAllViews()
        // Old chips were cleared above, so rebinding never stacks tags. A null list leaves the tag
        // box's visibility as it was; an empty list hides it.
        val tags = course.tags
        if (tags != null) {
            if (tags.size > 0) {
                findViewById<FlexboxLayout>(R.id.fblTags).visibility = View.VISIBLE
                for (tag in tags) {
                    // Each chip is inflated with no parent, so its own root layout params are
                    // dropped and the FlexboxLayout supplies default ones on addView.
                    val view = LayoutInflater.from(context).inflate(R.layout.item_class_tag, null)
                    val tv = view.findViewById<TextView>(R.id.tvTag)
                    tv.text = tag
                    findViewById<FlexboxLayout>(R.id.fblTags).addView(view)
                }
            } else {
                findViewById<FlexboxLayout>(R.id.fblTags).visibility = View.GONE
            }

        }

        val masterName = course.masterName
        if(masterName!=null) {
            findViewById<TextView>(R.id.tv_master).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_master).text = masterName
        } else {
            findViewById<TextView>(R.id.tv_master).visibility = View.GONE
        }

        val szPrice = course.price

        // An empty price string is treated like null: both the price and its separator line are
        // hidden.
        if (szPrice != null && szPrice.length > 0) {
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
            // The price is parsed as HTML, so markup in it is rendered rather than shown as raw
            // text.
            findViewById<TextView>(R.id.tv_price).text = Html.fromHtml(szPrice)
        } else {
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<TextView>(R.id.tv_price).visibility = View.GONE
        }
    }

    /**
     * 오른쪽 데이터 설정
     */
    fun setCourseData(course: ResBrametroContents.CourseCate.CourseCateSub.Course, courseRight: ResBrametroContents.CourseCate.CourseCateSub.Course?) {
        // The left card is always filled first; the right card then follows the same show-or-hide
        // rules against its _right views.
        setCourseData(course)
        if (courseRight != null) {

            // The ?. calls skip a step when the layout has no view with that id.
            findViewById<RelativeLayout>(R.id.rl_container_right)?.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_course_item_title_right)?.text = courseRight.ca_name
            val desc = courseRight.ca_subject
            if (desc != null) {
                findViewById<TextView>(R.id.tv_course_item_desc_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_course_item_desc_right).text = desc
            } else {
                findViewById<TextView>(R.id.tv_course_item_desc_right).visibility = View.GONE
            }

            /***********
             * 태그
             */


            findViewById<FlexboxLayout>(R.id.fblTags_right).removeAllViews()
            val tags = courseRight.tags
            // As on the left, a null tag list leaves the right tag box's visibility unchanged.
            if (tags != null) {
                if (tags.size > 0) {
                    findViewById<FlexboxLayout>(R.id.fblTags_right).visibility = View.VISIBLE
                    for (tag in tags) {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_class_tag, null)
                        val tv = view.findViewById<TextView>(R.id.tvTag)
                        tv.text = tag
                        findViewById<FlexboxLayout>(R.id.fblTags_right).addView(view)
                    }
                } else {
                    findViewById<FlexboxLayout>(R.id.fblTags_right).visibility = View.GONE
                }
            }

            val masterName = courseRight.masterName
            if(masterName!=null) {
                findViewById<TextView>(R.id.tv_master_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_master_right).text = masterName
            } else {
                findViewById<TextView>(R.id.tv_master_right).visibility = View.GONE
            }
            val szPrice = courseRight.price
            // Same rule as the left price: null or empty hides the right price and its line.
            if (szPrice != null && szPrice.length > 0) {
                findViewById<View>(R.id.line_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_price_right).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_price_right).text =  Html.fromHtml(szPrice)
            } else {
                findViewById<View>(R.id.line_right).visibility = View.GONE
                findViewById<TextView>(R.id.tv_price_right).visibility = View.GONE
            }
        } else {
            // INVISIBLE rather than GONE, so the empty right half still takes up its space in the
            // row.
            findViewById<RelativeLayout>(R.id.rl_container_right)?.visibility = View.INVISIBLE
        }
    }

    /**
     * 강의 이미지
     */
    fun setImageUrl(course: ResBrametroContents.CourseCate.CourseCateSub.Course, courseRight: ResBrametroContents.CourseCate.CourseCateSub.Course?) {
        // 반폭에서 여백을 뺀 너비, 7:8 비율 높이
        val w = (CommonUtil.getDeviceWidth(context) / 2) - CommonUtil.getPx(context, 25)
        // Example: with a device width of 1080 px and getPx(25) giving 75 px, w = 540 - 75 = 465;
        // h is then derived from 465 and the 7:8 ratio by CommonUtil. Both covers get the same w
        // and h.
        val h = CommonUtil.calViewOrthogonalityEdgeLength(w, CommonUtil.calRatio(7, 8))
        val layoutParams = FrameLayout.LayoutParams(w, h);
        findViewById<ImageView>(R.id.iv_course_item_corver).layoutParams = layoutParams
        val imgUrl = course.ca_courseImg
        if (imgUrl != null) {
            // AQuery shows the progress bar while loading; the two true flags turn on its memory
            // and file caches. A null URL leaves whatever image the view already held.
            mAQuery.id(findViewById<ImageView>(R.id.iv_course_item_corver)).progress(findViewById<ProgressBar>(R.id.prog_cover)).image(imgUrl, true, true)

        }

        // With no right course, the right cover is neither resized nor loaded; setCourseData has
        // already hidden its container.
        if (courseRight != null) {
            findViewById<ImageView>(R.id.iv_course_item_corver_right)?.layoutParams = FrameLayout.LayoutParams(w, h)
            val imgUrl = courseRight.ca_courseImg
            if (imgUrl != null) {
                mAQuery.id(findViewById<ImageView>(R.id.iv_course_item_corver_right))?.progress(findViewById<ProgressBar>(R.id.prog_cover_right))?.image(imgUrl, true, true)

            }
        }


    }

    /**
     * 리스너 설정
     */
    fun setClickListenr(position: Int, itemClick: CourseRecyclerViewAdapter.ItemClick?) {
        // The tag set on the clicked view tells the callback which card was hit: 0 for the left
        // container, 1 for the right cover. Each listener captures the position passed in here.
        findViewById<RelativeLayout>(R.id.rl_container)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.tag = 0
                // itemClick!! throws NullPointerException at tap time if null was passed.
                itemClick!!.onclick(v, position)
            }
        })

        // On the right side only the cover image takes taps, not the whole right container.
        findViewById<ImageView>(R.id.iv_course_item_corver_right)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.tag = 1
                itemClick!!.onclick(v, position)
            }
        })
    }


}
