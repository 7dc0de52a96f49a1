/*
 * Shows either the learning question list or a form for asking a new question, chosen once in
 * onCreate from an intent extra or, for a link launch, from the "viewtype" query parameter. In
 * list mode, getQnAList fetches pages through APIModule only when ServiceManager.hasHistory is
 * true, and setQaList fills the shared qaListAdapter, appending a footer row while the server
 * total exceeds the loaded rows. Tapping that footer removes it and requests the next page. In
 * question mode, the register button validates both fields and putQnA posts the question, and
 * popCommon closes the screen after a successful post. apiModule holds the last started request so
 * that onPause can cancel it.
 */
package com.brametro.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.QAListAdapter;
import com.brametro.Constants.BrametroURLs;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResQNAInfos;
import com.brametro.Response.ResQuestionReg;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;

public class ActivityQnA extends CActionBarActivity implements BrametroURLs {
    private final String TAG = "ActivityQnA";

    private ListView lvQNA;
    private ProgressBar progLoading;

    private View viewInputBox; //질문 입력창
    private EditText edTitle; //제목
    private EditText edContents; // 질문 내용
    private TextView tvLecture; // 강의 제목

    private View viewEmpty;
    private TextView tvGuide;

    private Button btnQaReg;

    private QAListAdapter qaListAdapter;
    private APIModule apiModule;

    private Context mContext;

    private final int TYPE_LIST = 0; //학습질문함
    private final int TYPE_QUESTION = 1; //학습질문하기

    private LinearLayout writeGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna);

        mContext = this;

        // Defaults to the list when the extra is absent.
        int viewType = getIntent().getIntExtra("view_type", TYPE_LIST);

        Uri schemeUri = getIntent().getData();

        // A link launch ignores any view_type extra; for example viewtype=1 opens the form, while
        // a missing or non-numeric value such as "abc" leaves TYPE_LIST.
        if (schemeUri != null) {
            // scheme launch: view type comes only from the query parameter
            viewType = TYPE_LIST;
            String strType = schemeUri.getQueryParameter("viewtype");

            if (strType != null) {
                // A value that is not a number keeps the list.
                try {
                    viewType = Integer.parseInt(strType);
                } catch (NumberFormatException e) {
                }
            }
        }

        setActionBar(viewType);

        lvQNA = findViewById(R.id.lv_qa_list);
        viewInputBox = findViewById(R.id.container_qa_input);
        viewEmpty = findViewById(R.id.container_qa_empty);
        tvGuide = findViewById(R.id.tv_qa_guide);
        progLoading = findViewById(R.id.prog_loading);
        btnQaReg = findViewById(R.id.btn_qa_reg);
        tvLecture = findViewById(R.id.ed_qa_lecture);
        edTitle = findViewById(R.id.ed_qa_subject);
        edContents = findViewById(R.id.ed_qa_contents);
        writeGuide = findViewById(R.id.ll_write_guide);

        // The register button and the text watcher are wired only for the form, so list mode never
        // reacts to them.
        if (viewType == TYPE_QUESTION) {
            btnQaReg.setOnClickListener(onClickListener);
            edContents.addTextChangedListener(textWatcher);
        }

        setView(viewType);
    }

    /**
     * 액션바 셋팅
     *
     * @param viewType
     */
    private void setActionBar(int viewType) {
        // Any value other than TYPE_LIST gets the close icon and the question title.
        int imgId = CT_HOME_AS_UP_NULL;
        String title = "학습질문함";

        if (viewType == TYPE_LIST)
            title = "학습질문함";
        else {
            imgId = R.drawable.actionbar_close;
            title = "학습 질문하기";
        }

        setDefaultCustomActionBar(true, imgId, title);
    }

    private void setView(int viewType) {
        if (viewType == TYPE_LIST) {
            // Both fields are hidden from the keyboard in case focus was left in either one.
            CommonUtil.hideKeyboard(mContext, edTitle);
            CommonUtil.hideKeyboard(mContext, edContents);

            lvQNA.setVisibility(View.VISIBLE);
            viewInputBox.setVisibility(View.INVISIBLE);

            if (progLoading.getVisibility() == View.INVISIBLE) {
                progLoading.setVisibility(View.VISIBLE);
            }

            // A fresh adapter is created before the first page (offset 0) is requested, so
            // getQnAList and setQaList always work on this instance.
            qaListAdapter = new QAListAdapter(mContext);
            getQnAList(0);
        } else {
            lvQNA.setVisibility(View.INVISIBLE);
            viewInputBox.setVisibility(View.VISIBLE);

            String lectureName = getIntent().getStringExtra("lecture_name");

            // A question with no lecture extra is labelled as a general question.
            if (lectureName == null)
                lectureName = "일반질문";

            tvLecture.setText(lectureName);

            if (progLoading.getVisibility() == View.VISIBLE) {
                progLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the last request started by getQnAList or putQnA and drops the reference; the
        // next call creates a new module.
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home or close icon, finishes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_qa_reg) {
                String strTitle = edTitle.getText().toString(); // 제목
                String strContents = edContents.getText().toString(); // 내용

                // Only completely empty fields are rejected, so a title of only spaces passes; the
                // dialog is shown with isFinish false, so the user stays on the form.
                if (strTitle == null || strTitle.equals("") || strContents == null || strContents.equals("")) {
                    popCommon("제목과 질문을 모두 입력해 주세요.", false);

                    return;
                }

                // When the extra is absent, -1 is sent as the lecture id.
                int studyId = getIntent().getIntExtra("study_id", -1);

                putQnA(studyId, strTitle, strContents);
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The writing guide is visible only while the contents field is empty.
            if (editable.length() > 0)
                writeGuide.setVisibility(View.GONE);
            else
                writeGuide.setVisibility(View.VISIBLE);
        }
    };

    public void getQnAList(int offset) {
        // Without ServiceManager.hasHistory no request is made and the empty view shows the
        // no-pass message instead.
        if (ServiceManager.hasHistory(mContext)) {
            progLoading.setVisibility(View.VISIBLE);

            try {
                // Offset 0 is a fresh load, so old rows and the selection are cleared; a later
                // page keeps the rows already loaded and appends to them.
                if (offset == 0) {
                    qaListAdapter.clearData();
                    qaListAdapter.setSelectItem(-1);
                }

                qaListAdapter.notifyDataSetChanged();

                apiModule = new APIModule();
                apiModule.getAnswerList(this, 0, offset, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is untyped, so the response is cast to the type that
                        // getAnswerList is expected to deliver.
                        ResQNAInfos resQNAInfos = (ResQNAInfos) response;
                        setQaList(resQNAInfos);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinner is hidden and the rows already loaded stay on
                        // screen.
                        progLoading.setVisibility(View.GONE);
                        String errMessage = ErrorManager.getErrorMessage(mContext, error);
                        CTAlert.showToast(mContext, errMessage);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "getCourseList: " + e.toString());
            }
        } else {
            progLoading.setVisibility(View.GONE);
            lvQNA.setVisibility(View.INVISIBLE);
            viewEmpty.setVisibility(View.VISIBLE);
            tvGuide.setText("학습권이 없습니다.");
        }
    }

    /**
     * QnA 만들기
     *
     * @param resQNAInfos
     */
    private void setQaList(ResQNAInfos resQNAInfos) {
        // A null or empty qaInfos switches to the empty view with the no-questions message.
        if (resQNAInfos.qaInfos != null && resQNAInfos.qaInfos.size() > 0) {
            lvQNA.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.INVISIBLE);
            for (Object qaInfo : resQNAInfos.qaInfos) {
                qaListAdapter.addItem(qaInfo);
            }

            // The adapter and click listener are set again on every page; each time it is the same
            // adapter instance.
            lvQNA.setAdapter(qaListAdapter);
            lvQNA.setOnItemClickListener(itemClickListener);

            // Example: totalCnt 25 with 10 rows loaded adds a footer; once all 25 are loaded, no
            // footer is added.
            if (resQNAInfos.totalCnt > qaListAdapter.getCount())
                qaListAdapter.addFooterItem();
        } else {
            lvQNA.setVisibility(View.INVISIBLE);
            viewEmpty.setVisibility(View.VISIBLE);
            tvGuide.setText("등록된 질문이 없습니다.");
        }

        // The spinner is hidden on both branches.
        progLoading.setVisibility(View.GONE);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // footer item: remove it and load the next page
            if (qaListAdapter.getItemViewType(i) == QAListAdapter.TYPE_FOOTER) {
                qaListAdapter.mData.remove(i);

                getQnAList(i);
            } else {
                // Any other row just becomes the selected item in the adapter.
                qaListAdapter.setSelectItem(i);
            }
        }
    };

    /**
     * 질문하기
     *
     * @param lecture_id
     * @param title
     * @param contents
     */
    public void putQnA(int lecture_id, String title, String contents) {
        try {
            apiModule = new APIModule();
            // The study id from the form's intent is sent as the lecture id.
            apiModule.registQuestion(this, lecture_id, title, contents, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    ResQuestionReg resQuestionReg = (ResQuestionReg) response;

                    // The server's message is shown with isFinish true, so confirming the dialog
                    // closes the form.
                    popCommon(resQuestionReg.msg, true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errMessage = ErrorManager.getErrorMessage(mContext, error);
                    // A failure shows a dialog and leaves the form open with its text kept.
                    CTAlert.showDialog(mContext, errMessage);
                }
            });
        } catch (Exception e) {

        }
    }


    private void popCommon(String strMsg, final boolean isFinish) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only callers that pass true close the activity after the user confirms.
                if (isFinish)
                    finish();
            }
        });

        alert.setMessage(strMsg);
        alert.show();
    }
}
