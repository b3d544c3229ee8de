/*
 * This activity inflates the layout that holds ThemeView, passes it the saved state, and lets it
 * handle back presses.
 */
package com.app.theme17

import android.app.Activity
import android.os.Bundle
import com.app.lib.R
import com.app.lib.view.ThemeView

class MainActivity : Activity() {

    private val themeView: ThemeView by lazy { findViewById(R.id.theme_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        themeView.create(savedInstanceState)
    }

    override fun onBackPressed() {
        // The first back press while the pager is open only hides the overlay.
        if(themeView.canExitApp()){
            super.onBackPressed()
        }
    }
}
