/*
 * Opens PDF files with pdfium, renders single pages into bitmaps on a thread pool and shows them
 * in ImageViews on the main thread. loadPdfPage first asks the shared PdfBitmapCache; on a miss it
 * tags the view with a document-and-page key and queues a pooled PdfPageLoader, which renders the
 * page, stores the bitmap in the cache and posts a pooled PdfPageSetter to the main Handler. The
 * setter applies the bitmap only if the view's tag still holds the same key, so a view rebound to
 * another page keeps its new page. Loader and setter objects are reused through their isRecycle
 * flags, and destroyPdfDocument releases the loaders of a document, empties both lists, drops its
 * cache entry and closes the native document.
 */
package com.sc.pdf.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;

import com.sc.base.utils.ViewUtils;
import com.sc.lk.education.R;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PdfManager {
    private static final String TAG = "PdfManager";
    /**
     * Passed as both the width and height bound to ViewUtils.bitmapSize when a thumbnail is
     * rendered; BITMAP_SIZE is the bound used for a full page.
     */
    private static final int THUMB_BITMAP_SIZE = 300;
    private static final int BITMAP_SIZE = 1620;
    private final PdfBitmapCache bitmapCache;
    private final ExecutorService executorService;
    private final PdfiumCore pdfiumCore;
    //Pdf单页加载线程信息
    private final List<PdfPageLoader> loaderList;
    //图片设置线程信息
    private final List<PdfPageSetter> setterList;
    //主线程Handler
    private final Handler handler;

    public PdfManager(Context ctx) {
        pdfiumCore = new PdfiumCore(ctx);
        bitmapCache = new PdfBitmapCache(pdfiumCore, ctx);
        loaderList = new ArrayList<>();
        setterList = new ArrayList<>();
        // Setters are posted to this main-looper Handler, so ImageViews are only touched on the
        // main thread while rendering runs on pool threads.
        handler = new Handler(Looper.getMainLooper());
        // Idle threads end after a minute, so a manager no longer used keeps none alive.
        executorService = new ThreadPoolExecutor(50, 50, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
    }

    //获取页数
    public int getPdfPageCount(PdfDocument doc) {
        return pdfiumCore.getPageCount(doc);
    }

    //获取文档宽高
    public Size getPdfPageSize(PdfDocument doc, int index) {
        pdfiumCore.openPage(doc, 0);
        return pdfiumCore.getPageSize(doc, index);
    }

    //创建并返回PdfDocument对象
    public PdfDocument createPdfDocument(String filePath) {
        PdfDocument pdfDocument = null;
        if (pdfiumCore != null) {
            ParcelFileDescriptor fd = null;
            try {
                // Returns null if the file cannot be opened or parsed, since the IOException is
                // only logged; the file of a document that fails to parse is closed.
                fd = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
                pdfDocument = pdfiumCore.newDocument(fd);
            } catch (IOException e) {
                Log.e(TAG, "createPdfDocument:e=" + e.toString());
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return pdfDocument;
    }

    //获取PdfPageLoader对象实例
    private synchronized PdfPageLoader getPdfPageLoader(ImageView iv, PdfDocument doc, String key, boolean isThumbnail, int pageIndex) {
        PdfPageLoader pdfPageLoader = null;
        //拿到没被使用的PdfPageLoader对象
        for (PdfPageLoader loader : loaderList) {
            if (loader.isRecycle) {
                pdfPageLoader = loader;
                break;
            }
        }
        if (pdfPageLoader == null) {
            //为null，创建对象
            pdfPageLoader = new PdfPageLoader();
            loaderList.add(pdfPageLoader);
        }

        //属性复位
        pdfPageLoader.isRecycle = false;
        pdfPageLoader.pageIndex = pageIndex;
        pdfPageLoader.isThumbnail = isThumbnail;
        pdfPageLoader.keyPage = key;
        pdfPageLoader.doc = doc;
        pdfPageLoader.imageView = iv;
        return pdfPageLoader;
    }

    //获取PdfPageSetter对象实例
    private synchronized PdfPageSetter getPdfPageSetter(String key, Bitmap bitmap, ImageView iv) {
        PdfPageSetter pageSetter = null;
        //拿到没被使用的PdfPageSetter对象
        for (PdfPageSetter setter : setterList) {
            if (setter.isRecycle) {
                pageSetter = setter;
                break;
            }
        }
        if (pageSetter == null) {
            //为null，创建对象
            pageSetter = new PdfPageSetter();
            setterList.add(pageSetter);
        }

        //属性复位
        pageSetter.isRecycle = false;
        pageSetter.keyPage = key;
        pageSetter.bitmap = bitmap;
        pageSetter.imageView = iv;
        return pageSetter;
    }

    //加载某页bitmap
    public void loadPdfPage(ImageView iv, PdfDocument doc, boolean isThumbnail, int pageIndex) {
        // Requests with no view or document, or a negative page index, are ignored.
        if (iv != null && pdfiumCore != null && doc != null && pageIndex >= 0) {
            //获取缓存图片
            final Bitmap bitmap = bitmapCache.getBitmap(doc, isThumbnail, pageIndex);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
                return;
            }
            // White placeholder while the page renders, so a reused view does not keep showing its
            // previous page.
            iv.setImageResource(android.R.color.white);

            final String key = getKeyPage(doc, pageIndex);
            // This tag is what the setter compares against; binding the view to another page
            // overwrites it, and the older render is then not shown.
            iv.setTag(R.id.keyPage, key);
            executorService.execute(getPdfPageLoader(iv, doc, key, isThumbnail, pageIndex));
        }
    }

    //销毁PdfDocument
    public void destroyPdfDocument(PdfDocument doc) {
        if (doc == null) {
            return;
        }
        // Waits for a page of this document being rendered, and releases the loaders still queued
        // for it, so they skip their run and nothing renders from the closed document.
        synchronized (doc) {
            for (PdfPageLoader loader : loaderList) {
                if (loader.doc == doc) loader.release();
            }
        }
        //清空线程信息
        loaderList.clear();
        //清空设置信息
        setterList.clear();
        //清空缓存
        bitmapCache.destroyCache(doc);
        //关闭当前PdfDocument
        pdfiumCore.closeDocument(doc);
    }

    //返回指定PdfDocument项指定条目的索引字符串
    private String getKeyPage(PdfDocument doc, int pageIndex) {
        // A document whose hashCode is 1234 gives "1234-7" for page 7, so keys differ between
        // pages and between document objects with different hash codes.
        return doc.hashCode() + "-" + pageIndex;
    }

    //Pdf某页加载线程信息
    private class PdfPageLoader implements Runnable {
        /**
         * True while the loader is free; getPdfPageLoader clears it when handing the loader out
         * and run sets it again when finished.
         */
        public boolean isRecycle = true;        //是否被回收
        /**
         * Boxed so release can null them and load can tell a released loader from a filled one.
         */
        public Integer pageIndex;               //第几项
        public Boolean isThumbnail;             //是否小图
        public String keyPage;                  //每页的标识
        public PdfDocument doc;                 //文件流
        public ImageView imageView;             //图片控件


        @Override
        public void run() {
            isRecycle = false;
            // A page is loaded holding its document, as destroyPdfDocument releases loaders holding it.
            final PdfDocument lockDoc = doc;
            if (lockDoc != null) {
                synchronized (lockDoc) {
                    load();
                }
            }
            // Nulls the fields so a pooled loader holds no view or document between uses.
            release();
            isRecycle = true;
        }

        //释放资源
        private void release() {
            //注意当前对象只是属性被释放了
            pageIndex = null;
            isThumbnail = null;
            keyPage = null;
            doc = null;
            imageView = null;
        }


        //线程加载图片
        private void load() {
            // A loader released by destroyPdfDocument before it ran reaches here with nulled
            // fields and renders nothing.
            if (pdfiumCore == null || pageIndex == null || isThumbnail == null || keyPage == null || doc == null || imageView == null) {
                return;
            }

            // Opens the native page that getPageSize and renderPageBitmap below work on;
            // PdfBitmapCache closes it when the page leaves its cache.
            pdfiumCore.openPage(doc, pageIndex);
            //获取宽高
            Size size = pdfiumCore.getPageSize(doc, pageIndex);
            //拿到实际的size
            int maxSize = isThumbnail ? THUMB_BITMAP_SIZE : BITMAP_SIZE;
            //拿到合适的尺寸
            int[] sizes = ViewUtils.bitmapSize(maxSize, maxSize, size.getWidth(), size.getHeight());
            //利用bitmap的长宽创建新的视图
            if (sizes != null) {
                //创建bitmap
                final Bitmap bitmap = bitmapCache.createBitmap(sizes[0], sizes[1]);

                // createBitmap takes a pooled RGB_565 bitmap from Glide or creates one, then the
                // page is rendered over its whole area from 0,0 and handed to the cache.
                if (bitmap != null) {
                    //渲染内容
                    pdfiumCore.renderPageBitmap(doc, bitmap, pageIndex, 0, 0, sizes[0], sizes[1]);
                    //将其添加到缓存
                    bitmapCache.addBitmap(doc, isThumbnail, pageIndex, bitmap);
                    //设置到imagView上

                    handler.post(getPdfPageSetter(keyPage, bitmap, imageView));
                }
            }
        }
    }

    //图片设置线程信息
    private static class PdfPageSetter implements Runnable {
        /**
         * Same reuse flag as in PdfPageLoader, cleared by getPdfPageSetter and set again at the
         * end of run.
         */
        public boolean isRecycle = true;        //是否被回收
        public Bitmap bitmap;
        public String keyPage;
        public ImageView imageView;


        @Override
        public void run() {
            isRecycle = false;
            setImage();
            release();
            isRecycle = true;
        }

        //释放资源
        private void release() {
            //注意当前对象只是属性被释放了
            keyPage = null;
            bitmap = null;
            imageView = null;
        }


        //设置图片
        private void setImage() {
            // A bitmap recycled between rendering and this main-thread run is skipped.
            if (keyPage == null || bitmap == null || imageView == null || bitmap.isRecycled()) {
                return;
            }
            // Sets the bitmap only while the view still waits for this page: after loadPdfPage
            // rebinds it, say from "1234-5" to "1234-9", the tag no longer matches.
            if (imageView.getTag(R.id.keyPage).toString().equals(keyPage)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
