/*
 * A single study row inflated from list_item_lecture_study. setStudy fills the step number, the
 * name, a completion label with its background, and an icon chosen by study type. setPoint shows
 * or hides a point circle. On API 21 and above, a shown circle runs a circular reveal that
 * restarts each time it ends, for as long as isAttached is true. setPoint sets isAttached;
 * onDetachedFromWindow clears it and cancels the current animator, which ends the loop.
 */
package com.brametro.Adapters;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResLectureContents;

public class LectureStudyItemView extends LinearLayout {
    Context mContext = null;
    View vContainerRoot = null;
    TextView tvLectureNum = null;
    ImageView ivLectureLock = null;
    TextView tvStudyName = null;
    ImageView ivStudyImage = null;
    TextView tvStudyStep = null;
    TextView tvProgress = null;
    ImageView ivArrow = null;
    RelativeLayout rlPointCircle = null;
    View rootView = null;
    /**
     * The most recently started animator, kept so that detaching can cancel it; each restart
     * replaces it with a new one.
     */
    Animator anim;
    /**
     * True from setPoint until the view detaches; it gates both the posted first start and every
     * restart.
     */
    boolean isAttached = false;

    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cancelling an Animator also calls onAnimationEnd, so this check is what stops the
            // restart loop once the view is detached.
            if(isAttached) {
                startPointAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public LectureStudyItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added as the single child of this
        // LinearLayout.
        rootView = inflater.inflate(R.layout.list_item_lecture_study, this, false);
        vContainerRoot = rootView.findViewById(R.id.container_item_lectures);
        tvLectureNum = (TextView)rootView.findViewById(R.id.tv_lectures_item_num);
        ivLectureLock = (ImageView)rootView.findViewById(R.id.iv_lectures_item_lock);
        tvStudyName = (TextView)rootView.findViewById(R.id.tv_study_item_name);
        ivStudyImage = (ImageView)rootView.findViewById(R.id.iv_study_item_image);
        tvStudyStep = (TextView)rootView.findViewById(R.id.tv_study_item_step);
        tvProgress = (TextView)rootView.findViewById(R.id.tv_progress);
        ivArrow = (ImageView)rootView.findViewById(R.id.iv_lectures_item_arrow);
        rlPointCircle = (RelativeLayout)rootView.findViewById(R.id.rl_point_circle);

        addView(rootView);
    }

    public void setStudy(int index, ResLectureContents.Lecture.Study study ) {
        // The caller's index is shown as-is; the adapter passes the list position plus one.
        tvStudyStep.setText(String.valueOf(index));
        tvStudyName.setText(study.studyName);

        // isStudy chooses between two fixed labels, each with its own rounded background.
        if(study.isStudy) {
            tvProgress.setText("\uc644\ub8cc");
            tvProgress.setBackgroundResource(R.drawable.bg_rounded_tanblue_small);
        } else {
            tvProgress.setText("\ub300\uae30");
            tvProgress.setBackgroundResource(R.drawable.bg_rounded_gray_small);
        }

        // Two type strings share the video icon and two share the record icon, and any unlisted
        // type falls to the default icon. A null studyType throws NullPointerException, because a
        // switch on a String dereferences it.
        switch(study.studyType) {
            case "ebook_video":
            case "video" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_video);
                break;
            case "talk" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_talk);
                break;
            case "apeech_analysis" :
            case "record" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_record);
                break;
            case "word" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_word);
                break;
            case "sound" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_listen);
                break;
            case "word_test" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_wordtest);
                break;
            case "question" :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_question);
                break;
            default :
                ivStudyImage.setBackgroundResource(R.drawable.lecture_study_new);
                break;
        }
    }

    public void setPoint(boolean isPoint) {
        // isAttached is set here rather than when the view enters a window, so the view counts as
        // attached from its first setPoint call.
        isAttached = true;
        if(isPoint) {
            rlPointCircle.setVisibility(View.VISIBLE);
            // The start is posted so it runs after the pending layout pass, when rlPointCircle has
            // real bounds. Before layout its edges and size are zero, and the reveal would have no
            // radius.
            this.post(new Runnable() {
                @Override
                public void run() {
                    if(isAttached) {
                        startPointAnimation();
                    }
                }
            });
        } else {
            rlPointCircle.setVisibility(View.GONE);
        }
    }

    public void startPointAnimation() {
        // createCircularReveal exists only from API 21; below that the circle is simply shown,
        // with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // get the center for the clipping circle
            int cx = (rlPointCircle.getLeft() + rlPointCircle.getRight()) / 2;
            int cy = (rlPointCircle.getTop() + rlPointCircle.getBottom()) / 2;

            // get the final radius for the clipping circle
            int finalRadius = Math.max(rlPointCircle.getWidth(), rlPointCircle.getHeight());
            // create the animator for this view (the start radius is zero)
            anim = ViewAnimationUtils.createCircularReveal(rlPointCircle, cx, cy, 0, finalRadius);
            // start the animation; it restarts on end while attached
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());
            // Each run builds a fresh animator and adds the shared listener to it, so listeners
            // never pile up on one animator.
            anim.addListener(animatorListener);
            anim.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before cancel, because cancel fires onAnimationEnd and the listener must read
        // false at that point.
        isAttached = false;
        if(anim != null) {
            anim.cancel();
        }
        super.onDetachedFromWindow();
    }
}
