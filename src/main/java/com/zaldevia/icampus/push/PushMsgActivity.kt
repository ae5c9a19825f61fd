/*
 * Shows a screen whose content is the activity_push_msg layout, with no further setup.
 */
package com.zaldevia.icampus.push

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zaldevia.icampus.R

class PushMsgActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_msg)
    }
}
