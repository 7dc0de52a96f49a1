/*
 * A ListView adapter for ResLectureDetail.Record entries, each shown as a row with Chinese, pinyin
 * and translation text. getView walks the record's sentences and routes each one by type and
 * national code. A type 0 sentence goes to the Chinese view when its code equals
 * CommonUtil.getEducationNationCode and to the translation view otherwise. A type 1 sentence goes
 * to pinyin, and other types are ignored. Text is shown as stored, unlike RecordListTabletAdapter,
 * which decodes it first.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
    /**
     * The constructor and addData replace this with the caller's list rather than a copy, and
     * getList returns that same list.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private Context mContext = null;

    public RecordListAdapter(Context context, Object data) {
        super();
        mContext = context;

        if (data != null) {
            mData = (ArrayList<Object>) data;
        }
    }

    public void addItem(Object obj) {
        mData.add(obj);
        this.notifyDataSetChanged();
    }

    public void addData(ArrayList<Object> data) {
        mData = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike NewsSRTAdapter there is no null guard, so addData must not be given null.
        return mData.size();
    }

    public ArrayList<Object> getList() {
        return mData;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_record, null);

        ResLectureDetail.Record recInfo = (ResLectureDetail.Record) mData.get(position);

        TextView tvChinese = (TextView) view.findViewById(R.id.tv_record_item_chinese);
        TextView tvPinyin = (TextView) view.findViewById(R.id.tv_record_item_pinyin);
        TextView tvTranslate = (TextView) view.findViewById(R.id.tv_record_item_translate);

        // Later sentences overwrite earlier ones for the same view, so each view ends with the
        // last matching sentence. For example, a record with two type 0 sentences in the education
        // code shows only the second one. A view that no sentence reaches keeps the text of its
        // recycled row.
        for (int i = 0; i < recInfo.sentences.size(); i++) {
            ResLectureDetail.Sentence sentence = recInfo.sentences.get(i);
            String sentenceText;
            int sentenceType = sentence.type;
            String sentenceNationCode = sentence.nationalCode;

            switch (sentenceType) {
                case 0:
                    sentenceText = sentence.text;
                    // sentenceNationCode must be non-null, since equals is called on it.
                    if (sentenceNationCode.equals(CommonUtil.getEducationNationCode(mContext))) {
                        tvChinese.setText(sentenceText);
                    } else {
                        tvTranslate.setText(sentenceText);
                    }

                    break;
                case 1:
                    sentenceText = sentence.text;
                    tvPinyin.setText(sentenceText);
                    break;
                default:
                    break;
            }
        }

        return view;
    }
}
