/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * Opens a PDF file with PDFBox and gives its pages. Not safe for use from several threads at once,
 * like MuPDF's.
 */
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class Document {
    private final PDDocument document;

    private Document(PDDocument document) {
        this.document = document;
    }

    /** Fails with a RuntimeException when the file is not a readable PDF. */
    public static Document openDocument(String filename) {
        try {
            return new Document(PDDocument.load(new File(filename)));
        } catch (IOException e) {
            throw new RuntimeException("cannot open document: " + filename, e);
        }
    }

    public int countPages() {
        return document.getNumberOfPages();
    }

    public Page loadPage(int number) {
        return new Page(document, number);
    }
}
