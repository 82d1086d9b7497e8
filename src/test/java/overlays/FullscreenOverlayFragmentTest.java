/*
 * Robolectric tests that attach a FullscreenOverlayFragment to a live FragmentActivity, hand it a
 * FullscreenOverlay through its arguments, and check the resulting view: whether the progress view
 * tracks the overlay's loading LiveData after a button click, and whether the configured text is
 * shown.
 */
package overlays;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FullscreenOverlayFragmentTest {

    private static FullscreenOverlayFragment show(FullscreenOverlay overlay) {
        // setup() drives the activity to resumed, so observers the fragment registers are active;
        // commitNow then attaches the fragment synchronously, which lets callers use requireView()
        // straight away.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putSerializable("fullscreen_overlay", overlay);
        FullscreenOverlayFragment fragment = new FullscreenOverlayFragment();
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void retryRunsTheActionAndTheProgressFollowsLoading() {
        // Starting at false is what makes the first assertion expect GONE; the click flips it to
        // true.
        MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
        FullscreenOverlay overlay = new FullscreenOverlay();
        overlay.setLayoutRes(R.layout.no_config_overlay);
        overlay.setLoadingState(loading);
        overlay.setOnButtonClick(() -> {
            loading.setValue(true);
            // Returning Unit.INSTANCE satisfies the Kotlin function type that the click handler
            // expects from Java.
            return Unit.INSTANCE;
        });
        View view = show(overlay).requireView();
        View progress = view.findViewById(R.id.overlay_progress);
        assertEquals(View.GONE, progress.getVisibility());

        // The assertion below can run without idling the looper because setValue on the main
        // thread notifies active observers at once.
        view.findViewById(R.id.overlay_button).performClick();

        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void forcedUpdateShowsTheConfiguredText() {
        FullscreenOverlay overlay = new FullscreenOverlay();
        overlay.setLayoutRes(R.layout.forced_update_overlay);
        overlay.setText("Er is een nieuwe versie.");
        View view = show(overlay).requireView();
        assertEquals("Er is een nieuwe versie.", ((TextView) view.findViewById(R.id.overlay_text)).getText().toString());
    }
}
