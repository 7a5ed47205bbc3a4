package com.sc.pdf.view;

/** A document is laid out in its PdfView. */
public interface OnLoadCompleteListener {
    void loadComplete(PdfView pdfView);
}
