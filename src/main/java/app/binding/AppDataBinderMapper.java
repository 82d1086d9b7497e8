package app.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.mijnstucommapp.controller.screens.dashboard.DashboardFragmentBinding;
import com.velsazo.mijnstucommapp.controller.screens.dashboard.EnrollmentProgressCardItemBindingImpl;
import com.velsazo.rocwestbrabant.R;

import java.util.Collections;
import java.util.List;

/**
 * Maps each layout that has a binding class to that class, by layout id and the root view's tag
 * {@code layout/<name>_0}.
 */
public class AppDataBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.main_activity && "layout/main_activity_0".equals(tag)) {
            return new MainActivityBinding(component, view);
        }
        if (layoutId == R.layout.splash_activity && "layout/splash_activity_0".equals(tag)) {
            return new SplashScreenBindingBase(component, view);
        }
        if (layoutId == R.layout.login_activity && "layout/login_activity_0".equals(tag)) {
            return new ActivityLoginBinding(component, view);
        }
        if (layoutId == R.layout.dashboard_fragment && "layout/dashboard_fragment_0".equals(tag)) {
            return new DashboardFragmentBinding(component, view);
        }
        if (layoutId == R.layout.more_menu_fragment && "layout/more_menu_fragment_0".equals(tag)) {
            return new MoreMenuFragmentBinding(component, view);
        }
        if (layoutId == R.layout.menu_more_list_item && "layout/menu_more_list_item_0".equals(tag)) {
            return new MenuMoreListItemBinding(component, view);
        }
        if (layoutId == R.layout.dashboard_enrollment_progress_card_item_layout
                && "layout/dashboard_enrollment_progress_card_item_layout_0".equals(tag)) {
            return new EnrollmentProgressCardItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.buddy_start_fragment && "layout/buddy_start_fragment_0".equals(tag)) {
            return new BuddyStartBinding(component, view);
        }
        if (layoutId == R.layout.buddy_profile_fragment && "layout/buddy_profile_fragment_0".equals(tag)) {
            return new BuddyProfileBindingImpl(component, view);
        }
        if (layoutId == R.layout.timetable_settings_fragment && "layout/timetable_settings_fragment_0".equals(tag)) {
            return new TimetableSettingsBinding(component, view);
        }
        if (layoutId == R.layout.timetable_subscription_item && "layout/timetable_subscription_item_0".equals(tag)) {
            return new SubscriptionItemBinding(component, view);
        }
        if (layoutId == R.layout.timetable_subscription_detail_fragment && "layout/timetable_subscription_detail_fragment_0".equals(tag)) {
            return new TimetableSubscriptionDetailBinding(component, view);
        }
        if (layoutId == R.layout.timetable_overview_fragment && "layout/timetable_overview_fragment_0".equals(tag)) {
            return new TimetableOverviewFragmentBinding(component, view);
        }
        if (layoutId == R.layout.timetable_month_view && "layout/timetable_month_view_0".equals(tag)) {
            return new TimetableMonthViewBinding(component, view);
        }
        if (layoutId == R.layout.timetable_event_item && "layout/timetable_event_item_0".equals(tag)) {
            return new TimetableEventItemBinding(component, view);
        }
        if (layoutId == R.layout.talent_overview_fragment && "layout/talent_overview_fragment_0".equals(tag)) {
            return new TalentOverviewBinding(component, view);
        }
        if (layoutId == R.layout.talent_overview_list_item && "layout/talent_overview_list_item_0".equals(tag)) {
            return new TalentMatchItemBinding(component, view);
        }
        if (layoutId == R.layout.talent_start_fragment && "layout/talent_start_fragment_0".equals(tag)) {
            return new TalentStartBinding(component, view);
        }
        if (layoutId == R.layout.talent_detail_fragment && "layout/talent_detail_fragment_0".equals(tag)) {
            return new TalentDetailBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_activity && "layout/talent_wizard_activity_0".equals(tag)) {
            return new TalentWizardBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_fragment_single_choice && "layout/talent_wizard_step_fragment_single_choice_0".equals(tag)) {
            return new TalentWizardStepSingleChoiceBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_fragment_multiple_choice && "layout/talent_wizard_step_fragment_multiple_choice_0".equals(tag)) {
            return new TalentWizardStepMultipleChoiceBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_fragment_location && "layout/talent_wizard_step_fragment_location_0".equals(tag)) {
            return new TalentWizardStepLocationBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_fragment_preferences && "layout/talent_wizard_step_fragment_preferences_0".equals(tag)) {
            return new TalentWizardStepPreferencesBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_fragment_interests && "layout/talent_wizard_step_fragment_interests_0".equals(tag)) {
            return new TalentWizardStepInterestsBinding(component, view);
        }
        if (layoutId == R.layout.talent_wizard_step_list_item_interest && "layout/talent_wizard_step_list_item_interest_0".equals(tag)) {
            return new TalentWizardStepInterestItemBinding(component, view);
        }
        if (layoutId == R.layout.study_progress_overview_fragment && "layout/study_progress_overview_fragment_0".equals(tag)) {
            return new StudyProgressOverviewBinding(component, view);
        }
        if (layoutId == R.layout.studyprogress_dropdown_dialog_list_item && "layout/studyprogress_dropdown_dialog_list_item_0".equals(tag)) {
            return new StudyProgressDropdownItemBinding(component, view);
        }
        if (layoutId == R.layout.study_progress_detail_fragment && "layout/study_progress_detail_fragment_0".equals(tag)) {
            return new StudyProgressDetailBinding(component, view);
        }
        if (layoutId == R.layout.studyprogress_detail_dropdown_dialog_list_item && "layout/studyprogress_detail_dropdown_dialog_list_item_0".equals(tag)) {
            return new StudyProgramItemBinding(component, view);
        }
        if (layoutId == R.layout.course_item && "layout/course_item_0".equals(tag)) {
            return new CourseItemBinding(component, view);
        }
        if (layoutId == R.layout.course_tests && "layout/course_tests_0".equals(tag)) {
            return new CourseTestsBinding(component, view);
        }
        if (layoutId == R.layout.test_item && "layout/test_item_0".equals(tag)) {
            return new TestItemBinding(component, view);
        }
        if (layoutId == R.layout.news_overview_fragment && "layout/news_overview_fragment_0".equals(tag)) {
            return new NewsOverviewBinding(component, view);
        }
        if (layoutId == R.layout.news_detail_fragment && "layout/news_detail_fragment_0".equals(tag)) {
            return new NewsDetailBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/main_activity_0".equals(tag)) {
            return R.layout.main_activity;
        }
        if ("layout/splash_activity_0".equals(tag)) {
            return R.layout.splash_activity;
        }
        if ("layout/login_activity_0".equals(tag)) {
            return R.layout.login_activity;
        }
        if ("layout/dashboard_fragment_0".equals(tag)) {
            return R.layout.dashboard_fragment;
        }
        if ("layout/more_menu_fragment_0".equals(tag)) {
            return R.layout.more_menu_fragment;
        }
        if ("layout/menu_more_list_item_0".equals(tag)) {
            return R.layout.menu_more_list_item;
        }
        if ("layout/dashboard_enrollment_progress_card_item_layout_0".equals(tag)) {
            return R.layout.dashboard_enrollment_progress_card_item_layout;
        }
        if ("layout/buddy_start_fragment_0".equals(tag)) {
            return R.layout.buddy_start_fragment;
        }
        if ("layout/buddy_profile_fragment_0".equals(tag)) {
            return R.layout.buddy_profile_fragment;
        }
        if ("layout/timetable_settings_fragment_0".equals(tag)) {
            return R.layout.timetable_settings_fragment;
        }
        if ("layout/timetable_subscription_item_0".equals(tag)) {
            return R.layout.timetable_subscription_item;
        }
        if ("layout/timetable_subscription_detail_fragment_0".equals(tag)) {
            return R.layout.timetable_subscription_detail_fragment;
        }
        if ("layout/timetable_overview_fragment_0".equals(tag)) {
            return R.layout.timetable_overview_fragment;
        }
        if ("layout/timetable_month_view_0".equals(tag)) {
            return R.layout.timetable_month_view;
        }
        if ("layout/timetable_event_item_0".equals(tag)) {
            return R.layout.timetable_event_item;
        }
        if ("layout/talent_overview_fragment_0".equals(tag)) {
            return R.layout.talent_overview_fragment;
        }
        if ("layout/talent_overview_list_item_0".equals(tag)) {
            return R.layout.talent_overview_list_item;
        }
        if ("layout/talent_start_fragment_0".equals(tag)) {
            return R.layout.talent_start_fragment;
        }
        if ("layout/talent_detail_fragment_0".equals(tag)) {
            return R.layout.talent_detail_fragment;
        }
        if ("layout/talent_wizard_activity_0".equals(tag)) {
            return R.layout.talent_wizard_activity;
        }
        if ("layout/talent_wizard_step_fragment_single_choice_0".equals(tag)) {
            return R.layout.talent_wizard_step_fragment_single_choice;
        }
        if ("layout/talent_wizard_step_fragment_multiple_choice_0".equals(tag)) {
            return R.layout.talent_wizard_step_fragment_multiple_choice;
        }
        if ("layout/talent_wizard_step_fragment_location_0".equals(tag)) {
            return R.layout.talent_wizard_step_fragment_location;
        }
        if ("layout/talent_wizard_step_fragment_preferences_0".equals(tag)) {
            return R.layout.talent_wizard_step_fragment_preferences;
        }
        if ("layout/talent_wizard_step_fragment_interests_0".equals(tag)) {
            return R.layout.talent_wizard_step_fragment_interests;
        }
        if ("layout/talent_wizard_step_list_item_interest_0".equals(tag)) {
            return R.layout.talent_wizard_step_list_item_interest;
        }
        if ("layout/study_progress_overview_fragment_0".equals(tag)) {
            return R.layout.study_progress_overview_fragment;
        }
        if ("layout/studyprogress_dropdown_dialog_list_item_0".equals(tag)) {
            return R.layout.studyprogress_dropdown_dialog_list_item;
        }
        if ("layout/study_progress_detail_fragment_0".equals(tag)) {
            return R.layout.study_progress_detail_fragment;
        }
        if ("layout/studyprogress_detail_dropdown_dialog_list_item_0".equals(tag)) {
            return R.layout.studyprogress_detail_dropdown_dialog_list_item;
        }
        if ("layout/course_item_0".equals(tag)) {
            return R.layout.course_item;
        }
        if ("layout/course_tests_0".equals(tag)) {
            return R.layout.course_tests;
        }
        if ("layout/test_item_0".equals(tag)) {
            return R.layout.test_item;
        }
        if ("layout/news_overview_fragment_0".equals(tag)) {
            return R.layout.news_overview_fragment;
        }
        if ("layout/news_detail_fragment_0".equals(tag)) {
            return R.layout.news_detail_fragment;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        switch (id) {
            case BR._all:
                return "_all";
            case BR.item:
                return "item";
            case BR.openWebsite:
                return "openWebsite";
            case BR.isSelected:
                return "isSelected";
            case BR.viewModel:
                return "viewModel";
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
