/*
 * Phone layout: loadData turns each PDF page of the lecture into a ViewPager page, with a video
 * button on pages that have a video. The shared seek bar and the pager mirror each other: moving
 * the bar selects a page, and selecting a page moves the bar. The current page is saved through
 * LastProgressManager when the view is destroyed.
 */
package com.brametro.Activities.StudyFragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.brametro.Adapters.CTPagerAdapter;
import com.brametro.Manager.LastProgressManager;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;

import java.util.Vector;

public class FragmentVideoPhone extends FragmentVideo {
    private ResLectureDetail.VodStudy resLectureDetail;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Looked up in the activity layout after the base setup has found the seek bar; loadData,
        // run from onResume, relies on both.
        mViewPager = (ViewPager)getActivity().findViewById(R.id.pager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the page index shown when the view goes away.
        LastProgressManager.setLastVideoPage(getContext(), mViewPager.getCurrentItem());
    }

    @Override
    public void loadData() {
        ResLectureDetail.VodStudy object = (ResLectureDetail.VodStudy) lectureManager.getLectureDetail(getActivity(), studyType, ResLectureDetail.VodStudy.class);
        resLectureDetail = object;
        // Leaves the screen unchanged when no lecture detail is found.
        if (object != null) {
            mVodStudy = object;
            setVideoContents();
        }
    }

    private void setVideoContents() {
        mPages = new Vector<View>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loop index becomes the button tag, so a click maps back to the same entry of pdfes.
        for(int i = 0; i<mVodStudy.pdfes.size(); i++) {

            View page = inflater.inflate(R.layout.item_pdf_page, null, false);
            ResLectureDetail.Pdf pdf = mVodStudy.pdfes.get(i);
            String url = pdf.imgUrl;
            ResLectureDetail.Vod video = pdf.vod;

            setPDFImage(page, url);
            setVideoButton(page, video != null, i);
            mPages.add(page);
        }
        setPDFViewPager(mPages);
        setSeekBar();

        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void setPDFViewPager(Vector<View> pages) {
        CTPagerAdapter pagerAdapter = new CTPagerAdapter(pages);
        mViewPager.setAdapter(pagerAdapter);
        // Opens on the page that matches the seek bar's current progress.
        mViewPager.setCurrentItem(seekBar.getProgress());
    }

    /**
     * Shows the button only when the page has a video; a click parses the tag back into the page
     * index and starts that page's video.
     */
    public void setVideoButton(View item, boolean exist, int i) {
        Button button = (Button) item.findViewById(R.id.btn_video);
        if(exist) {
            button.setTag(i);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageID = Integer.valueOf(v.getTag().toString());
                    ResLectureDetail.Pdf pdf = mVodStudy.pdfes.get(pageID);
                    if (pdf != null && pdf.vod != null) {
                        vodStartWithNetworkStatus(pdf.vod);
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void setPDFImage(View page, String filePath) {
        if (filePath != null || page != null) {
            ImageView imageView = (ImageView) page.findViewById(R.id.iv_pdf);
            mAQuery.id(imageView).progress(R.id.prog_pdf).image(filePath, true, true);
        }
    }

    public void setSeekBar() {
        setSeekBarThumb(seekBar, getActivity());
        // One step per page: 5 pages give progress 0 to 4, matching pager indices.
        seekBar.setMax(mPages.size() - 1);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress in onPageSelected triggers this again with the same index, and setting
            // the page that is already current does not change it.
            mViewPager.setCurrentItem(progress);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            seekBar.setProgress(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
