/*
 * Robolectric tests of navigation requested through MainActivity's view models. One checks that
 * MainViewModel.navigate moves the activity's NavController and passes arguments; another that a
 * screen left on the back stack loses its view and with it its LiveData observers; the last that
 * bottom-bar navigation leaves no Dashboard entry behind. Each builds a fresh activity and idles
 * the main looper so the requested navigation has run before asserting.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainViewModel;
import com.velsazo.mijnstucommapp.controller.screens.moremenu.MoreMenuViewModel;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseViewModelNavigationTest {

    @Test
    public void navigateReachesTheActivitysNavController() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // The start destination after setup is the Dashboard.
        assertEquals(R.id.Dashboard, navController.getCurrentDestination().getId());

        // The trailing strings are read as pairs of key and value, here survey_id to 42.
        new ViewModelProvider(activity).get(MainViewModel.class).navigate(R.id.More, false, "survey_id", "42");
        // Runs pending main-thread work so the requested navigation has been carried out before
        // checking.
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.More, navController.getCurrentDestination().getId());
        assertEquals("42", navController.getBackStackEntry(R.id.More).getArguments().getString("survey_id"));
    }

    @Test
    public void aScreenLeftOnTheBackStackNoLongerObservesItsViewModel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainViewModel mainViewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        mainViewModel.navigate(R.id.More, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The primary navigation fragment of the host's child manager is the screen now shown,
        // More.
        Fragment more = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        // More shares the activity's view model, which outlives its views.
        MoreMenuViewModel moreViewModel = new ViewModelProvider(activity).get(MoreMenuViewModel.class);
        // While More is shown, its view's bindings observe menuItems.
        assertTrue(moreViewModel.menuItems.hasObservers());

        mainViewModel.navigate(R.id.News, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // More stays on the back stack without its view, and so without the view's bindings.
        assertNull(more.getView());
        assertFalse(moreViewModel.menuItems.hasObservers());
    }

    @Test
    public void navigatingViaTheBottomBarReplacesTheCurrentScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);

        new ViewModelProvider(activity).get(MainViewModel.class).navigate(R.id.More, true);
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.More, navController.getCurrentDestination().getId());
        // The true flag pops Dashboard off, so looking up its back stack entry throws.
        assertThrows(IllegalArgumentException.class, () -> navController.getBackStackEntry(R.id.Dashboard));
    }
}
