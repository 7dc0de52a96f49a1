/*
 * Renders one course-progress row: init inflates the layout, then setData loads the thumbnail with
 * AQuery, builds a title ending in an inline arrow image, and fills the subtitle and progress
 * texts. Courses whose coursePermit is false get a grayscale thumbnail, a gray arrow, a gray
 * progress badge and faded text. The title's line count is checked inside post, because lineCount
 * is only meaningful once the TextView has been laid out.
 */
package com.brametro.Adapters

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.androidquery.AQuery
import com.brametro.R
import com.brametro.Response.ResMyCourse
import com.brametro.Utils.CommonUtil
import kotlinx.android.synthetic.main.list_item_course_progress.view.*

class MystudyItemView(context : Context) : LinearLayout(context){
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        addView(inflater.inflate(R.layout.list_item_course_progress, this, false))
    }

    fun setData(course : ResMyCourse.Sort.Course) {
        val aq = AQuery(context)
        aq.id(ivThumb).image(course.courseThumbnail)
        // The two trailing spaces give the span something to cover: the last space is replaced by
        // the arrow image, and the other keeps it apart from the title.
        val string = SpannableString("${course.courseTitle}  ")
        val drawable = if(!course.coursePermit) resources.getDrawable(R.drawable.arrow_detail_gray) else resources.getDrawable(R.drawable.arrow_detail_blue)
        // Despite its name, this value is used as the arrow's width and height: the size
        // CommonUtil.getPx returns for 9.
        val padding = CommonUtil.getPx(context, 9)
        drawable.setBounds(0, 0, padding, padding);
        string.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), string.length - 1, string.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tvTitle.text = string
        tvTitle.post {
            // A title longer than two lines is cut to two with an end ellipsis, which can hide the
            // trailing inline arrow, so the separate iv_arrow is shown instead.
            if (tvTitle.lineCount > 2){
                tvTitle.maxLines = 2;
                tvTitle.ellipsize = TextUtils.TruncateAt.END;
                iv_arrow.visibility = View.VISIBLE;
            }else{
                iv_arrow.visibility = View.GONE;
            }
        }
        tvSubtitle.text = course.courseSubTitle
        tvProgress.text = "${course.courseProgress}%"
        tvProgressDetail.text = "총 ${course.total}강 중 ${course.study}강 수강"

        if (!course.coursePermit) {
            val matrix = ColorMatrix()
            // A saturation of 0 turns the thumbnail grayscale.
            matrix.setSaturation(0f)

            val filter = ColorMatrixColorFilter(matrix)
            ivThumb.colorFilter = filter
            tvProgress.setBackgroundResource(R.drawable.bg_rounded_gray_small)
            tvProgress.setPadding(CommonUtil.getPx(context, 3), 0, CommonUtil.getPx(context, 3), 0)
            tvTitle.alpha = 0.3f
            tvSubtitle.alpha = 0.3f
            tvProgress.alpha = 0.5f
            tvProgressDetail.alpha = 0.3f
        }
    }
}
