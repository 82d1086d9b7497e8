package overlays

import androidx.lifecycle.LiveData
import java.io.Serializable

/**
 * What the full-screen overlay shows: a layout, an optional text, an optional loading flag and
 * the action of its button. It travels as the "fullscreen_overlay" navigation argument to
 * [FullscreenOverlayFragment]. The loading flag and the action hold view-model state, so they are
 * not saved with the fragment's arguments.
 */
class FullscreenOverlay : Serializable {
    var layoutRes: Int = 0
    var text: String? = null
    @Transient
    var loadingState: LiveData<Boolean>? = null
    @Transient
    var onButtonClick: (() -> Unit)? = null
}
