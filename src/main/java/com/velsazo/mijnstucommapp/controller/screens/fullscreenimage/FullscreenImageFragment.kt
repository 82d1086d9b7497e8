/*
 * Shows one image by URL, scaled to fit inside a black view, loaded through Glide tied to this
 * fragment.
 */
package com.velsazo.mijnstucommapp.controller.screens.fullscreenimage

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

/**
 * The image at the "image_url" argument, full screen on black.
 */
class FullscreenImageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(inflater.context)
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        // The URL is read once; without arguments, Glide gets a null model.
        Glide.with(this).load(arguments?.getString("image_url")).into(image)
        return image
    }
}
