package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainActivity;
import com.velsazo.mijnstucommapp.controller.screens.main_activity.MainViewModel;
import com.velsazo.rocwestbrabant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseViewModelNavigationTest {

    @Test
    public void navigateReachesTheActivitysNavController() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.Dashboard, navController.getCurrentDestination().getId());

        new ViewModelProvider(activity).get(MainViewModel.class).navigate(R.id.More, false, "survey_id", "42");
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.More, navController.getCurrentDestination().getId());
        assertEquals("42", navController.getBackStackEntry(R.id.More).getArguments().getString("survey_id"));
    }

    @Test
    public void navigatingViaTheBottomBarReplacesTheCurrentScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);

        new ViewModelProvider(activity).get(MainViewModel.class).navigate(R.id.More, true);
        ShadowLooper.idleMainLooper();

        assertEquals(R.id.More, navController.getCurrentDestination().getId());
        assertThrows(IllegalArgumentException.class, () -> navController.getBackStackEntry(R.id.Dashboard));
    }
}
