/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * A rectangle from (x0, y0) to (x1, y1), y growing downwards.
 */
package com.artifex.mupdf.fitz;

public class Rect {
    public float x0, y0, x1, y1;

    Rect(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }
}
