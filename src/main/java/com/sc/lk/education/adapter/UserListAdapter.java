/*
 * A quick-adapter list of students, each wrapped with a selection flag. The adapter is its own
 * item click listener. A tap on a selected row clears it, while a tap on an unselected row selects
 * it only if AddStudentActivity.isAllowAdd agrees. Each change redraws the row and is reported to
 * the selection listener.
 */
package com.sc.lk.education.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.ui.activity.AddStudentActivity;
import com.sc.lk.education.ui.activity.CreateCourseActivity;

/** The students to pick from: a tap toggles a row, selecting only while the activity's limits allow. */
public class UserListAdapter extends BaseQuickAdapter<UserListAdapter.UserEntity, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Row model: the student and whether it is checked.
     */
    public static class UserEntity {
        public boolean isSelected;
        public CreateCourseActivity.StudentInfo userBean;
    }

    public interface OnSelectedChangeListener {
        void onSelectedChangeListener(boolean isSelected, CreateCourseActivity.StudentInfo userBean);
    }

    private final AddStudentActivity activity;
    private OnSelectedChangeListener listener;

    public UserListAdapter(AddStudentActivity activity) {
        super(R.layout.item_user_list_);
        this.activity = activity;
        setOnItemClickListener(this);
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    public void addData(CreateCourseActivity.StudentInfo bean, boolean isSelected) {
        UserEntity entity = new UserEntity();
        entity.userBean = bean;
        entity.isSelected = isSelected;
        // Appends the row at the end through BaseQuickAdapter.addData, which also redraws.
        addData(entity);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, UserEntity item) {
        CreateCourseActivity.StudentInfo bean = item.userBean;
        // Shows the real name, or the nickname when it is empty, followed by the phone in
        // parentheses.
        helper.setText(R.id.name, (TextUtils.isEmpty(bean.realName) ? bean.nickName : bean.realName) + "(" + bean.phone + ")");
        helper.getView(R.id.img).setBackgroundResource(item.isSelected ? R.drawable.check3 : R.drawable.check4);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        UserEntity entity = getData().get(position);
        // Only selecting is checked against the activity's limits, so deselecting always goes
        // through.
        if (!entity.isSelected && !activity.isAllowAdd(entity.userBean.uiId, true)) {
            return;
        }
        entity.isSelected = !entity.isSelected;
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectedChangeListener(entity.isSelected, entity.userBean);
        }
    }
}
