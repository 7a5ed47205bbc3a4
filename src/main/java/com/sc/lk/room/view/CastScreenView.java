/*
 * Builds a device picker panel: it inflates its layout, starts an animated GIF loading indicator
 * and fills a vertical RecyclerView through the inner adapter. Each row shows a name and a check
 * mark whose visibility follows the bean's check flag. Tapping a row flips that flag on the bean
 * stored in the row's tag and rebinds the row. Rows toggle independently, so any number of them
 * can be checked at once.
 */
package com.sc.lk.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.model.bean.CastScreenBean;
import com.sc.lk.room.view.base.TranslationLinearLayout;

//投屏工具
public class CastScreenView extends TranslationLinearLayout implements View.OnClickListener{
    private static final String TAG = "CastScreenView";
    //列表的显示设置
    private LinearLayoutManager manager;
    private Devicedapter adapter;
    private ImageView loading;
    public CastScreenView(@NonNull Context context) {
        super(context);
        init();
    }

    public CastScreenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onClick(View v) {

    }

    @SuppressLint("WrongConstant")
    public void init(){

        // Attaching the inflated layout to this view must come first, because every findViewById
        // call below looks inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cast_screen, this, true);
        loading=findViewById(R.id.loading);
        Glide.with(getContext()).load(R.drawable.cast_load).asGif().into(loading);
        adapter=new Devicedapter();
        RecyclerView list=findViewById(R.id.room_device_list);
        manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        // The adapter shows this empty layout only while its data list is empty, so the two
        // entries added next hide it.
        adapter.setEmptyView(R.layout.layout_yun_file_no_data, list);

        // Two entries are added at start, the first shown with its check mark and the second
        // without.
        CastScreenBean castScreenBean=new CastScreenBean();
        castScreenBean.setName("wifi6");
        castScreenBean.setCheck(true);
        CastScreenBean castScreenBean1=new CastScreenBean();
        castScreenBean1.setName("wifi7");
        castScreenBean1.setCheck(false);
        adapter.addData(castScreenBean);
        adapter.addData(castScreenBean1);
    }


    public class Devicedapter extends BaseQuickAdapter<CastScreenBean, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener{
        private Devicedapter() {
            super(R.layout.cast_screen_item);
            // The adapter registers itself as its own item click listener, so row taps reach
            // onItemClick below.
            setOnItemClickListener(this);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, CastScreenBean item) {
            helper.setText(R.id.name, item.name);
            helper.setVisible(R.id.isCheck,item.isCheck);
            // The bean is kept on the row view so that onItemClick reads it from the clicked view
            // rather than looking it up by position.
            helper.itemView.setTag(item);

        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Log.e(TAG, "onItemClick,position:" + position);
            CastScreenBean cast = (CastScreenBean) view.getTag();

            // A row whose tag was never set by convert is ignored.
            if (cast != null) {

                cast.setCheck(!cast.isCheck());
                // Rebinding the row runs convert again, which shows or hides the check mark for
                // the new flag value.
                notifyItemChanged(position);

            }

        }


    }
}
