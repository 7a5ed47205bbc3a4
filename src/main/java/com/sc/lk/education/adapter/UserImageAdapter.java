/*
 * Backs a grid RecyclerView with three kinds of cell: position 0 is the given header view spanning
 * the full width, positions 1..n are the n students, and position n+1 is the add cell. The list is
 * held by reference, so its owner's changes show after a notify call. Taps on non-header cells go
 * to the listener as a zero-based student index, with isAdd set for the add cell.
 */
package com.sc.lk.education.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.activity.CreateCourseActivity;

import java.util.List;

/**
 * The course form's grid: the form itself as a header across all columns, then one cell per student of the
 * (shared, live) list, then the add cell.
 */
public class UserImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_ADD = 2;

    public interface OnItemClickListener {
        void onItemClick(boolean isAdd, int position);
    }

    private final Context context;
    private final View headView;
    private final List<CreateCourseActivity.StudentInfo> data;
    private OnItemClickListener listener;

    public UserImageAdapter(Context context, View headView, List<CreateCourseActivity.StudentInfo> data) {
        this.context = context;
        this.headView = headView;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Requires a GridLayoutManager. The header spans every column and every other cell takes
        // one.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The header and the add cell come on top of the students, so 3 students give 5 positions.
        return data.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 students, 0 is the header, 1 to 3 are students and 4 is the add cell.
        return position == 0 ? TYPE_HEAD : position > data.size() ? TYPE_ADD : TYPE_USER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header is the view passed in, not an inflated one, so binding has nothing to do for
        // it.
        View view = viewType == TYPE_HEAD ? headView : LayoutInflater.from(context).inflate(R.layout.item_user_image, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (viewType != TYPE_HEAD) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shifted by one for the header. With 3 students the add cell at position 4
                    // gives 3, which equals data.size(), so isAdd is true. A holder without a
                    // position reports -1, which becomes -2 and is ignored.
                    int position = holder.getAdapterPosition() - 1;
                    if (listener != null && position >= 0) {
                        listener.onItemClick(position == data.size(), position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEAD) {
            return;
        }
        TextView name = holder.itemView.findViewById(R.id.name);
        View img = holder.itemView.findViewById(R.id.img);
        if (holder.getItemViewType() == TYPE_ADD) {
            name.setText("添加");
            img.setBackgroundResource(R.drawable.course_add_student);
        } else {
            // position - 1 skips the header. The real name is shown, or the nickname when it is
            // empty.
            CreateCourseActivity.StudentInfo info = data.get(position - 1);
            name.setText(TextUtils.isEmpty(info.realName) ? info.nickName : info.realName);
            img.setBackgroundResource(R.drawable.course_student_head);
        }
    }
}
