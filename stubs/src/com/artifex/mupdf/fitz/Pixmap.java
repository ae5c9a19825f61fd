/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * A drawn page: width x height pixels, row by row, as ARGB colour ints.
 */
package com.artifex.mupdf.fitz;

public class Pixmap {
    private final int width;
    private final int height;
    private final int[] pixels;

    Pixmap(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int[] getPixels() {
        return pixels;
    }
}
