/*
 * Shows a course list in two row layouts chosen per item by ciType. Each bind copies the row's
 * data into a ResponseCpiList kept as the item view's tag. The tag is created once per holder and
 * reused, and experience rows also put it on the edit and copy views. Row clicks pass that tag to
 * the listener: experience rows with at least one period enter a room, and formal rows open course
 * details. Copy and edit clicks send the first period's account and password, or an edit request.
 * setOnCoursePeriodClickListen must be called before any click arrives.
 */
package com.sc.lk.education.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.sc.lk.education.R;
import com.sc.lk.education.inface.OnCoursePeriodClickListen;
import com.sc.lk.education.model.http.response.ResponseCourseList;
import com.sc.lk.education.model.http.response.ResponseCpiList;

import java.util.List;

public class CourseNewAdapter extends BaseMultiItemQuickAdapter<CourseNewAdapter.MultipleItem, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private static final String TAG = "CourseNewAdapter";
    private OnCoursePeriodClickListen listen;

    public CourseNewAdapter(List<MultipleItem> data) {
        super(data);
        // These view types are the values MultipleItem.getItemType returns, so each row maps to
        // one of these layouts.
        addItemType(MultipleItem.FORMAL_COURSES, R.layout.item_new_course_formal);
        addItemType(MultipleItem.EXPERIENCE_COURSES, R.layout.item_new_course_experience);

        setOnItemClickListener(this);
        setOnItemChildClickListener(this);
    }

    public void setOnCoursePeriodClickListen(OnCoursePeriodClickListen listen) {
        this.listen = listen;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder holder, MultipleItem multipleItem) {
        TextView ciName = holder.getView(R.id.ciName);
        ciName.setText(multipleItem.courseBean.getCiName());

        if (multipleItem.getItemType() == MultipleItem.EXPERIENCE_COURSES) {
            // Only the first period of an experience course is shown and used.
            List<ResponseCourseList.CourseListBean.Bean> list = multipleItem.courseBean.getList();
            if (list != null && !list.isEmpty()) {
                ResponseCourseList.CourseListBean.Bean bean = list.get(0);
                holder.setText(R.id.cpiName, bean.getCpiName());
                holder.setText(R.id.teacherName, bean.getTeacherName());
                holder.setText(R.id.studentAccount, bean.getAccount());
                holder.setText(R.id.studentPassword, bean.getPassword());
                // Routes taps on these two views to onItemChildClick.
                holder.addOnClickListener(R.id.editView, R.id.copyView);

                // One tag object is shared by the item view and both child views, so the copy
                // below updates what all three clicks will read.
                ResponseCpiList tag = (ResponseCpiList) holder.itemView.getTag();
                if (tag == null) {
                    tag = new ResponseCpiList();
                    holder.itemView.setTag(tag);
                    holder.setTag(R.id.editView, tag);
                    holder.setTag(R.id.copyView, tag);
                }
                // Overwritten on every bind so that the reused tag always matches the row now
                // shown.
                copyBean2Tag(tag, bean);
            } else {
                // A recycled holder keeps the texts and child listeners of the course it showed before.
                holder.setText(R.id.cpiName, "").setText(R.id.teacherName, "").setText(R.id.studentAccount, "").setText(R.id.studentPassword, "");
                // Here the tag is not updated. That is harmless for row clicks, because
                // onItemClick checks the list before reading the tag.
                holder.getView(R.id.editView).setOnClickListener(null);
                holder.getView(R.id.copyView).setOnClickListener(null);
            }
        } else {
            String status = "";
            // A courseDoitStatus of "3" takes priority over the counts. Otherwise, doCpiTotal 3
            // and hasCpiTotal 10 show "3/10", and a null in either count leaves the text empty.
            if (multipleItem.courseBean.getCourseDoitStatus() != null && multipleItem.courseBean.getCourseDoitStatus().equals("3")) {
                status = "课程进度：已结课";
            } else if (multipleItem.courseBean.getDoCpiTotal() != null && multipleItem.courseBean.getHasCpiTotal() != null) {
                status = "课程进度：" + multipleItem.courseBean.getDoCpiTotal() + "/" + multipleItem.courseBean.getHasCpiTotal();
            }
            holder.setText(R.id.status, status);

            ResponseCpiList tag = (ResponseCpiList) holder.itemView.getTag();
            if (tag == null) {
                tag = new ResponseCpiList();
                holder.itemView.setTag(tag);
            }
            copyBean2Tag(tag, multipleItem.courseBean);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        MultipleItem item = (MultipleItem) adapter.getData().get(position);
        Log.d(TAG, "onItemClick,courseListBean.getCiType():" + item.courseBean.getCiType());
        if (item.getItemType() == MultipleItem.EXPERIENCE_COURSES) {
            List<ResponseCourseList.CourseListBean.Bean> list = item.courseBean.getList();
            if (list != null && !list.isEmpty()) {
                // view is the row's item view, whose tag convert filled in.
                ResponseCpiList bean = (ResponseCpiList) view.getTag();
                listen.enterRoomListen(bean, view);
            }
        } else {
            ResponseCpiList bean = (ResponseCpiList) view.getTag();
            listen.courseDetailsListen(bean);
        }
    }

    /**
     * Copies one period into the tag, including its cpiName and ciType.
     */
    private void copyBean2Tag(ResponseCpiList tag, ResponseCourseList.CourseListBean.Bean bean) {
        tag.setStatus(bean.getStatus());
        tag.setCiId(bean.getCiId());
        tag.setCiName(bean.getCiName());
        tag.setCpiName(bean.getCpiName());
        tag.setHeadImg(bean.getHeadImg());
        tag.setCpiBeginTime(bean.getCpiBeginTime());
        tag.setCpiLong(String.valueOf(bean.getCpiLong()));
        tag.setTeacherName(bean.getTeacherName());
        tag.setCpiId(bean.getCpiId());
        tag.setNiId(bean.getNiId());
        tag.setTiId(bean.getTiId());
        tag.setCiType(bean.getCiType());
    }

    /**
     * Copies course-level fields and takes time, length and teacher from the first period. When
     * there are no periods these are set to null, so the reused tag keeps nothing from an earlier
     * row.
     */
    private void copyBean2Tag(ResponseCpiList tag, ResponseCourseList.CourseListBean bean) {
        tag.setCiId(bean.getCiId());
        tag.setStatus(bean.getStatus());
        tag.setCiName(bean.getCiName());
        tag.setHeadImg(bean.getHeadimg());
        if (bean.getList() != null && bean.getList().size() > 0) {
            tag.setCpiBeginTime(bean.getList().get(0).getCpiBeginTime());
            tag.setCpiLong(String.valueOf(bean.getList().get(0).getCpiLong()));
            tag.setTeacherName(bean.getList().get(0).getTeacherName());
        } else {
            tag.setCpiBeginTime(null);
            tag.setCpiLong(null);
            tag.setTeacherName(null);
        }
        tag.setCpiId(bean.getCpiId());
        tag.setNiId(bean.getNiId());
        tag.setTiId(bean.getTiId());
        tag.setCourseDoitStatus(bean.getCourseDoitStatus());
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // This is the shared tag that convert put on the child view.
        ResponseCpiList bean = (ResponseCpiList) view.getTag();
        MultipleItem item = (MultipleItem) adapter.getData().get(position);
        // Reads the first period without checking the list. This relies on child listeners being
        // registered only when the list had a period.
        ResponseCourseList.CourseListBean.Bean firstPeriod = item.courseBean.getList().get(0);
        if (id == R.id.copyView) {
            listen.copyListener(bean, firstPeriod.getAccount(), firstPeriod.getPassword());
        } else if (id == R.id.editView) {
            listen.editListen(bean, view);
        }
    }

    /**
     * ciType 课程类型 1-常规课，2-体验课
     */
    public static class MultipleItem implements MultiItemEntity {
        /**
         * These constants are also the view types passed to addItemType.
         */
        public static final int FORMAL_COURSES = 1;
        public static final int EXPERIENCE_COURSES = 2;
        public ResponseCourseList.CourseListBean courseBean;

        public MultipleItem(ResponseCourseList.CourseListBean courseBean) {
            this.courseBean = courseBean;
        }

        @Override
        public int getItemType() {
            // Only the exact string "2" means experience; a null or any other ciType is treated as
            // formal.
            return "2".equals(this.courseBean.getCiType()) ? EXPERIENCE_COURSES : FORMAL_COURSES;
        }
    }


}
