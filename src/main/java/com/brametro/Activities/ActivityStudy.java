/*
 * Hosts one study screen picked by the study type carried in the launching Intent. onCreate reads
 * the type, id, name and course name, sets up the action bar for that type, then calls
 * getLectureDetail, which shows a touch-blocking loading view while APIModule fetches the lecture
 * detail. On success the raw response is stored through lectureManager, the question permit flag
 * is read back for "question", and startStudy puts the matching fragment into realtabcontent. The
 * options menu exists only for "word" and "sound", and its items call into the word or listen
 * fragment held in fields.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Activities.StudyFragment.FragmentListen;
import com.brametro.Activities.StudyFragment.FragmentQuestion;
import com.brametro.Activities.StudyFragment.FragmentRecord;
import com.brametro.Activities.StudyFragment.FragmentTalk;
import com.brametro.Activities.StudyFragment.FragmentTestWord;
import com.brametro.Activities.StudyFragment.FragmentVideoOnly;
import com.brametro.Activities.StudyFragment.FragmentVideoPhone;
import com.brametro.Activities.StudyFragment.FragmentVideoTablet;
import com.brametro.Activities.StudyFragment.FragmentWord;
import com.brametro.Constants.Constants;
import com.brametro.Manager.PermissionManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.lectureManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CTAlert;

public class ActivityStudy extends CActionBarActivity implements Constants {

    public final String TAG = "ActivityStudy";

    /**
     * Set to true whenever a result for PermissionManager.REQUEST_PERMISSION arrives, whether or
     * not the permissions were granted.
     */
    private boolean hasPermissionRequest = false;

    public Context mContext;

    public View mProgLoading;

    /**
     * studyType is compared with equals and used in string switches without a null check, so the
     * launching Intent must carry INTENT_LECTURE_STUDYTYPE or the screen fails while being
     * created.
     */
    public String studyType;
    public int studyId;
    public String studyName;

    public String strCourseName;

    private APIModule apiModule;

    /**
     * Stays false for every type except "question", where the detail response sets it before
     * startStudy passes it to FragmentQuestion.
     */
    public boolean qnaPermit = false;
    public FragmentWord fragmentWord;
    public FragmentListen fragmentListen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so both window calls come
        // ahead of super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        mContext = ActivityStudy.this;

        //공부종류
        studyType = getIntent().getStringExtra(INTENT_LECTURE_STUDYTYPE);
        // Falls back to -1 when the Intent has no study id, and that value is then sent as-is in
        // the detail request.
        studyId = getIntent().getIntExtra(INTENT_LECTURE_STUDYID, -1);
        studyName = getIntent().getStringExtra("study_name");

        strCourseName = getIntent().getStringExtra(INTENT_COURSE_NAME);

        // The layout must be set before initView looks up the loading view, and initView must run
        // before getLectureDetail, which makes that view visible.
        setContentView(R.layout.activity_study);

        initView();
        setActionBar();

        getLectureDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding detail request and clears the field, so a second destroy pass
        // skips the cancel.
        if (apiModule != null)
        {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    private void initView()
    {
        mProgLoading = findViewById(R.id.prog_study_loading);
        // 로딩 중에는 아래 화면으로 터치가 전달되지 않도록 막음
        mProgLoading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that lands on the loading view.
                return true;
            }
        });
    }

    private void setActionBar()
    {
        // "ebook_video" gets the e-book bar; "word_test", "question", "talk" and "record" get the
        // default bar titled with studyName; every other type, such as "video", "word" or "sound",
        // gets the default layout with an empty title.
        if (studyType.equals("ebook_video"))
        {
            View view = LayoutInflater.from(this).inflate(R.layout.actionbar_ebook, null);
            setCustomActionBar(view, CT_ACTIONBAR_COLOR_DEFALUT, true);
        }
        else
        {
            View view = LayoutInflater.from(this).inflate(R.layout.actionbar_default, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText("");

            if (studyType.equals("word_test") ||
                    studyType.equals("question") ||
                    studyType.equals("talk") ||
                    studyType.equals("record"))
            {
                setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, studyName);
            }
            else
            {
                setCustomActionBar(view, CT_ACTIONBAR_COLOR_DEFALUT, true);
            }
        }
    }

    public void getLectureDetail ()
    {
        mProgLoading.setVisibility(View.VISIBLE);
        // The stored detail for this type is removed before the request, so a detail saved by an
        // earlier study of the same type cannot be read back if this request fails.
        lectureManager.removeLectureDetail(mContext, studyType);

        apiModule = new APIModule();
        apiModule.getLectureDetail(mContext, studyId, studyType, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The raw response string is saved under the study type; for "question" it is
                // parsed back out as a QuestionStudy to get the permit flag.
                lectureManager.setLectureDetail(mContext, studyType, (String) response);

                if (studyType.equals("question"))
                {
                    ResLectureDetail.QuestionStudy questionStudy = (ResLectureDetail.QuestionStudy) lectureManager.getLectureDetail(mContext, studyType, ResLectureDetail.QuestionStudy.class);
                    if (questionStudy != null)
                    {
                        qnaPermit = questionStudy.permit;
                    }
                }

                // The fragment is started before the loader is hidden, so the content is in place
                // when the overlay goes away.
                startStudy(studyType);
                mProgLoading.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no fragment is added: the loader is hidden and only the error dialog
                // appears over the empty content area.
                mProgLoading.setVisibility(View.GONE);
                String strMsg = ErrorManager.getErrorMessage(mContext, error);
                CTAlert.showDialog(mContext, strMsg);
            }
        });
    }

    private void startStudy(String type)
    {
        Bundle bundle = new Bundle();
        bundle.putString("study_type", type);
        // A type that matches no case adds no fragment, leaving the content area empty. Each
        // transaction uses commitAllowingStateLoss because this runs from a network callback that
        // may arrive after the activity saved its state, when a plain commit would throw
        // IllegalStateException.
        switch (type) {
            case "ebook_video": //전자책 비디오강의
                // FLAG_SECURE keeps the e-book video window out of screenshots and non-secure
                // displays.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                // The tablet boolean resource picks between the tablet and phone video fragments;
                // both get the same arguments.
                if(getResources().getBoolean(R.bool.tablet)) {
                    FragmentVideoTablet fragmentEBook = new FragmentVideoTablet();
                    fragmentEBook.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                            fragmentEBook).commitAllowingStateLoss();
                } else {
                    FragmentVideoPhone fragmentEBook = new FragmentVideoPhone();
                    fragmentEBook.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                            fragmentEBook).commitAllowingStateLoss();
                }
                break;
            case "video": //동영상강의
                // The plain video lesson hides the action bar completely, which is also why it
                // never needs a menu.
                getSupportActionBar().hide();
                FragmentVideoOnly fragmentVideo = new FragmentVideoOnly();
                fragmentVideo.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentVideo).commitAllowingStateLoss();
                break;
            case "word": //단어
                fragmentWord = new FragmentWord();
                fragmentWord.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentWord).commitAllowingStateLoss();
                break;
            case "word_test":
                // The word test reads the id under INTENT_LECTURE_STUDYID, while the question
                // fragment below receives it under "study_id".
                bundle.putString("study_name", studyName);
                bundle.putInt(INTENT_LECTURE_STUDYID, studyId);
                FragmentTestWord fragmentTestWord = new FragmentTestWord();
                fragmentTestWord.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentTestWord).commitAllowingStateLoss();
                break;
            case "sound":
                fragmentListen = new FragmentListen();
                fragmentListen.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentListen).commitAllowingStateLoss();
                break;
            case "question":
                bundle.putInt("study_id", studyId);
                bundle.putString("lecture_name", strCourseName);
                bundle.putBoolean("qna_permit", qnaPermit);

                FragmentQuestion fragmentQuestion = new FragmentQuestion();
                fragmentQuestion.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentQuestion).commitAllowingStateLoss();
                break;
            // "record" and "apeech_analysis" share FragmentRecord and receive only the study type.
            case "record":
            case "apeech_analysis":
                FragmentRecord fragmentRecord = new FragmentRecord();
                fragmentRecord.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentRecord).commitAllowingStateLoss();
                break;
            case "talk":
                FragmentTalk fragmentTalk = new FragmentTalk();
                fragmentTalk.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent,
                        fragmentTalk).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the screen; the method still falls through to the superclass
            // call at the end.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_study_word:
                // fragmentWord is only assigned once the detail response arrives for a "word"
                // study, and the same holds for fragmentListen with "sound"; until then the menu
                // items do nothing.
                if (studyType.equals("word") && fragmentWord != null) {
                    fragmentWord.setSaveMode();
                }
                break;
            case R.id.action_mywords:
                // A missing member record sends the user to sign-in with signupType "WORDBOOK"
                // instead of the saved-words screen.
                if (studyType.equals("word")) {
                    if (ServiceManager.getMemberInfo(mContext) == null) {
                        Intent signInIntent = new Intent(mContext, ActivitySignin.class);
                        signInIntent.putExtra("signupType", "WORDBOOK");
                        startActivity(signInIntent);
                    } else {
                        Intent intent = new Intent(mContext, ActivityDailyWordFavo.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.action_view_option: {
                if (studyType.equals("word") && fragmentWord != null) {
                    fragmentWord.showViewOption();
                } else if (studyType.equals("sound") && fragmentListen != null) {
                    fragmentListen.showViewOption();
                }
            }
            break;
        }
        // The superclass result is returned even for items handled above, so super still sees each
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Only "word" and "sound" inflate a menu, so the item ids handled in onOptionsItemSelected
        // can appear only for those two types.
        switch (studyType){
            case "word":
                inflater.inflate(R.menu.study_word, menu);
                break;
            case "sound":
                inflater.inflate(R.menu.study_listen, menu);
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Inflates a custom tab view, writes the label and step texts into it and returns the spec
     * that setIndicator gives back.
     */
    public TabHost.TabSpec setIndicator(Context context, TabHost.TabSpec spec, int resid, String label, String step) {
        View tabIndicator = LayoutInflater.from(context).inflate(R.layout.view_study_tab_menu, null);

        TextView title = (TextView) tabIndicator.findViewById(R.id.txt_tabtxt);
        TextView stepName = (TextView) tabIndicator.findViewById(R.id.txt_tabstep);

        title.setText(label);
        stepName.setText(step);

        return spec.setIndicator(tabIndicator);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only PermissionManager.REQUEST_PERMISSION is handled; if any requested permission was
        // refused, a dialog explains that storage is needed for subtitle downloads and the
        // microphone for recording.
        switch (requestCode) {
            case PermissionManager.REQUEST_PERMISSION:
                hasPermissionRequest = true;
                if (!PermissionManager.isGrantedPermission(this, permissions)) {
                    PermissionManager.showDialog(this, "학습에 필요한 자막 파일 다운로드를 위한 '저장공간' 권한, 녹음하기 기능을 위한 '마이크' 권한이 필요합니다.", true);
                }
                break;
        }
    }
}
