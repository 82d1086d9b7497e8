/*
 * Inflates the timetable event row under Robolectric, binds an event and a stub actions object,
 * and checks what the binding adapters make of them. It checks three things: the event name in the
 * text, a top margin on the spacer because the stub reports the event as spaced, and the root
 * background from the stub's colour string. executePendingBindings has to run before the asserts,
 * because data binding otherwise applies the set values later.
 */
package app.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.TimetableEventItemBinding;
import app.timetable.TimetableEventActions;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingAdaptersTest {

    @Test
    public void eventRowShowsNameSpacingAndBackground() {
        TimetableEventItemBinding binding = new TimetableEventItemBinding(null, LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.timetable_event_item, null, false));
        binding.setEvent(new TimetableEvent("1", "2024-01-08T09:00:00Z", "2024-01-08T10:00:00Z", "Wiskunde", "les", ""));
        binding.setViewModel(new TimetableEventActions() {
            public void onEventClick(TimetableEvent event) { }
            public boolean isSpaced(TimetableEvent event) { return true; }
            public String getBackgroundColor(TimetableEvent event) { return "#FF0000"; }
        });
        binding.executePendingBindings();

        assertEquals("Wiskunde", binding.nameText.getText().toString());
        // The expected margin is read from the same dimension resource, so the test holds at any
        // screen density.
        int margin = (int) binding.timeSpacer.getResources().getDimension(R.dimen.vertical_margin_of_content_to_content_small);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) binding.timeSpacer.getLayoutParams()).topMargin);
        // The stub's "#FF0000" string has to end up as a ColorDrawable whose colour equals
        // Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) binding.rootLayout.getBackground()).getColor());
    }
}
