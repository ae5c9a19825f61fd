/*
 * Stand-in for MuPDF's fitz (a renderer), which no registry serves: only the members this app calls,
 * handing the document work to PDFBox.
 * Page space is the page's crop box, rotation applied, origin at the top left, y growing downwards,
 * in points. PDFRenderer draws it; PDFTextStripper gives the text that search looks through
 * case-insensitively, answering one array of quads per hit, one quad per line the hit spans.
 */
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Page {
    private final PDDocument document;
    private final int number;

    Page(PDDocument document, int number) {
        this.document = document;
        this.number = number;
    }

    public Rect getBounds() {
        PDPage page = document.getPage(number);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new Rect(0, 0, turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
    }

    /** Draws the page scaled by ctm; without alpha the background is white. */
    public Pixmap toPixmap(Matrix ctm, ColorSpace colorSpace, boolean alpha) {
        try {
            BufferedImage image = new PDFRenderer(document)
                    .renderImage(number, ctm.scale, alpha ? ImageType.ARGB : ImageType.RGB);
            int w = image.getWidth(), h = image.getHeight();
            return new Pixmap(w, h, image.getRGB(0, 0, w, h, null, 0, w));
        } catch (IOException e) {
            throw new RuntimeException("cannot draw page " + number, e);
        }
    }

    public Quad[][] search(String needle) {
        // the page's text, one TextPosition per char; null for the breaks between words and lines
        StringBuilder text = new StringBuilder();
        List<TextPosition> chars = new ArrayList<>();
        PDFTextStripper stripper;
        try {
            stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String s, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        for (int i = 0; i < p.getUnicode().length(); i++) chars.add(p);
                        text.append(p.getUnicode());
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    text.append(' ');
                    chars.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    writeWordSeparator();
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(number + 1);
            stripper.setEndPage(number + 1);
            stripper.getText(document);
        } catch (IOException e) {
            throw new RuntimeException("cannot read the text of page " + number, e);
        }

        String page = text.toString();
        List<Quad[]> hits = new ArrayList<>();
        for (int at = 0; at + needle.length() <= page.length(); at++) {
            if (!page.regionMatches(true, at, needle, 0, needle.length())) continue;
            List<Quad> quads = new ArrayList<>();
            Quad quad = null;
            float baseline = 0;
            for (int i = at; i < at + needle.length(); i++) {
                TextPosition p = chars.get(i);
                if (p == null) continue;
                float x0 = p.getX(), x1 = p.getX() + p.getWidth(), y1 = p.getY(), y0 = y1 - p.getHeight();
                if (quad == null || Math.abs(y1 - baseline) > p.getHeight() / 2) {
                    quad = new Quad(x0, y0, x1, y1);
                    quads.add(quad);
                    baseline = y1;
                } else {
                    quad.ul_x = quad.ll_x = Math.min(quad.ul_x, x0);
                    quad.ur_x = quad.lr_x = Math.max(quad.ur_x, x1);
                    quad.ul_y = quad.ur_y = Math.min(quad.ul_y, y0);
                    quad.ll_y = quad.lr_y = Math.max(quad.ll_y, y1);
                }
            }
            if (!quads.isEmpty()) hits.add(quads.toArray(new Quad[0]));
            at += needle.length() - 1;
        }
        return hits.toArray(new Quad[0][]);
    }
}
