package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for pdfium-android's document (see PdfiumCore): the PDFBox document and the pages opened. */
public class PdfDocument {
    final PDDocument pdf;
    /** Page index to the "native" page handle, as the library keeps it (read by reflection). */
    private final Map<Integer, Long> mNativePagesPtr = Collections.synchronizedMap(new HashMap<Integer, Long>());

    PdfDocument(PDDocument pdf) {
        this.pdf = pdf;
    }

    Map<Integer, Long> pages() {
        return mNativePagesPtr;
    }
}
