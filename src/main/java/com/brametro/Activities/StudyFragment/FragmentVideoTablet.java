/*
 * Tablet layout: the lecture's PDF pages are listed in a horizontal RecyclerView, and clicking an
 * item starts that page's video. The seek bar is disabled and only follows scrolling, from the
 * position of the last fully visible item.
 */
package com.brametro.Activities.StudyFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.brametro.Adapters.EbookRecyclerViewAdapter;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;

public class FragmentVideoTablet extends FragmentVideo {

    public RecyclerView recyclerView = null;
    public LinearLayoutManager layoutManager = null;

    private EbookRecyclerViewAdapter ebookAdapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base setup runs first so that the seek bar exists before loadData calls setListener.
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView)getActivity().findViewById(R.id.rv_electic);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        ebookAdapter = new EbookRecyclerViewAdapter(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(ebookAdapter);
    }

    @Override
    public void loadData() {
        ResLectureDetail.VodStudy object = (ResLectureDetail.VodStudy)lectureManager.getLectureDetail(getActivity(), studyType, ResLectureDetail.VodStudy.class);
        if (object != null) {
            mVodStudy = object;
            setVideoContents();
        }
    }

    private void setVideoContents() {
        // Clears old items so a reload in onResume does not append duplicates.
        ebookAdapter.clearData();

        for(int i = 0; i<mVodStudy.pdfes.size(); i++) {
            ebookAdapter.addItem(mVodStudy.pdfes.get(i));
        }

        ebookAdapter.setItemClick(videoClickListener);
        setListener();
    }

    public void setListener() {
        setSeekBarThumb(seekBar, getActivity());
        // Two less than the item count: with 10 items the range is 0 to 8, matched by the offset
        // of one in onScrolled.
        seekBar.setMax(ebookAdapter.getItemCount() - 2);
        seekBar.setEnabled(false);
        recyclerView.setOnScrollListener(recyclerViewListener);
    }

    RecyclerView.OnScrollListener recyclerViewListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int position = layoutManager.findLastCompletelyVisibleItemPosition();
            // With item 5 as the last fully visible one, progress becomes 4.
            seekBar.setProgress(position - 1);
        }
    };


    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            layoutManager.scrollToPosition(progress);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };


    EbookRecyclerViewAdapter.ItemClick videoClickListener = new EbookRecyclerViewAdapter.ItemClick() {
        @Override
        public void onclick(View view, int position) {
            // The clicked view's tag is parsed as an index into pdfes; only pages with a video
            // start playback.
            int pageID = Integer.valueOf(view.getTag().toString());
            ResLectureDetail.Pdf pdf = mVodStudy.pdfes.get(pageID);
            if (pdf != null && pdf.vod != null) {
                vodStartWithNetworkStatus(pdf.vod);
            }
        }
    };
}
