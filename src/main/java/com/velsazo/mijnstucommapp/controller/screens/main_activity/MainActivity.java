package com.velsazo.mijnstucommapp.controller.screens.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.google.android.material.badge.BadgeDrawable;

import com.velsazo.mijnstucommapp.config.ConfigProviderMenuItems;
import com.velsazo.mijnstucommapp.models.config.ConfigModule;
import com.velsazo.mijnstucommapp.models.navigation.NavigationItem;
import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.mijnstucommapp.services.SurveyRemindNotificationService;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.List;

import app.badge.Badge;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.binding.MainActivityBinding;

/**
 * The main screen: the screens of the navigation graph above a bottom navigation bar whose items
 * come from the config. Reselecting an item refreshes the screens that are showing.
 */
public class MainActivity extends BaseActivity<MainActivityBinding, MainViewModel> {

    private static final int SURVEY_REMINDER_JOB_ID = 1;

    /**
     * A screen the main activity can ask to refresh.
     */
    public interface MainActivityHost {
        void onRefresh();
    }

    private final List<MainActivityHost> attachedFragments = new ArrayList<>();
    private final ConfigProviderMenuItems menuConfig = new ConfigProviderMenuItems();
    private int bottomNavIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, not in the layout: a deep link (e.g. a reminder into More) opens screens that
        // navigate on at once, which needs navController, known only once the layout is set.
        navController.setGraph(R.navigation.main_navigation_graph);
        fillBottomNavigation();
        binding.bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomItemSelected);
        binding.bottomNavigation.setOnNavigationItemReselectedListener(item -> refreshAttachedFragments());
        viewModel.getExitAppEvent().observe(this, exit -> finish());
        viewModel.getSurveyEvents().observe(this, this::remindOfSurvey);
        viewModel.getBadgeManager().getBadges().observe(this, this::showBadges);
        viewModel.loadInitialData();
    }

    /**
     * A survey put off with "later" comes back as a reminder notification.
     */
    private void remindOfSurvey(Survey survey) {
        Intent intent = new Intent();
        intent.putExtra("survey_id", survey.getId());
        JobIntentService.enqueueWork(this, SurveyRemindNotificationService.class, SURVEY_REMINDER_JOB_ID, intent);
    }

    /**
     * Back pops the screens above the first one; there, a second press within 2 seconds leaves.
     */
    @Override
    public void onBackPressed() {
        if (navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            navController.popBackStack();
        } else {
            viewModel.onBackPressed();
        }
    }

    private void fillBottomNavigation() {
        final Menu menu = binding.bottomNavigation.getMenu();
        final List<NavigationItem> items = menuConfig.getBottomNavigationItems();
        for (int i = 0; i < items.size(); i++) {
            // The web mail item (-1) has no destination: the menu knows it by its title.
            final int navId = items.get(i).getNavId();
            menu.add(Menu.NONE, navId == -1 ? Menu.NONE : navId, i, navId == -1 ? getString(R.string.menu_web_mail) : getTitle(items.get(i)))
                    .setIcon(items.get(i).getIconRes());
        }
    }

    /**
     * A bottom item whose module has a badge shows its count while that is above 0.
     */
    private void showBadges(List<Badge> badges) {
        for (NavigationItem item : menuConfig.getBottomNavigationItems()) {
            for (Badge badge : badges) {
                if (badge.getModuleKey().equals(item.getModuleKey())) {
                    final int count = badge.getCount() == null ? 0 : badge.getCount();
                    final BadgeDrawable drawable = binding.bottomNavigation.getOrCreateBadge(item.getNavId());
                    drawable.setNumber(count);
                    drawable.setVisible(count > 0);
                }
            }
        }
    }

    private String getTitle(NavigationItem item) {
        for (ConfigModule module : menuConfig.getVisibleMenuModulesFromConfig()) {
            if (module.name().equals(item.getModuleKey())) {
                return menuConfig.getTitleFromModule(module);
            }
        }
        return item.getNavId() == R.id.More ? getString(R.string.menu_more) : item.getModuleKey();
    }

    private boolean onBottomItemSelected(MenuItem item) {
        bottomNavIndex = item.getOrder();
        viewModel.onMenuItemSelected(item, true);
        return true;
    }

    private void refreshAttachedFragments() {
        for (MainActivityHost fragment : new ArrayList<>(attachedFragments)) {
            fragment.onRefresh();
        }
    }

    /**
     * The position of the selected item in the config's bottom navigation items.
     */
    public int getBottomNavIndex() {
        return bottomNavIndex;
    }

    /**
     * Whether the bottom bar holds the More menu.
     */
    public boolean isMoreAvailable() {
        return binding.bottomNavigation.getMenu().findItem(R.id.More) != null;
    }

    public void setBottomBarVisible(Boolean visible) {
        binding.bottomNavigation.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
    }

    @Nullable
    public MenuItem getHomeMenuItem() {
        final Menu menu = binding.bottomNavigation.getMenu();
        return menu.size() > 0 ? menu.getItem(0) : null;
    }

    @Nullable
    public MenuItem getDashboardMenuItem() {
        return binding.bottomNavigation.getMenu().findItem(R.id.Dashboard);
    }

    public void selectBottomItem(int destinationId) {
        final Menu menu = binding.bottomNavigation.getMenu();
        final MenuItem item = menu.findItem(destinationId) != null ? menu.findItem(destinationId) : menu.findItem(R.id.More);
        if (item != null) {
            item.setChecked(true);
        }
    }

    public void clearBottomSelection() {
        final Menu menu = binding.bottomNavigation.getMenu();
        // A checkable group always holds one checked item, so exclusivity is lifted while unchecking.
        menu.setGroupCheckable(Menu.NONE, true, false);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
        menu.setGroupCheckable(Menu.NONE, true, true);
    }

    public void attachFragment(BaseFragment<?, ?> fragment) {
        attachedFragments.add(fragment);
    }

    public void detachFragment(BaseFragment<?, ?> fragment) {
        attachedFragments.remove(fragment);
    }
}
