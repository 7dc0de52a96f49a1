/*
 * A ListView adapter for ResLectureDetail.Record entries, each shown with Chinese, pinyin and
 * translation text. It matches RecordListAdapter except that sentence text is decoded with
 * CURLDecoder in UTF-8 before it is displayed. getView sends type 0 sentences to the Chinese view
 * when their national code equals CommonUtil.getEducationNationCode and to the translation view
 * otherwise, sends type 1 sentences to pinyin, and ignores other types.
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
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class RecordListTabletAdapter extends BaseAdapter {
    /**
     * The constructor and addData replace this with the caller's list rather than a copy, and
     * getList hands out that same list.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    private Context mContext = null;

    public RecordListTabletAdapter(Context context, Object data) {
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
        // Declared outside the loop and assigned only in the type 0 and type 1 branches.
        String sentenceText;
        TextView tvChinese = (TextView) view.findViewById(R.id.tv_record_item_chinese);
        TextView tvPinyin = (TextView) view.findViewById(R.id.tv_record_item_pinyin);
        TextView tvTranslate = (TextView) view.findViewById(R.id.tv_record_item_translate);
        // Each matching sentence overwrites the view's earlier text, so the last one wins. A view
        // that no sentence reaches keeps its recycled text.
        for (int i = 0; i < recInfo.sentences.size(); i++) {
            ResLectureDetail.Sentence sentence = recInfo.sentences.get(i);
            int sentenceType = sentence.type;
            String sentenceNationCode = sentence.nationalCode;
            switch (sentenceType) {
                case 0:
                    // Decoding happens before the national-code check, so the Chinese and
                    // translation views both get decoded text.
                    sentenceText = CURLDecoder.decode(sentence.text, CURLDecoder.CHARSET_UTF8);
                    // sentenceNationCode must be non-null, since equals is called on it.
                    if (sentenceNationCode.equals(CommonUtil.getEducationNationCode(mContext))) {
                        tvChinese.setText(sentenceText);
                    } else {
                        tvTranslate.setText(sentenceText);
                    }
                    break;
                case 1:
                    // Pinyin is decoded the same way as type 0 text.
                    sentenceText = CURLDecoder.decode(sentence.text, CURLDecoder.CHARSET_UTF8);
                    tvPinyin.setText(sentenceText);
                    break;
                default:
                    break;
            }
        }
        return view;
    }
}
