package app.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.EditText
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
        val input = if (builder.inputEnabled) EditText(requireContext()).apply { if (builder.inputHint != 0) setHint(builder.inputHint) } else null
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(builder.title)
            .setMessage(listOfNotNull(builder.subtitle, builder.description).joinToString("\n\n"))
            .setPositiveButton(builder.buttonText ?: getString(if (builder.positiveButton != 0) builder.positiveButton else R.string.dialog_ok)) { _, _ ->
                builder.positiveAction?.run()
                input?.let { builder.onInputConfirmed?.accept(it.text.toString()) }
            }
        input?.let { dialog.setView(it) }
        if (builder.negativeButton != 0) {
            dialog.setNegativeButton(builder.negativeButton) { _, _ -> builder.negativeAction?.run() }
        }
        if (builder.neutralEnabled && builder.neutralText != 0) {
            dialog.setNeutralButton(builder.neutralText) { _, _ -> builder.neutralAction?.run() }
        }
        if (builder.iconRes != 0) dialog.setIcon(builder.iconRes)
        return dialog.create().apply {
            setCanceledOnTouchOutside(builder.dismissOnTouch)
            if (builder.backgroundColor != 0) window?.setBackgroundDrawable(ColorDrawable(builder.backgroundColor))
        }
    }
}
