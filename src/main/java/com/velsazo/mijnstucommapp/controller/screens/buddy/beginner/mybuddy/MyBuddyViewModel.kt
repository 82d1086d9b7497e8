/*
 * Keeps the buddy on screen in one MediatorLiveData, from which the detail rows and the email and
 * telephone flags are mapped. It also builds the initials avatar and the contact actions.
 * Reporting runs as a chain: showReportDialog opens a modal dialog whose OK action calls
 * onReportConfirmed, then submitReport. submitReport attaches the repository's result LiveData as
 * a source of that same mediator, and handleReportResult reacts to what it emits.
 */
package com.velsazo.mijnstucommapp.controller.screens.buddy.beginner.mybuddy

import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import app.base.BaseViewModel
import app.base.DetailItem
import app.repository.BuddyRepository
import app.util.CommonIntentsUtils
import app.util.FontUtils.getRegularTypeface
import app.util.ResourcesUtil
import com.amulyakhare.textdrawable.TextDrawable
import com.velsazo.mijnstucommapp.models.buddy.Buddy
import com.velsazo.rocwestbrabant.R
import app.dialog.ModalDialogBuilder
import app.resource.ErrorType
import app.resource.Resource
import java.util.Locale

class MyBuddyViewModel : BaseViewModel() {
    private val buddyRepository = BuddyRepository()
    /**
     * Being a MediatorLiveData lets report results be attached as sources. Those sources are only
     * listened to while something observes this value or a LiveData mapped from it.
     */
    private var selectedBuddy = MediatorLiveData<Buddy>()

    /**
     * A null buddy or profile gives null texts, so the result is an empty list. For example,
     * education "ICT", blank hobbies and null comments yield one row.
     */
    private fun buildDetailItems(buddy: Buddy?): List<DetailItem> {
        val educationText = buddy?.profile?.education
        val hobbies = buddy?.profile?.hobbies
        val notes = buddy?.profile?.comments

        return listOf(
            DetailItem(R.string.my_buddy_list_item_title_education, educationText, R.drawable.ic_course),
            DetailItem(R.string.my_buddy_list_item_title_hobbies, hobbies, R.drawable.ic_hobby),
            DetailItem(R.string.my_buddy_list_item_title_notes, notes, R.drawable.ic_notes_detail)
        ).filter { !it.text.isNullOrBlank() }

    }

    private fun submitReport(buddy: Buddy) {
        // The reason sent with every report is this fixed text. Each report call adds another
        // source to selectedBuddy.
        selectedBuddy.addSource(buddyRepository.reportBuddy(buddy.id, "Providing a reason is not supported yet")) { resource ->
            handleReportResult(resource)
        }
    }

    /**
     * Any status other than success or RESPONSE is ignored, so no message is shown for it.
     */
    private fun handleReportResult(resource: Resource<*>) {
        when {
            resource.isSuccess -> {
                navigate(R.id.Buddy)
                // Clearing the buddy makes the mapped LiveData emit an empty detail list and false
                // for both contact flags.
                selectedBuddy.value = null
                errorMessage.value = R.string.my_buddy_reported_successfully
            }
            resource.status == ErrorType.RESPONSE -> {
                errorMessage.value = R.string.error_occurred
            }
        }
    }

    private fun onReportConfirmed(buddy: Buddy) {
        submitReport(buddy)
    }

    private fun hasEmail(buddy: Buddy?) = !buddy?.profile?.email.isNullOrEmpty()

    private fun hasTelephone(buddy: Buddy?) = !buddy?.profile?.telephone.isNullOrEmpty()

    /**
     * Initials come from each uppercase character in order, so "Jan de Vries" gives "JV". A name
     * with no uppercase letters gives an avatar with empty text.
     */
    fun getProfileDrawable(buddy: Buddy): Drawable {
        val text = StringBuilder()

        // Initials are taken from the uppercase letters of the name
        if (!buddy.profile.name.isNullOrEmpty()) {
            val name = buddy.profile.name
            name?.indices?.forEach { index ->
                if (name[index].isUpperCase()) {
                    val letter = name.substring(index, index + 1)
                        .uppercase(Locale.ROOT)
                    text.append(letter)
                }
            }
        }

        return TextDrawable.builder()
            .beginConfig()
            .bold()
            .fontSize(ResourcesUtil.resources.getDimensionPixelSize(R.dimen.text_drawable_text_size))
            .useFont(getRegularTypeface())
            .endConfig()
            .buildRound(
                text.toString(),
                ResourcesUtil.getColor(R.color.default_blue)
            )
    }

    fun getDetailItems(): LiveData<List<DetailItem>> {
        return Transformations.map(selectedBuddy) {
            buildDetailItems(it)
        }
    }

    fun sendEmail(buddy: Buddy) = CommonIntentsUtils.sendEmail(buddy.profile.email)

    // A leading "0" of the number is swapped for the country code "31"; other numbers stay as they are
    fun openWhatsApp(buddy: Buddy) =
        CommonIntentsUtils.openWebsiteInCustomTab(
            ResourcesUtil.getFormattedString(
                R.string.whatsapp_url,
                (buddy.profile.telephone ?: "").replaceFirst(Regex("^0"), "31")
            )
        )

    /**
     * A null name is formatted as an empty string. The dialog builder itself is passed as the
     * navigation argument under "modal_dialog", so the OK action runs here in the view model.
     */
    fun showReportDialog(buddy: Buddy) {
        val dialogBuilder = ModalDialogBuilder()
        dialogBuilder.setTitle(R.string.my_buddy_report_title)
        dialogBuilder.setDescription(
            ResourcesUtil.getFormattedString(
                R.string.my_buddy_report_description,
                buddy.profile.name.orEmpty()
            )
        )
        dialogBuilder.setPositiveButton(R.string.dialog_ok)
        dialogBuilder.setPositiveAction {
            onReportConfirmed(buddy)
        }
        dialogBuilder.setNegativeButton(R.string.dialog_cancel)
        navigate(R.id.ModalDialog, key = "modal_dialog", value = dialogBuilder)
    }

    fun showBuddy(buddy: Buddy) {
        selectedBuddy.value = buddy
    }

    /**
     * Emits true only when the current buddy has a non-null, non-empty email. A null buddy gives
     * false.
     */
    fun hasEmailLiveData(): LiveData<Boolean> = Transformations.map(selectedBuddy) {
        hasEmail(it)
    }

    fun hasTelephoneLiveData(): LiveData<Boolean> = Transformations.map(selectedBuddy) {
        hasTelephone(it)
    }
}
