/*
 * Builds the alumni detail view in code and shows it in an AlertDialog titled with the person's
 * name. The view is a vertical layout of label and value pairs inside a ScrollView, so long
 * entries stay reachable. setAlumni must run before show, since item is lateinit and reading it
 * unset throws.
 */
package com.zaldevia.icampus

import android.app.AlertDialog
import android.content.Context
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.zaldevia.common.extension.dp
import com.zaldevia.icampus.data.AlumniItem

/**
 * Shows every field of one alumni search result: portrait (once fetched), class, job title,
 * company, address, email, phone and fax. Emails and phone numbers are links.
 */
class AlumniDetailDialog(private val context: Context) {
    private lateinit var item: AlumniItem

    fun setAlumni(alumni: AlumniItem) {
        item = alumni
    }

    fun show() {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(20.dp, 12.dp, 20.dp, 12.dp)

        // The portrait is optional; with no bitmap the fields start at the top.
        item.image?.let {
            val portrait = ImageView(context)
            portrait.setImageBitmap(it)
            layout.addView(portrait)
        }
        addField(layout, R.string.label_alumni_class, item.className)
        addField(layout, R.string.label_alumni_job_title, item.jobTitle)
        addField(layout, R.string.label_alumni_company, item.company)
        addField(layout, R.string.label_alumni_address, item.address)
        addField(layout, R.string.label_alumni_email, item.email, Linkify.EMAIL_ADDRESSES)
        addField(layout, R.string.label_alumni_tel, item.tel, Linkify.PHONE_NUMBERS)
        addField(layout, R.string.label_alumni_fax, item.fax)

        val scroll = ScrollView(context)
        scroll.addView(layout)
        // The OK button has an empty handler; pressing it still closes the dialog.
        AlertDialog.Builder(context)
                .setTitle(item.name)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok) { _, _ -> }
                .show()
    }

    private fun addField(layout: LinearLayout, labelId: Int, value: String, linkMask: Int = 0) {
        // An empty value adds neither label nor value, so the dialog shows only what the entry
        // holds.
        if (value.isEmpty()) return
        val label = TextView(context)
        label.text = context.getString(labelId)
        label.setPadding(0, 8.dp, 0, 0)
        layout.addView(label)
        val text = TextView(context)
        // The mask is set before the text because TextView applies links as the text is set; a
        // mask of 0 leaves the text plain.
        text.autoLinkMask = linkMask
        text.text = value
        layout.addView(text)
    }
}
