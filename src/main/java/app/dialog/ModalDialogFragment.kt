package app.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment

/**
 * The destination R.id.ModalDialog: shows the ModalDialogBuilder of argument "modal_dialog" and runs
 * the action of the button pressed. A button shows when the builder sets its text.
 */
class ModalDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = requireArguments().getSerializable("modal_dialog") as ModalDialogBuilder
        isCancelable = builder.cancelable
        val input = if (builder.inputEnabled) EditText(requireContext()).apply { if (builder.inputHint != 0) setHint(builder.inputHint) } else null
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(builder.title)
            .setMessage(listOfNotNull(builder.subtitle, builder.description).joinToString("\n\n"))
        if (builder.buttonText != null || builder.positiveButton != 0) {
            dialog.setPositiveButton(builder.buttonText ?: getString(builder.positiveButton)) { _, _ ->
                runAndClose {
                    builder.positiveAction?.run()
                    input?.let { builder.onInputConfirmed?.accept(it.text.toString()) }
                }
            }
        }
        input?.let { dialog.setView(it) }
        if (builder.negativeButton != 0) {
            dialog.setNegativeButton(builder.negativeButton) { _, _ -> runAndClose { builder.negativeAction?.run() } }
        }
        if (builder.neutralEnabled && builder.neutralText != 0) {
            dialog.setNeutralButton(builder.neutralText) { _, _ -> runAndClose { builder.neutralAction?.run() } }
        }
        if (builder.iconRes != 0) dialog.setIcon(builder.iconRes)
        return dialog.create().apply {
            setCanceledOnTouchOutside(builder.dismissOnTouch)
            if (builder.backgroundColor != 0) window?.setBackgroundDrawable(ColorDrawable(builder.backgroundColor))
        }
    }

    /**
     * Runs a button's action while this dialog is still the current destination (an action may navigate back
     * from it), then takes its entry off the back stack at once, unless the action did: left to the dismissal,
     * the pop would come later and take whatever is on top by then.
     */
    private fun runAndClose(action: () -> Unit) {
        val navController = NavHostFragment.findNavController(this)
        val entry = navController.currentBackStackEntry
        action()
        if (navController.currentBackStackEntry === entry) navController.popBackStack()
    }
}
