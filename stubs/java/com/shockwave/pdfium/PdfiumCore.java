package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for pdfium-android's PdfiumCore (a native library), handing on to Apache PDFBox: opens a document
 * from a file descriptor, gives the page count and sizes (points), renders a page into a Bitmap. All work on a
 * document is serialised, as callers render from a thread pool.
 */
public class PdfiumCore {
    private static final Object LOCK = new Object();

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream closes the descriptor.
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        synchronized (LOCK) {
            return new PdfDocument(PDDocument.load(bytes.toByteArray()));
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (LOCK) {
            return doc.pdf.getNumberOfPages();
        }
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        long handle = pageIndex + 1L;
        doc.pages().put(pageIndex, handle);
        return handle;
    }

    public Size getPageSize(PdfDocument doc, int pageIndex) {
        synchronized (LOCK) {
            PDRectangle box = doc.pdf.getPage(pageIndex).getMediaBox();
            return new Size(Math.round(box.getWidth()), Math.round(box.getHeight()));
        }
    }

    /** Draws the page scaled to drawW x drawH at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawW, int drawH) {
        BufferedImage image;
        synchronized (LOCK) {
            try {
                PDRectangle box = doc.pdf.getPage(pageIndex).getMediaBox();
                image = new PDFRenderer(doc.pdf).renderImage(pageIndex, drawW / box.getWidth());
            } catch (IOException e) {
                return;
            }
        }
        int w = Math.min(drawW, Math.min(image.getWidth(), bitmap.getWidth() - startX));
        int h = Math.min(drawH, Math.min(image.getHeight(), bitmap.getHeight() - startY));
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, startX, startY, w, h);
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (LOCK) {
            try {
                doc.pdf.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The page has nothing native to free here. */
    private void nativeClosePage(long pagePtr) {
    }
}
