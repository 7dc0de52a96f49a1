/*
 * Drives a two-tab screen for a study's questions. One tab holds a form for posting a question,
 * and the other lists the user's earlier questions fetched from the server. setTab restyles the
 * tab headers and hands off to setView. setView swaps the visible panel and wires or clears the
 * register button; for the list tab it also builds a fresh adapter and calls getQnAList. Volley
 * listeners receive the replies, fill the adapter through setQaList or show errors. The arguments
 * bundle supplies the lecture name, the study id and a permission flag that decides whether input
 * is allowed or the user is sent to sign-in.
 */
package com.brametro.Activities.StudyFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.ActivitySignin;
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

public class FragmentQuestion extends StudyView implements BrametroURLs {
    private final String TAG = "ActivityQnA";
    /**
     * Tab identifiers passed to setTab and setView. TYPE_LIST is also the type value for which
     * getQnAList clears the adapter before fetching.
     */
    private final int TYPE_LIST = 0;
    private final int TYPE_QUESTION = 1;
    View lineList, lineReg;
    private Button btnQaReg;
    private TextView tvList, tvReg;
    private EditText edTitle, edContents;
    private ProgressBar progLoading;
    private String lectureName;
    /**
     * Read from the arguments in onActivityCreated and used for list requests. Bundle.getInt
     * yields 0 when the key is absent.
     */
    private int studyId = 0;
    /**
     * Set once from the arguments. When false, the form fields become unfocusable, and both
     * register clicks and field touches open the sign-in screen.
     */
    private boolean qnaPermit = false;
    private ListView lvQNA;
    private View viewEmpty;
    /**
     * Holds the latest request, whether a list load or a question post. onPause cancels it and
     * drops the reference.
     */
    private APIModule apiModule;
    /**
     * Null until the list tab is first shown, and replaced by setView on every switch to that tab.
     * getQnAList and the item click listener both rely on it being set.
     */
    private QAListAdapter qaListAdapter;
    private View rootView;
    private TextView tvLecture;
    private View viewInputBox;
    private LinearLayout writeGuide;
    private TextView tvGuide;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qna, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity is the context for views, dialogs and intents, and popCommon later
        // casts it to Activity to finish it.
        mContext = getActivity();

        lvQNA = (ListView) rootView.findViewById(R.id.lv_qa_list);
        viewInputBox = rootView.findViewById(R.id.container_qa_input);
        viewEmpty = rootView.findViewById(R.id.list_empty);
        tvGuide = (TextView) rootView.findViewById(R.id.text_nodata);
        progLoading = (ProgressBar) rootView.findViewById(R.id.progress);
        btnQaReg = (Button) rootView.findViewById(R.id.btn_qa_reg);
        tvLecture = (TextView) rootView.findViewById(R.id.ed_qa_lecture);
        edTitle = (EditText) rootView.findViewById(R.id.ed_qa_subject);
        edContents = (EditText) rootView.findViewById(R.id.ed_qa_contents);
        writeGuide = (LinearLayout) rootView.findViewById(R.id.ll_write_guide);
        tvReg = (TextView) rootView.findViewById(R.id.tv_examination_recive);
        tvList = (TextView) rootView.findViewById(R.id.tv_examination_submit);
        lineReg = rootView.findViewById(R.id.line_conversation);
        lineList = rootView.findViewById(R.id.line_examination);

        tvReg.setText("질문하기");
        tvList.setText("나의질문현황");

        tvReg.setOnClickListener(tabClickListener);
        tvList.setOnClickListener(tabClickListener);

        // getArguments() must be non-null here: the fragment expects lecture_name, study_id and
        // qna_permit.
        lectureName = getArguments().getString("lecture_name");
        studyId = getArguments().getInt("study_id");
        qnaPermit = getArguments().getBoolean("qna_permit");

        edContents.addTextChangedListener(textWatcher);

        // Opens on the question form, so no list request runs until the user picks the list tab.
        setTab(TYPE_QUESTION);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * In list mode this hides the keyboard for both fields, shows the list and spinner, creates an
     * empty adapter and detaches the register handler before requesting data. In question mode it
     * shows the form and labels it as a general question when no lecture name was given. It also
     * hides the spinner and attaches the register handler.
     */
    private void setView(int type) {
        if (type == TYPE_LIST) {
            CommonUtil.hideKeyboard(mContext, edTitle);
            CommonUtil.hideKeyboard(mContext, edContents);
            lvQNA.setVisibility(View.VISIBLE);
            viewInputBox.setVisibility(View.INVISIBLE);
            if (progLoading.getVisibility() == View.INVISIBLE) {
                progLoading.setVisibility(View.VISIBLE);
            }
            // A new adapter on each visit means returning to the list tab discards earlier rows
            // and any selection.
            qaListAdapter = new QAListAdapter(mContext);

            btnQaReg.setOnClickListener(null);

            getQnAList(TYPE_LIST);
        } else {
            lvQNA.setVisibility(View.INVISIBLE);
            viewInputBox.setVisibility(View.VISIBLE);

            tvLecture.setText((lectureName != null) ? lectureName : "일반질문");

            if (progLoading.getVisibility() == View.VISIBLE) {
                progLoading.setVisibility(View.INVISIBLE);
            }

            btnQaReg.setOnClickListener(onClickListener);

            // Applied only when permission is missing. Since qnaPermit never changes here, the
            // fields are not made focusable again.
            if (!qnaPermit) {
                edTitle.setFocusable(false);
                edContents.setFocusable(false);
                edTitle.setOnTouchListener(onTouchListener);
                edContents.setOnTouchListener(onTouchListener);
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This handler is attached only in question mode. With permission it validates and
            // posts; without permission it sends the user to sign-in.
            if (qnaPermit) {
                if (v.getId() == R.id.btn_qa_reg) {
                    String title = edTitle.getText().toString();
                    String contents = edContents.getText().toString();
                    // Both fields must be non-empty. Whitespace-only text passes, while an empty
                    // title or body shows a prompt and keeps the form open.
                    if (title != null && !title.equals("") && contents != null && !contents.equals("")) {
                        Bundle bundle = getArguments();
                        // Reads the id again with a default of -1, so a missing key sends -1 here
                        // while the field studyId holds 0.
                        int studyid = bundle.getInt("study_id", -1);
                        putQnA(studyid, title, contents);
                    } else {
                        popCommon("제목과 질문을 모두 입력해 주세요.", false);
                    }
                }
            } else {
                Intent intentSignin = new Intent(mContext, ActivitySignin.class);
                intentSignin.putExtra("signupType", "QUESTION");
                startActivity(intentSignin);
            }
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!qnaPermit) {
                    Intent intentSignin = new Intent(mContext, ActivitySignin.class);
                    intentSignin.putExtra("signupType", "QUESTION");
                    startActivity(intentSignin);
                }
            }
            // Returning false lets the touch go on to the view's normal handling. Sign-in launches
            // only on ACTION_UP, which comes once per gesture.
            return false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancels whichever request is pending, list load or question post. Clearing the reference
        // makes a later pause with no new request do nothing.
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    /**
     * Fetches the study's questions and hands them to setQaList. A type equal to TYPE_LIST clears
     * the adapter and its selection first; any other value keeps the current rows, so the new ones
     * are appended after them. When ServiceManager.hasHistory is false, no request is made and the
     * empty view reports that there is no study pass.
     */
    public void getQnAList(int type) {
        if (ServiceManager.hasHistory(mContext)) {
            Response.Listener<ResQNAInfos> responseListener = new Response.Listener<ResQNAInfos>() {
                @Override
                public void onResponse(ResQNAInfos response) {
                    setQaList(response);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the spinner is hidden and ErrorManager's message is shown as a
                    // toast. Rows already in the list stay as they were.
                    progLoading.setVisibility(View.GONE);

                    String errorMsg = ErrorManager.getErrorMessage(mContext, error);
                    CTAlert.showToast(mContext, errorMsg);
                }
            };

            progLoading.setVisibility(View.VISIBLE);
            try {
                if (type == TYPE_LIST) {
                    qaListAdapter.clearData();
                    qaListAdapter.setSelectItem(-1);
                }
                qaListAdapter.notifyDataSetChanged();
                apiModule = new APIModule();
                apiModule.getAnswerList(mContext, studyId, type, responseListener, errorListener);
            } catch (Exception e) {
                Log.e(TAG, "getCourseList: " + e.toString());
            }
        } else {
            // 학습권이 없음...
            progLoading.setVisibility(View.GONE);
            lvQNA.setVisibility(View.INVISIBLE);
            viewEmpty.setVisibility(View.VISIBLE);
            tvGuide.setText("학습권이 없습니다.");
        }
    }

    /**
     * Appends each received item to the adapter, which may already hold earlier rows, then
     * reattaches the adapter and click listener. If the server total exceeds the rows now held, a
     * footer row is added. For example, totalCnt 25 with 10 rows held adds a footer, while 10 of
     * 10 does not. A null or empty list shows the no-questions message instead.
     */
    private void setQaList(ResQNAInfos qnaInfos) {
        if (qnaInfos.qaInfos != null && qnaInfos.qaInfos.size() > 0) {
            lvQNA.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.INVISIBLE);
            for (Object data : qnaInfos.qaInfos) {
                qaListAdapter.addItem(data);
            }
            lvQNA.setAdapter(qaListAdapter);
            lvQNA.setOnItemClickListener(itemClickListener);
            if (qnaInfos.totalCnt > qaListAdapter.getCount()) {
                qaListAdapter.addFooterItem();
            }

        } else {
            lvQNA.setVisibility(View.INVISIBLE);
            viewEmpty.setVisibility(View.VISIBLE);
            tvGuide.setText("등록된 질문이 없습니다.");
        }
        progLoading.setVisibility(View.GONE);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // View type 3 is the footer row added by setQaList. The footer is removed first, and
            // its position becomes the type argument for getQnAList. Because the footer follows at
            // least one loaded row, that position is at least 1, so the adapter is not cleared and
            // the results are appended. Any other row becomes the selected item.
            if (qaListAdapter.getItemViewType(position) == 3) {
                qaListAdapter.mData.remove(position);
                getQnAList(position);
            } else {
                qaListAdapter.setSelectItem(position);
            }
        }
    };

    public void putQnA(int studyId, String title, String contents) {
        Response.Listener<ResQuestionReg> responseListener = new Response.Listener<ResQuestionReg>() {
            @Override
            public void onResponse(ResQuestionReg response) {
                // The server's message is shown, and confirming it finishes the host activity, not
                // just this fragment.
                popCommon(response.msg, true);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ErrorManager.getErrorMessage(mContext, error);
                // On failure the form and its text remain, so the user can send again.
                CTAlert.showDialog(mContext, errorMsg);
            }
        };

        try {
            // Stored in apiModule so onPause also cancels a post that is still in flight.
            apiModule = new APIModule();
            apiModule.registQuestion(mContext, studyId, title, contents, responseListener, errorListener);
        } catch (Exception e) {
        }
    }

    /**
     * Highlights the chosen tab's label in dark blue and shows its underline, greys the other tab,
     * then switches the panel. An unknown type changes no styling but still reaches setView, which
     * treats it as question mode.
     */
    private void setTab(int type) {
        if (type == TYPE_LIST) {
            tvList.setTextColor(Color.parseColor("#002367"));
            lineList.setVisibility(View.VISIBLE);
            tvReg.setTextColor(Color.parseColor("#5a5b5c"));
            lineReg.setVisibility(View.GONE);
        } else if (type == TYPE_QUESTION) {
            tvReg.setTextColor(Color.parseColor("#002367"));
            lineReg.setVisibility(View.VISIBLE);
            tvList.setTextColor(Color.parseColor("#5a5b5c"));
            lineList.setVisibility(View.GONE);
        }
        setView(type);
    }

    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Falls back to the list tab for any view other than the two labels.
            int idx = TYPE_LIST;
            if (v.getId() == R.id.tv_examination_recive) {
                // 질문하기 탭
                idx = TYPE_QUESTION;
            } else if (v.getId() == R.id.tv_examination_submit) {
                // 나의질문현황 탭
                idx = TYPE_LIST;
            }

            setTab(idx);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The writing guide shows only while the body field is empty; the title field has no
            // watcher.
            if (s.length() > 0) {
                writeGuide.setVisibility(View.GONE);
            } else {
                writeGuide.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows a one-button dialog. With isFinish true, as after a successful post, dismissing it
     * also finishes the host activity. With false, as for validation prompts, it only dismisses.
     */
    private void popCommon(String message, final boolean isFinish) {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(mContext);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isFinish)
                    ((Activity) mContext).finish();
            }
        });
        alert.setMessage(message);
        alert.show();
    }
}
