package app.dialog

import androidx.annotation.StringRes
import java.io.Serializable

/**
 * What ModalDialogFragment shows; it travels as the navigation argument "modal_dialog". The actions
 * are not serialized.
 */
class ModalDialogBuilder : Serializable {
    var title: String? = null
    var description: String? = null
    /** Text of the positive button; when null, [positiveButtonRes] is used. */
    var buttonText: String? = null
    @StringRes
    var positiveButtonRes: Int = 0
    /** No negative button when 0. */
    @StringRes
    var negativeButtonRes: Int = 0
    @Transient
    var onPositiveClick: (() -> Unit)? = null
    @Transient
    var onNegativeClick: (() -> Unit)? = null
    var cancelable: Boolean = true
    var dismissOnTouch: Boolean = true
}
