/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * Only the scaling matrix is ever made.
 */
package com.artifex.mupdf.fitz;

public class Matrix {
    final float scale;

    private Matrix(float scale) {
        this.scale = scale;
    }

    /** Scales both axes by s. */
    public static Matrix Scale(float s) {
        return new Matrix(s);
    }
}
