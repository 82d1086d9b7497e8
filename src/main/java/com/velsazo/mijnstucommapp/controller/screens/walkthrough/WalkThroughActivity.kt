/*
 * Builds the walkthrough screen in code and drives it from WalkThroughViewModel. The next and skip
 * buttons only call the view model, and the activity reacts to its LiveData. A position change
 * loads that slide's image and texts, isLastSlide hides skip, a navigation bundle naming R.id.Main
 * starts MainActivity, and the finish event closes the activity.
 */
package com.velsazo.mijnstucommapp.controller.screens.walkthrough

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity
import com.velsazo.rocwestbrabant.R

/**
 * The login graph's Walkthrough: pages through the view model's slides (image, title, text); next moves on and,
 * on the last slide, goes to the main screen, as skip does at once.
 */
class WalkThroughActivity : AppCompatActivity() {

    /**
     * The last position passed to setCurrentPosition from the observer; -1 ensures the first slide
     * shown is reported.
     */
    private var shown = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this)[WalkThroughViewModel::class.java]
        val image = ImageView(this)
        val title = TextView(this).apply { textSize = 20f }
        val description = TextView(this)
        val next = Button(this).apply { setText(R.string.walkthrough_next); setOnClickListener { viewModel.nextSlide() } }
        val skip = Button(this).apply { setText(R.string.walkthrough_skip); setOnClickListener { viewModel.finishWalkThrough() } }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(32, 64, 32, 32)
            listOf(image, title, description, next, skip).forEach { addView(it) }
        })
        viewModel.position.observe(this) { position ->
            val slide = viewModel.slides.value?.getOrNull(position) ?: return@observe
            image.setImageResource(slide.imageRes)
            title.text = slide.title
            description.text = slide.description
            // The page shown becomes the view model's current page, as a pager's page change would.
            if (position != shown) {
                shown = position
                // Comparing with shown calls setCurrentPosition once per new position, not again
                // when the same position is emitted twice.
                viewModel.setCurrentPosition(position)
            }
        }
        // GONE also frees the space that skip took up.
        viewModel.isLastSlide.observe(this) { last -> skip.visibility = if (last) View.GONE else View.VISIBLE }
        // Any other screen id in the bundle is ignored.
        viewModel.navigationBundle.observe(this) { bundle ->
            if (bundle.getInt("navigation_screen") == R.id.Main) startActivity(Intent(this, MainActivity::class.java))
        }
        viewModel.finishEvent.observe(this) { finish() }
        // Called last, once every observer is in place to react.
        viewModel.setCurrentPosition(0)
    }
}
