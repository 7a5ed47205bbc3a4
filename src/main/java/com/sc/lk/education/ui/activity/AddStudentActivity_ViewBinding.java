/*
 * Butter Knife binding for AddStudentActivity. The constructor looks up each annotated view by id
 * in the source and assigns it into the activity's fields; findRequiredViewAsType makes each one
 * required and of the stated type. unbind nulls those fields and the target reference.
 */
package com.sc.lk.education.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import com.sc.lk.education.view.CommomTitleView;

public class AddStudentActivity_ViewBinding<T extends AddStudentActivity> implements Unbinder {
  protected T target;

  public AddStudentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
    target.confirm = finder.findRequiredViewAsType(source, R.id.confirm, "field 'confirm'", TextView.class);
    target.studentListView = finder.findRequiredViewAsType(source, R.id.student_list_, "field 'studentListView'", RecyclerView.class);
    target.names = finder.findRequiredViewAsType(source, R.id.names, "field 'names'", TextView.class);
    target.searchStudentName = finder.findRequiredViewAsType(source, R.id.search_student_name, "field 'searchStudentName'", EditText.class);
    // The activity also sets this field again with findViewById in initEventAndData.
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.room_yun_file_swipe, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleView = null;
    target.confirm = null;
    target.studentListView = null;
    target.names = null;
    target.searchStudentName = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
