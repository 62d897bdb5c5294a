/*
 * Builds its whole screen in onCreate from two string extras of the launching intent, with no
 * layout file; an extra that is absent yields null for that part.
 */
package com.example.Neko4D

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

// Shows the message whose notification or bubble opened it: the title above, the text below.
class ChatBubbleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        setContentView(TextView(this).apply { text = intent.getStringExtra("message") })
    }
}
