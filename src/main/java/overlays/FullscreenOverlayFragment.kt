/*
 * Builds the full-screen overlay from the FullscreenOverlay in its arguments: the view comes from
 * layoutRes, and the text, button and progress views are each wired only if that layout has them.
 */
package overlays

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velsazo.rocwestbrabant.R

/**
 * The FullscreenOverlay destination: inflates the overlay's layout and wires its text
 * (overlay_text), button (overlay_button) and loading indicator (overlay_progress).
 */
class FullscreenOverlayFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing argument yields no view at all.
        val overlay = arguments?.getSerializable("fullscreen_overlay") as FullscreenOverlay?
            ?: return null
        val view = inflater.inflate(overlay.layoutRes, container, false)
        overlay.text?.let { view.findViewById<TextView>(R.id.overlay_text)?.text = it }
        view.findViewById<View>(R.id.overlay_button)?.setOnClickListener { overlay.onButtonClick?.invoke() }
        // Observing with viewLifecycleOwner stops the updates when the view is destroyed, even if
        // the fragment lives on.
        view.findViewById<View>(R.id.overlay_progress)?.let { progress ->
            overlay.loadingState?.observe(viewLifecycleOwner) { loading ->
                progress.visibility = if (loading == true) View.VISIBLE else View.GONE
            }
        }
        return view
    }
}
