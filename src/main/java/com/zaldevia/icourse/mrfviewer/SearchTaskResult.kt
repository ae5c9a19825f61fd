/*
 * Holds one search hit (text, page number, match quads) in a single process-wide slot, which set
 * replaces or clears and get reads.
 */
package com.zaldevia.icourse.mrfviewer

import com.artifex.mupdf.fitz.Quad

class SearchTaskResult(val txt: String, val pageNumber: Int, val searchBoxes: Array<Quad>) {
    companion object {
        private var singleton: SearchTaskResult? = null

        fun get(): SearchTaskResult? = singleton

        fun set(r: SearchTaskResult?) {
            singleton = r
        }
    }

}
