/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * A quadrilateral on a page, in page coordinates, given by its four corners (upper-left,
 * upper-right, lower-left, lower-right); a text search answers with them.
 */
package com.artifex.mupdf.fitz;

public class Quad {
    public float ul_x, ul_y;
    public float ur_x, ur_y;
    public float ll_x, ll_y;
    public float lr_x, lr_y;

    Quad(float x0, float y0, float x1, float y1) {
        ul_x = ll_x = x0;
        ur_x = lr_x = x1;
        ul_y = ur_y = y0;
        ll_y = lr_y = y1;
    }
}
