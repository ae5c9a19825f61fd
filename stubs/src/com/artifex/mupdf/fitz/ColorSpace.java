/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * DeviceBGR: pixels whose bytes are B, G, R, A in memory, i.e. the ints of Pixmap.getPixels() are
 * Android's ARGB colour ints.
 */
package com.artifex.mupdf.fitz;

public class ColorSpace {
    public static final ColorSpace DeviceBGR = new ColorSpace();

    private ColorSpace() {
    }
}
