package com.sc.pdf.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LongSparseArray;

import com.bumptech.glide.Glide;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Caches rendered page bitmaps per document, with full pages and thumbnails kept apart. Evicting a
 * page gives its bitmap back to Glide's pool and closes the matching native pdfium page once
 * neither kind holds it.
 */
public class PdfBitmapCache {
    private static final String TAG = "PdfBitmapCache";
    //加载的最大缓存数量
    private static final int MAX_CACHE_LENGTH = 5;
    //加载缩略图的最大缓存数量
    private static final int MAX_THUMBNAIL_CACHE_LENGTH = MAX_CACHE_LENGTH * 3;
    //文档的Bitmap的缓存
    private final Map<String, BitmapCache> docCaches = new HashMap<>();
    //上下文
    private final Context ctx;

    private final PdfiumCore core;

    //已销毁的文档
    private final Set<PdfDocument> destroyedDocs = Collections.newSetFromMap(new WeakHashMap<PdfDocument, Boolean>());

    public PdfBitmapCache(PdfiumCore core, Context ctx) {
        this.ctx = ctx;
        this.core = core;
    }

    //根据长宽创建Bitmap
    public Bitmap createBitmap(int w, int h) {
        //从Glide的Bitmap池中获取Bitmap
        Bitmap bitmap = Glide.get(ctx).getBitmapPool().getDirty(w, h, Bitmap.Config.RGB_565);
        // getDirty returns null when the pool has no matching bitmap. A pooled bitmap keeps its
        // old pixels, so the caller must draw over every pixel.
        if (bitmap == null) {
            //为null，自己创建Bitmap
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        }
        return bitmap;
    }

    //获取缓存的Bitmap，isThumbnail为true表示获取缩略图的Bitmap
    public synchronized Bitmap getBitmap(PdfDocument doc, boolean isThumbnail, int pageIndex) {
        //根据对象的hashCode值从docCaches中获取BitmapCache
        BitmapCache cache = docCaches.get(getDocKey(doc));

        Bitmap bitmap = null;
        // Each lookup drops every page MAX or more away from the requested one. For a full page
        // at index 12, pages up to 7 and from 17 on are evicted.
        if (cache != null) {
            if (isThumbnail) {
                //加载缩略图的缓存
                bitmap = cache.thumbBitmapCaches.get(pageIndex);
                //移除前面和后面的bitmap
                removeFarBitmaps(doc, cache.thumbBitmapCaches, pageIndex, MAX_THUMBNAIL_CACHE_LENGTH);
            } else {
                //加载图片的缓存（adapter）
                bitmap = cache.bitmapCaches.get(pageIndex);
                //移除前面和后面的bitmap
                removeFarBitmaps(doc, cache.bitmapCaches, pageIndex, MAX_CACHE_LENGTH);
            }
        }
        return bitmap;
    }

    //添加缓存，isThumb为true表示加载的是缩略图
    public synchronized void addBitmap(PdfDocument doc, boolean isThumb, int pageIndex, Bitmap bitmap) {
        // A document once destroyed is cached no more; other documents are.
        if (destroyedDocs.contains(doc)) {
            return;
        }
        //得到Key值
        String docKey = getDocKey(doc);
        //取出BitmapCache对象
        BitmapCache cache = docCaches.get(docKey);
        if (cache == null) {
            cache = new BitmapCache();
            docCaches.put(docKey, cache);
        }
        if (isThumb) {
            // LongSparseArray.append replaces any bitmap already stored under the same page index.
            cache.thumbBitmapCaches.append(pageIndex, bitmap);
            Log.e(TAG, "thumbBitmapCaches:size" + cache.thumbBitmapCaches.size());
        } else {
            cache.bitmapCaches.append(pageIndex, bitmap);
            Log.e(TAG, "bitmapCaches:size" + cache.bitmapCaches.size());
        }
    }

    //移除指定文档的缓存
    public synchronized void destroyCache(PdfDocument doc) {
        destroyedDocs.add(doc);
        //通过doc的hashCode移除文档
        docCaches.remove(getDocKey(doc));
    }

    //移除离pageIndex有maxDistance页或更远的缓存
    private void removeFarBitmaps(PdfDocument doc, LongSparseArray<Bitmap> caches, int pageIndex, int maxDistance) {
        for (int i = caches.size() - 1; i >= 0; i--) {
            int index = (int) caches.keyAt(i);
            if (Math.abs(index - pageIndex) >= maxDistance) removeBitmap(doc, caches, index);
        }
    }

    //移除指定的缓存
    private void removeBitmap(PdfDocument doc, LongSparseArray<Bitmap> caches, int pageIndex) {
        if (destroyedDocs.contains(doc)) {
            return;
        }
        // The bitmap is returned to the pool and removed from the cache before its native page is
        // closed, once neither the full pages nor the thumbnails hold that page.
        Bitmap bitmap = caches.get(pageIndex);
        //如果不为null
        if (bitmap != null) {
            //放到Glide的bitmap池中
            Glide.get(ctx).getBitmapPool().put(bitmap);
            //从指定的缓存中删除
            caches.delete(pageIndex);
            BitmapCache cache = docCaches.get(getDocKey(doc));
            //关闭对应的原生页面
            if (cache.bitmapCaches.get(pageIndex) == null && cache.thumbBitmapCaches.get(pageIndex) == null) {
                closePage(doc, pageIndex);
            }
        }
    }

    //返回装载Bitmap的对象的key
    private String getDocKey(PdfDocument doc) {
        return String.valueOf(doc.hashCode());
    }

    //关闭页面
    private void closePage(PdfDocument doc, int pageIndex) {
        try {
            //通过反射拿到PdfiumCore的nativeClosePage方法
            Method method = PdfiumCore.class.getDeclaredMethod("nativeClosePage", long.class);
            //允许访问私有方法
            method.setAccessible(true);
            //拿到PdfDocument中mNativePagesPtr对象
            Field field = PdfDocument.class.getDeclaredField("mNativePagesPtr");
            field.setAccessible(true);

            @SuppressWarnings("unchecked") Map<Integer, Long> mNativePagesPtr = (Map<Integer, Long>) field.get(doc);
            //执行nativeClosePage方法
            method.invoke(core, mNativePagesPtr.get(pageIndex));
            //移除此页
            mNativePagesPtr.remove(pageIndex);
        } catch (NoSuchMethodException | NoSuchFieldException | IllegalAccessException | InvocationTargetException e) {
            Log.e(TAG, "closePage:e=" + e.toString());
        }
    }

    //缓存Bitmap的对象
    private static class BitmapCache {
        /**
         * Both arrays are keyed by page index.
         */
        public final LongSparseArray<Bitmap> bitmapCaches;            //加载图片的缓存
        public final LongSparseArray<Bitmap> thumbBitmapCaches;       //加载缩略图的缓存

        private BitmapCache() {
            bitmapCaches = new LongSparseArray<>();
            thumbBitmapCaches = new LongSparseArray<>();
        }

    }

}
