package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.velsazo.rocwestbrabant.R

/**
 * The destination R.id.ModalDialog: shows the ModalDialogBuilder of argument "modal_dialog" and runs
 * the action of the button pressed.
 */
class ModalDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = requireArguments().getSerializable("modal_dialog") as ModalDialogBuilder
        isCancelable = builder.cancelable
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(builder.title)
            .setMessage(builder.description)
            .setPositiveButton(builder.buttonText ?: getString(if (builder.positiveButtonRes != 0) builder.positiveButtonRes else R.string.dialog_ok)) { _, _ ->
                builder.onPositiveClick?.invoke()
            }
        if (builder.negativeButtonRes != 0) {
            dialog.setNegativeButton(builder.negativeButtonRes) { _, _ -> builder.onNegativeClick?.invoke() }
        }
        return dialog.create().apply { setCanceledOnTouchOutside(builder.dismissOnTouch) }
    }
}
