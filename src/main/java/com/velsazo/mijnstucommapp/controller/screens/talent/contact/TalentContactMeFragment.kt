package com.velsazo.mijnstucommapp.controller.screens.talent.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.repository.TalentRepository
import com.velsazo.mijnstucommapp.config.ConfigProviderTalent
import com.velsazo.mijnstucommapp.models.talent.AppointmentPreference
import com.velsazo.mijnstucommapp.models.talent.Contact
import com.velsazo.mijnstucommapp.models.talent.ContactTypes
import com.velsazo.mijnstucommapp.models.talent.IDName
import com.velsazo.mijnstucommapp.models.talent.Match
import com.velsazo.mijnstucommapp.models.talent.VacancyContact
import com.velsazo.rocwestbrabant.R

/**
 * The TalentContactMe destination: the vacancy handed in as TALENT_MATCH, how the student wants to be contacted
 * (e-mail or phone, with the address or number) and when, sent as a contact request; it then says whether it was sent.
 */
class TalentContactMeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val match = requireArguments().getSerializable("TALENT_MATCH") as Match
        val context = requireContext()
        val form = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        form.addView(TextView(context).apply { text = match.title })
        // The contact types in the order of talent_detail_contact_types.
        val types = listOf(ContactTypes.EMAIL, ContactTypes.PHONE)
        val typeGroup = choices(form, resources.getStringArray(R.array.talent_detail_contact_types).toList())
        val value = EditText(context).apply { hint = getString(R.string.talent_contact_value_hint) }
        form.addView(value)
        // The appointment preferences follow "no preference" in the order of the config's list.
        val preferenceGroup = choices(form, listOf(getString(R.string.talent_contact_no_preference)) + ConfigProviderTalent().getAppointmentPreferences())
        val result = TextView(context)
        form.addView(Button(context).apply {
            setText(R.string.talent_contact_send)
            setOnClickListener {
                val type = types[typeGroup.indexOfChild(typeGroup.findViewById(typeGroup.checkedRadioButtonId))]
                val contact = Contact(IDName(type.value, type.name), value.text.toString())
                val preference = AppointmentPreference.getTalentIDNameById(preferenceGroup.indexOfChild(preferenceGroup.findViewById(preferenceGroup.checkedRadioButtonId)))
                val repository = TalentRepository()
                repository.sendVacancyContact(repository.getTalentHash(), match.id!!, VacancyContact(contact, preference)) { response ->
                    result.setText(if (response?.error == null) R.string.talent_contact_sent else R.string.talent_contact_not_sent)
                }
            }
        })
        form.addView(result)
        return form
    }

    /** A group of radio buttons with these labels, the first one checked. */
    private fun choices(form: LinearLayout, labels: List<String>): RadioGroup {
        val group = RadioGroup(requireContext())
        labels.forEach { label -> group.addView(RadioButton(requireContext()).apply { text = label; id = View.generateViewId() }) }
        group.check(group.getChildAt(0).id)
        form.addView(group)
        return group
    }
}
