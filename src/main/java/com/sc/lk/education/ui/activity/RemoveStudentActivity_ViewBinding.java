/*
 * Binds the title bar, the student name search field and the student list onto the activity, each
 * required and typed. Unbind clears them and throws on a second call.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.sc.lk.education.view.CommomTitleView;

public class RemoveStudentActivity_ViewBinding<T extends RemoveStudentActivity> implements Unbinder {
    protected T target;

    public RemoveStudentActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        target.searchStudentName = finder.findRequiredViewAsType(source, R.id.search_student_name, "field 'searchStudentName'", EditText.class);
        // The view id is student_list_, with a trailing underscore, while the field is
        // studentListView; both must be kept in step.
        target.studentListView = finder.findRequiredViewAsType(source, R.id.student_list_, "field 'studentListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.searchStudentName = null;
        target.studentListView = null;

        this.target = null;
    }
}
