/*
 * Stacks a PdfView under a BlackBoardView annotation layer. The layer is sized to the whole
 * document and shifted up by the document's scroll offset, so annotations stay over their pages.
 * Local scrolls, page jumps and incoming scroll messages all go through
 * setBlackBoardViewTranslationY, which also stores the scroll ratio in the DocDataEntity, so
 * setDocDataEntity must be called before any scroll. When in class, finished scrolls and page
 * jumps send the entity's view level and ratio through JniManager.
 */
package com.sc.lk.room.view.board;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.room.entity.data.DocDataEntity;
import com.sc.lk.room.jni.JniManager;
import com.sc.pdf.view.OnLoadCompleteListener;
import com.sc.pdf.view.PdfView;

public class ImageBoardView extends FrameLayout
        implements PdfView.OnPageChangeListener, OnLoadCompleteListener, PdfView.OnPdfScrollListener {

    private static final String TAG = "ImageBoardView";

    private PdfView pdfView; //文档

    private BlackBoardView blackBoardView; //板书

    private TextView nowPageTv;

    private DocDataEntity entity;

    private OnLoadCompleteListener loadCompleteListener;

    /**
     * This starts as true, so no scroll is sent until setOutClass(false) is called.
     */
    private boolean isOutClass = true;

    public ImageBoardView(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageBoardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOutClass(boolean outClass) {
        isOutClass = outClass;
    }

    @Override
    public void onScrollChanged(float offset, double offsetRatio) {
        Log.e(TAG,"onScrollChanged="+offsetRatio);
        setBlackBoardViewTranslationY(offset, offsetRatio);
    }

    @Override
    public void onScrollEnd() {
        if (!isOutClass) {
            JniManager.getInstance().sendViewScroll(
                    entity.viewLevel,
                    entity.scrollY);
        }
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    private void init(){
        LayoutInflater.from(
                getContext())
                .inflate(R.layout.layout_image_board_view, this, true);
        blackBoardView = findViewById(R.id.blackBoardView);
        pdfView = findViewById(R.id.pdfView);
        pdfView.setOnPageChangeListener(this);
        pdfView.setOnPdfScrollListener(this);
        pdfView.setLoadCompleteListener(this);
    }

    @Override
    public void loadComplete(PdfView pdfView) {
        // The board is resized before getFullData is called, and the outside listener is told
        // last.
        relayoutBlackBoardView();
        blackBoardView.getFullData();
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete(pdfView);
        }

    }

    @Override
    public void onPageChanged(int page) {
        if(nowPageTv != null){
            // The page argument is ignored; the view shows the PdfView's current index counted
            // from 1.
            nowPageTv.setText(String.valueOf(pdfView.getPageIndex()+1));
        }
    }

    public void attachInputView(View v) {
        blackBoardView.attachInputView(v);
    }

    //初始化 文档数据对象
    public void setDocDataEntity(DocDataEntity docDataEntity) {
        entity = docDataEntity;
        if (entity.viewLevel != null) blackBoardView.setNotationLevel(entity.viewLevel);
    }

    public void setNowPageTextView(TextView tv){
        this.nowPageTv = tv;
    }

    /**
     * The board is left unchanged while the PdfView has no width or total height yet. Both
     * loadComplete and every changed layout call this again.
     */
    private void relayoutBlackBoardView(){
        int width = pdfView.getWidth();
        if (width == 0) return;
        float height = pdfView.getTotalHeight();
        if (height == 0) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blackBoardView.getLayoutParams();
        params.width = width;
        params.height = (int) height;
        blackBoardView.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            relayoutBlackBoardView();
        }
    }

    public void sendRemoveAllSelectedViewsMessage() {
        blackBoardView.sendRemoveAllSelectedViewsMessage();
    }

    public void onScrollYMessage(Double ratioPosition) {
        pdfView.onScrollYMessage(ratioPosition);
        // The incoming value is a fraction of the total height. For example, 0.3 of a 10000-pixel
        // document puts the board at translationY -3000.
        setBlackBoardViewTranslationY((float) (ratioPosition * pdfView.getTotalHeight()), ratioPosition);
    }

    public PdfView getPdfView() {
        return pdfView;
    }

    public void pdfScrollToPageIndex(int pageIndex){
        Log.e(TAG, "pageIndex:"+pageIndex);
        // 1个view最大还能到哪个页码
        int maxIndex = pdfView.getPageCount() - 1 - (int) (getHeight() / pdfView.getItemHeight());
        Log.e(TAG, "maxPageIndex:"+maxIndex);
        float offset;
        float tempOffset = pdfView.getItemHeight() - getHeight();
        // A page past maxIndex is clamped to maxIndex with offset itemHeight - viewHeight. In the
        // example, page 9 scrolls to page 7 with offset -1500, and the board offset becomes 7000 +
        // 1500 = 8500.
        if (pageIndex > maxIndex) {
            pdfView.scrollToPageIndexWithOffset(maxIndex, (int) tempOffset);
            offset = maxIndex * pdfView.getItemHeight() - tempOffset;
        } else {
            pdfView.scrollToPageIndexWithOffset(pageIndex, 0);
            offset = pageIndex * pdfView.getItemHeight();
        }
        // In a 10000-pixel document this gives 8500 / 10000 = 0.85, which is stored as
        // entity.scrollY.
        double offsetRatio = offset / pdfView.getTotalHeight();
        setBlackBoardViewTranslationY(offset, offsetRatio);

        if (!isOutClass) {
            JniManager.getInstance().sendViewScroll(entity.viewLevel, entity.scrollY);
        }
    }

    public BlackBoardView getBlackBoardView() {
        return blackBoardView;
    }

    /**
     * The board moves opposite to the scroll, and ratioOffset is stored as the value that
     * onScrollEnd and pdfScrollToPageIndex send later.
     */
    private void setBlackBoardViewTranslationY(float transY, double ratioOffset) {
        entity.scrollY = ratioOffset;
        blackBoardView.setTranslationY(-transY);
    }
}
