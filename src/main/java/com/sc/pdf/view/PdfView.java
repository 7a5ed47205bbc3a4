/*
 * Shows a PDF as a vertical RecyclerView with one ImageView per page, either as full-width pages
 * or as thumbnail items with page numbers. setPdfFilePath opens the document through PdfManager
 * and reads the page count and the height-to-width ratio of the first page; loadPdfFile builds the
 * adapter once the view has a size, each item is sized to the view width times that ratio, and
 * binding hands the page to PdfManager to render. The scroll position is kept as offsetRatio, the
 * share of the total height scrolled past, which the scroll listener updates and
 * scrollToOffsetRatio turns back into a page and an in-page offset after a relayout or a value set
 * from outside. Detaching from the window closes the document and stops further binding.
 */
package com.sc.pdf.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.pdf.core.PdfManager;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.Size;

public class PdfView extends FrameLayout {
    private static final String TAG = "PdfView";
    //滑动速率
    private static final float SPEED_RATIO = 0.7F;
    /**
     * Factor on the vertical fling velocity in SpeedRecycleView; 2000 px/s becomes 1400 px/s.
     */
    private static final double RECYCLE_VIEW_SCALE = 0.7F;
    public PdfDocument pdfDocument;                                         //PdfDocument文件流
    private RecyclerView recyclerView;                                      //列表控件
    private OnItemClickListener itemClickListener;                          //Item点击监听
    private OnPageChangeListener pageChangeListener;                        //页面变化监听
    private OnPdfScrollListener scrollListener;                             //滚动监听
    private OnLoadCompleteListener loadCompleteListener;                    //加载完成监听
    private PdfManager pdfManager;
    private LinearLayoutManager layoutManager;
    private PdfViewAdapter adapter;

    private int pageCount;                  //PDF总页数
    /**
     * Taken from the first page only and used for every item, so all pages get the same height.
     */
    private float pageRatio;                //PDF高宽比例
    /**
     * View width times pageRatio; stays 0 until loadPdfFile or onLayout runs with a non-zero
     * width.
     */
    private float itemHeight;               //itemView的高度
    /**
     * First visible position as last seen by onScrolled, -1 until the first scroll callback.
     */
    private int pageIndex = -1;             //第几项
    private boolean isThumbnail;            //是否为缩略图
    /**
     * Scrolled distance divided by getTotalHeight, 0 at the top of the list.
     */
    private double offsetRatio;             //Y轴偏移百分比
    /**
     * Set when the view leaves the window; from then on onBindViewHolder does nothing.
     */
    private boolean isDestroy;

    public PdfView(Context context) {
        super(context);
        init();
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Each PdfView has its own PdfManager, and with it its own thread pool and bitmap cache.
        pdfManager = new PdfManager(getContext());
        //创建线性布局管理者
        layoutManager = new SpeedLinearLayoutManager(getContext());
        recyclerView = new SpeedRecycleView(getContext());
        recyclerView.addOnScrollListener(new PdfScrollListener());
        //设置布局管理
        recyclerView.setLayoutManager(layoutManager);
        // Every item shown again is bound again: the cache may have handed its bitmap on to another page.
        recyclerView.setItemViewCacheSize(0);
        // With prefetch off, pages are bound, and so queued for rendering, only as they are laid
        // out.
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setBackgroundColor(Color.WHITE);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    //通过本地文件路径加载pdf文件
    public void setPdfFilePath(boolean isThumbnail, String filePath, double startOffsetRatio) {
        //是否为缩略图
        this.isThumbnail = isThumbnail;
        //先关闭上次的PdfDocument
        closeDocument();
        //创建PDfDocument对象
        pdfDocument = pdfManager.createPdfDocument(filePath);
        // A file that cannot be opened or parsed leaves no pages.
        if (pdfDocument == null) {
            pageCount = 0;
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        //获取总页数
        pageCount = pdfManager.getPdfPageCount(pdfDocument);
        //获取PdfDocument宽高
        Size size = pdfManager.getPdfPageSize(pdfDocument, 0);
        // A 595 by 842 first page gives a ratio of about 1.415, so on a 1000 px wide view each
        // item is about 1415 px tall.
        pageRatio = (float) size.getHeight() / size.getWidth();

        // Thumbnail lists always start at the top; full pages start at the ratio given.
        this.offsetRatio = isThumbnail ? 0D : startOffsetRatio;
        //加载PDF文件（其内部本质是设置adapter）
        loadPdfFile();
    }

    //滚动到某一页
    public void scrollToPageIndexWithOffset(int pageIndex, int offsetY) {
        layoutManager.scrollToPositionWithOffset(pageIndex, offsetY);
    }

    public float getItemHeight() {
        return itemHeight;
    }

    //Y轴滑动监听
    public void onScrollYMessage(Double offsetRatio) {
        this.offsetRatio = offsetRatio;
        scrollToOffsetRatio();
    }

    //设置是否显示缩略图
    public void setThumbnail(boolean isThumbnail) {
        this.isThumbnail = isThumbnail;
    }


    //获取总页数
    public int getPageCount() {
        return pageCount;
    }

    //获取第几项
    public int getPageIndex() {
        return pageIndex;
    }

    //加载Pdf文件
    private void loadPdfFile() {
        // Before the first layout the size is 0; onLayout calls this again once laid out, since
        // adapter is still null then.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        //重新计算itemHeight
        itemHeight = getWidth() * pageRatio;
        // A new adapter each time, so a newly opened document replaces the whole list.
        adapter = new PdfViewAdapter();
        recyclerView.setAdapter(adapter);
        // A new adapter starts at the top, so only a non-zero ratio needs a scroll.
        if (offsetRatio != 0D) {
            scrollToOffsetRatio();
        }
        // Called only once the adapter is set, not when loading is put off until layout.
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete(this);
        }

    }

    private void scrollToOffsetRatio() {
        // With offsetRatio 0.25, itemHeight 1000 and 10 pages, offset is 2500, page is 2 and
        // offsetInPage is 500.
        double offset = offsetRatio * getTotalHeight();
        //向下取整（必定会比实际偏小）
        int page = (int) (offset / itemHeight);
        //向下取整（剩余的偏移量）
        int offsetInPage = (int) (offset % itemHeight);
        // A negative offset puts the item's top above the list top, so offsetInPage pixels of that
        // page are scrolled past.
        layoutManager.scrollToPositionWithOffset(page, -offsetInPage);
    }

    //关闭PdfDocument
    private void closeDocument() {
        if (pdfDocument != null) {
            // destroyPdfDocument waits for a render in progress, drops this document's cache entry
            // and closes it.
            pdfManager.destroyPdfDocument(pdfDocument);
            pdfDocument = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size or position reapplies the layout below.
        if (!changed) {
            return;
        }
        if (pdfDocument == null) {
            return;
        }

        Log.e(TAG, "onLayout:width=" + getWidth());
        // The first layout after setPdfFilePath builds the adapter; later ones recompute
        // itemHeight for the new width, rebind every item at the new size and restore the same
        // relative position.
        if (adapter == null) {
            loadPdfFile();
        } else {
            itemHeight = getWidth() * pageRatio;
            adapter.notifyDataSetChanged();
            scrollToOffsetRatio();
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG, "onDetachedFromWindow");
        // Set before closing, so items bound afterwards skip loadPdfPage for the closed document.
        isDestroy = true;
        closeDocument();
    }

    //返回总高度
    public float getTotalHeight() {
        // Every item is itemHeight tall, so 10 pages of 1000 px give 10000.
        return itemHeight * pageCount;
    }

    //设置Item点击监听
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //页面滑动监听
    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    //滚动监听
    public void setOnPdfScrollListener(OnPdfScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    //加载完成监听
    public void setLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    private static class SpeedRecycleView extends RecyclerView {

        public SpeedRecycleView(Context context) {
            super(context);
        }

        @Override
        public boolean fling(int velocityX, int velocityY) {
            // Only the vertical velocity is scaled; the horizontal one passes unchanged.
            return super.fling(velocityX, (int) (velocityY * RECYCLE_VIEW_SCALE));
        }
    }

    //自定义LinearLayoutManager来实现精确控制Y轴滑动
    private static class SpeedLinearLayoutManager extends LinearLayoutManager {

        public SpeedLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Scrolls 70% of dy and, if all of it was consumed, reports the whole dy as consumed:
            // a dy of 100 scrolls 70 and returns 100, while at an end where only 30 fits it
            // returns 30.
            int scrolled = super.scrollVerticallyBy((int) (dy * SPEED_RATIO), recycler, state);
            if (scrolled == (int) (SPEED_RATIO * dy)) {
                scrolled = dy;
            }
            return scrolled;
        }
    }

    //在滚动监听器的onScrolled回调中可以通过RecyclerView 获取它的子View，
    //通过它们的layout_position可以获取到第一个View的position，大多数情况第一个View并不能完全显示出来，
    //所以通过第一个View的top即距离 y 轴上的坐标便能够获取到第一个view显示的绝对距离。
    private class PdfScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (scrollListener != null) {
                    scrollListener.onScrollEnd();
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // firstPage * itemHeight is where the first visible item starts in the list, and its y
            // is zero or negative when partly scrolled off; page 3 of 1000 px at y -250 gives an
            // offset of 3250.
            final int firstPage = layoutManager.findFirstVisibleItemPosition();
            final float offset = firstPage * itemHeight - layoutManager.findViewByPosition(firstPage).getY();

            // Kept so a later relayout or scrollToOffsetRatio returns to the same relative spot.
            offsetRatio = offset / getTotalHeight();
            if (scrollListener != null) {
                scrollListener.onScrollChanged(offset, offsetRatio);
            }

            // The page listener fires only when the first visible page changes, not on every
            // scroll step.
            if (pageIndex != firstPage) {
                pageIndex = firstPage;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(pageIndex);
                }
            }
        }

    }

    //适配器
    private class PdfViewAdapter extends RecyclerView.Adapter<PdfViewHolder> implements View.OnClickListener {


        @NonNull
        @Override
        public PdfViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            PdfViewHolder viewHolder;
            // The layout is chosen from isThumbnail when the holder is created; only the thumbnail
            // layout has a page-number TextView.
            if (isThumbnail) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_show_office_thumbnail_item, viewGroup, false);
                viewHolder = new PdfViewHolder(inflate);
                viewHolder.iv = inflate.findViewById(R.id.iv);
                viewHolder.tv = inflate.findViewById(R.id.tv);
            } else {
                ImageView iv = new ImageView(viewGroup.getContext());
                viewHolder = new PdfViewHolder(iv);
                viewHolder.iv = iv;
            }
            // FIT_CENTER keeps the page's aspect inside the item.
            viewHolder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // One listener serves all items; onClick reads the position from the tag set at bind
            // time.
            viewHolder.itemView.setOnClickListener(this);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PdfViewHolder pdfViewHolder, int position) {
            // After detach the document is closed, so nothing is loaded for it.
            if (isDestroy) {
                return;
            }

            //自适应宽高
            float width = getWidth();
            // Layout params are only changed when the item's size differs from the view width and
            // itemHeight, as after a relayout.
            if (pdfViewHolder.itemView.getWidth() != width || pdfViewHolder.itemView.getHeight() != itemHeight) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) pdfViewHolder.itemView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RecyclerView.LayoutParams((int) width, (int) itemHeight);
                } else {
                    layoutParams.width = (int) width;
                    layoutParams.height = (int) itemHeight;
                }
                pdfViewHolder.itemView.setLayoutParams(layoutParams);
            }
            if (pdfViewHolder.tv != null) {
                // Shows page numbers from 1, e.g. "1" for position 0.
                pdfViewHolder.tv.setText(String.valueOf(position + 1));
            }
            pdfViewHolder.itemView.setTag(position);
            // Shows a cached bitmap at once or queues a render for this position.
            pdfManager.loadPdfPage(pdfViewHolder.iv, pdfDocument, isThumbnail, position);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The tag holds the position set in onBindViewHolder, so a reused item reports the
                // page it now shows.
                int position = (int) v.getTag();
                //调用onItemClick来实现具体的监听
                itemClickListener.onItemClick(PdfView.this, v, position);
            }
        }
    }

    //包装视图对象
    private static class PdfViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;
        private TextView tv;

        public PdfViewHolder(View view) {
            super(view);
        }

    }

    //点击页面监听
    public interface OnItemClickListener {
        void onItemClick(PdfView pdfView, View view, int pageIndex);
    }

    //滚动监听
    public interface OnPdfScrollListener {
        /**
         * y is the scrolled distance in pixels, and offsetRatio is that distance as a share of the
         * total height.
         */
        void onScrollChanged(float y, double offsetRatio);

        void onScrollEnd();
    }

    //页面变化监听
    public interface OnPageChangeListener {
        void onPageChanged(int pageIndex);
    }
}
