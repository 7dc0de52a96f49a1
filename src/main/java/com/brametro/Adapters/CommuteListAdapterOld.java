/*
 * Feeds an ExpandableListView of commute-study courses: each group is a CommuteCourse, and its
 * children are that course's downloaded lectures. The adapter holds the course list it was given,
 * the id of the course whose lectures are downloaded, and an edit-mode flag. getGroupView reads
 * the id and the flag to choose which of the download, expand and delete buttons a course row
 * shows. Courses are matched by ca_id and titled by ca_name. removeLectures and toggleEditMode
 * refresh the list with notifyDataSetInvalidated; setLectures does not notify.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResBrametroContents;
import com.brametro.Response.ResCommuteLectures;

import java.util.ArrayList;

public class CommuteListAdapterOld extends BaseExpandableListAdapter {
    private Context mContext;
    /**
     * The constructor assigns the caller's list itself, so lecture changes made here are visible
     * through the caller's reference too.
     */
    private ArrayList<CommuteListAdapterOld.CommuteCourse> mCommuteCourses;
    private View.OnClickListener onClickListener;
    private String downloadCourseID = null;

    /**
     * Pairs a course's info with its lectures; a null lectures value means none are loaded, and
     * the group then reports no children.
     */
    public static class CommuteCourse {
        public ResBrametroContents.CourseCate.CourseCateSub.Course courseInfo = null;
        public ArrayList<ResCommuteLectures.CommuteLecture> lectures = null;

        public CommuteCourse(ResBrametroContents.CourseCate.CourseCateSub.Course courseInfo, ArrayList<ResCommuteLectures.CommuteLecture> lectures) {
            this.courseInfo = courseInfo;
            this.lectures = lectures;
        }
    }

    public CommuteListAdapterOld(Context context, ArrayList<CommuteCourse> mCommuteCourses, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.mCommuteCourses = mCommuteCourses;
        this.onClickListener = onClickListener;
    }

    /**
     * Puts the lectures on the first course whose ca_id equals downloadCourseID and records the
     * id, even if nothing matches. If the list, lectures or id is null, nothing changes.
     */
    public void setLectures(ArrayList<ResCommuteLectures.CommuteLecture> lectures, String downloadCourseID) {
        if (mCommuteCourses != null && lectures != null && downloadCourseID != null) {
            this.downloadCourseID = downloadCourseID;

            for (CommuteCourse data : mCommuteCourses) {
                if (data.courseInfo.ca_id.equals(downloadCourseID) == true) {
                    data.lectures = lectures;
                    break;
                }
            }
        }
    }

    /**
     * 다운로드 받은 강좌 목록 삭제
     */
    public void removeLectures(int position) {
        // Clears the lectures of the course at this position and forgets the downloaded id, so
        // every group reverts to the non-downloaded buttons on refresh.
        if (mCommuteCourses != null && mCommuteCourses.size() > position) {
            CommuteCourse commuteCourse = mCommuteCourses.get(position);
            commuteCourse.lectures = null;
            downloadCourseID = null;
            notifyDataSetInvalidated();
        }
    }

    /**
     * Read by getGroupView to pick the edit-mode button cases.
     */
    private boolean isEditing = false;

    public boolean toggleEditMode() {
        isEditing = !isEditing;
        notifyDataSetInvalidated();
        return isEditing;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for an out-of-range group or one without lectures; childPosition must be
        // below getChildrenCount, because ArrayList.get throws otherwise.
        if (mCommuteCourses != null && mCommuteCourses.size() > groupPosition) {
            CommuteCourse commuteCourse = mCommuteCourses.get(groupPosition);
            if (commuteCourse != null && commuteCourse.lectures != null) {
                return commuteCourse.lectures.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions; with hasStableIds false, the list does not rely on them
        // across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A non-null convertView is reused; every child uses the same layout, so a recycled view
        // still has both TextViews.
        if (convertView == null) {
            convertView = getChildGenericView();
        }

        if (mCommuteCourses != null && mCommuteCourses.size() > groupPosition) {
            CommuteCourse commuteCourse = mCommuteCourses.get(groupPosition);
            if (commuteCourse != null && commuteCourse.lectures != null) {
                ResCommuteLectures.CommuteLecture lecture = commuteCourse.lectures.get(childPosition);

                String title = lecture.lectureName;
                String num = lecture.lectureNum;
                ((TextView) convertView.findViewById(R.id.tv_commute_lecture_num)).setText(num);
                ((TextView) convertView.findViewById(R.id.tv_commute_lecture_title)).setText(title);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with null lectures reports 0 children, so expanding it shows nothing.
        if (mCommuteCourses != null && mCommuteCourses.size() > groupPosition) {
            CommuteCourse commuteCourse = mCommuteCourses.get(groupPosition);
            if (commuteCourse != null && commuteCourse.lectures != null) {
                return commuteCourse.lectures.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mCommuteCourses != null && mCommuteCourses.size() > groupPosition) {
            return mCommuteCourses.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (mCommuteCourses != null) {
            return mCommuteCourses.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every group uses the same layout, so a recycled convertView already holds the title
            // and all three buttons.
            convertView = getParentGenericView();
        }

        if (mCommuteCourses != null && mCommuteCourses.size() > groupPosition) {
            CommuteCourse commuteCourse = mCommuteCourses.get(groupPosition);
            if (commuteCourse.courseInfo != null && commuteCourse.courseInfo.ca_name != null) {
                String title = commuteCourse.courseInfo.ca_name;
                ((TextView) convertView.findViewById(R.id.tv_commute_course_title)).setText(title);
                Button btnDownload = convertView.findViewById(R.id.btn_commute_course_download);
                // Each button is tagged with the group position so the single onClickListener can
                // tell which course was tapped.
                btnDownload.setTag(groupPosition);
                btnDownload.setOnClickListener(onClickListener);
                Button btnExpand = convertView.findViewById(R.id.btn_commute_course_expand);
                btnExpand.setTag(groupPosition);
                btnExpand.setOnClickListener(onClickListener);
                Button btnDelete = convertView.findViewById(R.id.btn_commute_course_delete);
                btnDelete.setTag(groupPosition);
                btnDelete.setOnClickListener(onClickListener);

                // These are the same four cases as in CommuteCourseItemView: the downloaded course
                // shows delete in edit mode and expand otherwise. Other courses show nothing in
                // edit mode and download otherwise.
                if (downloadCourseID != null && downloadCourseID.equals(commuteCourse.courseInfo.ca_id)) {
                    if (isEditing) {
                        btnDelete.setVisibility(Button.VISIBLE);
                        btnDownload.setVisibility(Button.INVISIBLE);
                        btnExpand.setVisibility(Button.INVISIBLE);
                    } else {
                        btnDelete.setVisibility(Button.INVISIBLE);
                        btnDownload.setVisibility(Button.INVISIBLE);
                        btnExpand.setVisibility(Button.VISIBLE);
                    }
                } else {
                    if (isEditing) {
                        btnDelete.setVisibility(Button.INVISIBLE);
                        btnDownload.setVisibility(Button.INVISIBLE);
                        btnExpand.setVisibility(Button.INVISIBLE);
                    } else {
                        btnDelete.setVisibility(Button.INVISIBLE);
                        btnDownload.setVisibility(Button.VISIBLE);
                        btnExpand.setVisibility(Button.INVISIBLE);
                    }
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    public View getChildGenericView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the ExpandableListView attaches the returned view itself.
        return inflater.inflate(R.layout.list_item_commute_lecture, null);
    }

    public View getParentGenericView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_item_commute_course, null);
    }
}
