/*
 * Lets subclasses use the layout's toolbar as action bar, untitled, with an up arrow that acts as
 * Back; call it after setContentView.
 */
package com.zaldevia.icampus

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

abstract class ToolbarActivity : AppCompatActivity() {
    fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }
}
