/*
 * Shows a study's recorded items in a list and opens ActivityRecordPop for the tapped item. The
 * parsed study detail is cached in mRecordStudy. The cache is cleared when the view is created or
 * destroyed, and onResume loads only while it is empty, so resuming without rebuilding the view
 * reuses the list already built.
 */
package com.brametro.Activities.StudyFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brametro.Adapters.RecordListAdapter;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;

import java.util.ArrayList;

public class FragmentRecord extends StudyView{
    public final String TAG = "FragmentRecord";
    public String studyType;
    /**
     * Null means not loaded yet; loadData returns early whenever this is set.
     */
    public ResLectureDetail.RecordStudy mRecordStudy = null;
    private RecordListAdapter mLectureListAdapter = null;
    private ListView lvRecord;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        deallocData();
        studyType = this.getArguments().getString("study_type");
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deallocData();
    }

    private void deallocData(){
        mRecordStudy = null;
    }

    public void loadData(){
        if(mRecordStudy != null){
            Log.i(TAG,"Data object is not null");
            return;
        }
        // Looks up the detail for the study type taken from the arguments. A null result leaves
        // the cache empty, so the next onResume tries again after the retry toast.
        ResLectureDetail.RecordStudy lectureDetail = (ResLectureDetail.RecordStudy)lectureManager.getLectureDetail(getActivity(),studyType,ResLectureDetail.RecordStudy.class);
        if(lectureDetail != null){
            mRecordStudy = lectureDetail;
            setRecordList();
        } else {
            Toast.makeText(getActivity(),"잠시 후 다시 시도해주세요.",Toast.LENGTH_SHORT).show();
        }
    }

    private void setRecordList(){
        ArrayList<ResLectureDetail.Record> records = mRecordStudy.records;
        mLectureListAdapter = new RecordListAdapter(getActivity(), records);
        // Found through the activity's view tree, so lv_records must be attached to the host
        // activity by the time onResume runs.
        lvRecord = (ListView) getActivity().findViewById(R.id.lv_records);
        lvRecord.setAdapter(mLectureListAdapter);
        lvRecord.setOnItemClickListener(mOnItemClickListener);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Sends the whole list plus the tapped index. putExtra takes the ArrayList as a
            // Serializable, so its elements must be serializable for the intent to be delivered.
            ArrayList<Object> records = mLectureListAdapter.getList();
            Intent intent = new Intent(getActivity(), ActivityRecordPop.class);
            intent.putExtra("records",records);
            intent.putExtra("index", position);
            startActivity(intent);
        }
    };
}
