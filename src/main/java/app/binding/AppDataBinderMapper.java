/*
 * Turns an inflated layout root into the binding class for that layout, and a root tag back into
 * its layout id, through two long if-chains that list the same layouts in the same order.
 * getDataBinder needs both the layout id and the root view's tag to match before it builds a
 * binding; getLayoutId answers from the tag alone. Both chains must change together when a layout
 * is added, removed or renamed, or the two lookups disagree. convertBrIdToString names the few
 * binding variable ids, and collectDependencies reports no further mappers.
 */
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

    /**
     * Walks the branches top to bottom and returns the first binding whose layout id and expected
     * tag both match. Any other case returns null: an unknown id, a null tag, or a tag for a
     * different layout. For example, a view tagged "layout/splash_activity_0" that is passed with
     * R.layout.main_activity fails the first test and the splash test, and ends with null. A
     * lookup for news_detail_fragment compares layoutId against every earlier branch first.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once and compared with a literal on the left, so a view with no tag just
        // fails every branch instead of throwing.
        Object tag = view.getTag();
        // Only the exact "_0" form of the tag is accepted; a root with any other suffix gets no
        // binding from this mapper.
        if (layoutId == R.layout.main_activity && "layout/main_activity_0".equals(tag)) {
            return new MainActivityBinding(component, view);
        }
        // The binding class name does not follow the layout name here, so the layout id is what
        // decides the match. The same holds for several later branches.
        if (layoutId == R.layout.splash_activity && "layout/splash_activity_0".equals(tag)) {
            return new SplashScreenBindingBase(component, view);
        }
        if (layoutId == R.layout.login_activity && "layout/login_activity_0".equals(tag)) {
            return new ActivityLoginBinding(component, view);
        }
        // DashboardFragmentBinding comes from the dashboard controller package, not app.binding,
        // so a change to its constructor is made there.
        if (layoutId == R.layout.dashboard_fragment && "layout/dashboard_fragment_0".equals(tag)) {
            return new DashboardFragmentBinding(component, view);
        }
        // The more-menu screen and its list item follow, then the settings screen, its sections,
        // rows and theme dropdown item.
        if (layoutId == R.layout.more_menu_fragment && "layout/more_menu_fragment_0".equals(tag)) {
            return new MoreMenuFragmentBinding(component, view);
        }
        if (layoutId == R.layout.menu_more_list_item && "layout/menu_more_list_item_0".equals(tag)) {
            return new MenuMoreListItemBinding(component, view);
        }
        if (layoutId == R.layout.settings_fragment && "layout/settings_fragment_0".equals(tag)) {
            return new SettingsFragmentBinding(component, view);
        }
        if (layoutId == R.layout.settings_section && "layout/settings_section_0".equals(tag)) {
            return new SettingsSectionBinding(component, view);
        }
        if (layoutId == R.layout.settings_section_row && "layout/settings_section_row_0".equals(tag)) {
            return new SettingsSectionRowBinding(component, view);
        }
        // This layout is bound by SettingThemeTypeItemBinding, whose name does not echo the layout
        // name.
        if (layoutId == R.layout.setting_theme_type_dropdown_dialog_list_item && "layout/setting_theme_type_dropdown_dialog_list_item_0".equals(tag)) {
            return new SettingThemeTypeItemBinding(component, view);
        }
        if (layoutId == R.layout.privacy_fragment && "layout/privacy_fragment_0".equals(tag)) {
            return new PrivacyFragmentBinding(component, view);
        }
        // The notification settings layout maps to NotificationSettingsBinding, not to a class
        // named after the fragment.
        if (layoutId == R.layout.notification_settings_fragment && "layout/notification_settings_fragment_0".equals(tag)) {
            return new NotificationSettingsBinding(component, view);
        }
        // Three passcode layouts follow: the settings variant, the plain fragment and the
        // activity. Each has its own binding class, so their tags must not be mixed up.
        if (layoutId == R.layout.passcode_fragment_settings && "layout/passcode_fragment_settings_0".equals(tag)) {
            return new SettingsPassCodeFragmentBinding(component, view);
        }
        if (layoutId == R.layout.passcode_fragment && "layout/passcode_fragment_0".equals(tag)) {
            return new PasscodeFragmentBinding(component, view);
        }
        if (layoutId == R.layout.passcode_activity && "layout/passcode_activity_0".equals(tag)) {
            return new PassCodeActivityBinding(component, view);
        }
        // The condition spans two lines only because of its length. Its binding class is the Impl
        // type from the dashboard package, imported at the top.
        if (layoutId == R.layout.dashboard_enrollment_progress_card_item_layout
                && "layout/dashboard_enrollment_progress_card_item_layout_0".equals(tag)) {
            return new EnrollmentProgressCardItemBindingImpl(component, view);
        }
        if (layoutId == R.layout.presence_registration_fragment && "layout/presence_registration_fragment_0".equals(tag)) {
            return new PresenceRegistrationFragmentBinding(component, view);
        }
        // The buddy screens follow. The profile screen uses an Impl class, unlike the start and
        // my-buddy screens.
        if (layoutId == R.layout.buddy_start_fragment && "layout/buddy_start_fragment_0".equals(tag)) {
            return new BuddyStartBinding(component, view);
        }
        if (layoutId == R.layout.buddy_profile_fragment && "layout/buddy_profile_fragment_0".equals(tag)) {
            return new BuddyProfileBindingImpl(component, view);
        }
        if (layoutId == R.layout.my_buddy_fragment && "layout/my_buddy_fragment_0".equals(tag)) {
            return new MyBuddyBinding(component, view);
        }
        // The timetable settings, subscription list item, subscription detail, overview, month
        // view and event item layouts are bound here; timetable_detail_fragment comes much further
        // down.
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
        // The talent screens follow. The overview list item maps to TalentMatchItemBinding, a name
        // unlike the layout's.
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
        // The wizard activity is followed by one layout per wizard step and the interest list
        // item. Each step has its own binding class.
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
        // The study progress layouts follow. The detail dropdown item maps to
        // StudyProgramItemBinding, and the course and test item layouts come right after.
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
        // The results and room availability screens follow, then the shared generic detail item.
        if (layoutId == R.layout.results_overview_fragment && "layout/results_overview_fragment_0".equals(tag)) {
            return new ResultsOverviewBinding(component, view);
        }
        if (layoutId == R.layout.room_availability_overview_fragment && "layout/room_availability_overview_fragment_0".equals(tag)) {
            return new RoomAvailabilityOverviewFragmentBinding(component, view);
        }
        if (layoutId == R.layout.room_availability_detail_fragment && "layout/room_availability_detail_fragment_0".equals(tag)) {
            return new RoomAvailabilityDetailFragmentBinding(component, view);
        }
        if (layoutId == R.layout.item_generic_detail && "layout/item_generic_detail_0".equals(tag)) {
            return new ItemGenericDetailBinding(component, view);
        }
        // The scanner activity layout maps to QRCodeScannerBinding, and check-in follows.
        if (layoutId == R.layout.qr_code_scanner_activity && "layout/qr_code_scanner_activity_0".equals(tag)) {
            return new QRCodeScannerBinding(component, view);
        }
        if (layoutId == R.layout.check_in_fragment && "layout/check_in_fragment_0".equals(tag)) {
            return new CheckInBinding(component, view);
        }
        if (layoutId == R.layout.timetable_detail_fragment && "layout/timetable_detail_fragment_0".equals(tag)) {
            return new TimetableDetailBinding(component, view);
        }
        if (layoutId == R.layout.lecturer_overview_fragment && "layout/lecturer_overview_fragment_0".equals(tag)) {
            return new LecturerOverviewFragmentBinding(component, view);
        }
        // attendance_fragment is bound by AttendanceBinding, the class defined alongside this
        // mapper.
        if (layoutId == R.layout.attendance_fragment && "layout/attendance_fragment_0".equals(tag)) {
            return new AttendanceBinding(component, view);
        }
        // The notification center fragment and its card layout have separate binding classes.
        if (layoutId == R.layout.notification_center_fragment && "layout/notification_center_fragment_0".equals(tag)) {
            return new NotificationCenterBinding(component, view);
        }
        if (layoutId == R.layout.notification_center_card && "layout/notification_center_card_0".equals(tag)) {
            return new NotificationCenterCardBinding(component, view);
        }
        // Four student card layouts follow: overview, properties card, page and dropdown item.
        if (layoutId == R.layout.student_card_overview_fragment && "layout/student_card_overview_fragment_0".equals(tag)) {
            return new StudentCardOverviewBinding(component, view);
        }
        if (layoutId == R.layout.student_card_properties_card && "layout/student_card_properties_card_0".equals(tag)) {
            return new StudentCardPropertiesBinding(component, view);
        }
        if (layoutId == R.layout.student_card_page_fragment && "layout/student_card_page_fragment_0".equals(tag)) {
            return new StudentCardPageBinding(component, view);
        }
        if (layoutId == R.layout.student_card_dropdown_dialog_list_item && "layout/student_card_dropdown_dialog_list_item_0".equals(tag)) {
            return new StudentCardDropdownItemBinding(component, view);
        }
        // The survey activity, survey overview and its list item follow. The list item layout name
        // starts with "fragment_", unlike the others, and maps to SurveyOverviewItemBinding.
        if (layoutId == R.layout.survey_activity && "layout/survey_activity_0".equals(tag)) {
            return new SurveyActivityBinding(component, view);
        }
        if (layoutId == R.layout.survey_overview_fragment && "layout/survey_overview_fragment_0".equals(tag)) {
            return new SurveyOverviewFragmentBinding(component, view);
        }
        if (layoutId == R.layout.fragment_survey_overview_list_item && "layout/fragment_survey_overview_list_item_0".equals(tag)) {
            return new SurveyOverviewItemBinding(component, view);
        }
        // The news overview and detail screens are the last two layouts known to this mapper.
        if (layoutId == R.layout.news_overview_fragment && "layout/news_overview_fragment_0".equals(tag)) {
            return new NewsOverviewBinding(component, view);
        }
        if (layoutId == R.layout.news_detail_fragment && "layout/news_detail_fragment_0".equals(tag)) {
            return new NewsDetailBinding(component, view);
        }
        // The layout is unknown here, or the tag did not match. A caller has no other mapper to
        // fall back on, because collectDependencies returns an empty list.
        return null;
    }

    /**
     * This is the overload for several root views. It always returns null, so none of these
     * layouts is bound from an array of roots.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * This is the reverse lookup, from a root tag to its layout id, and the tag alone decides it.
     * For example, "layout/news_detail_fragment_0" gives R.layout.news_detail_fragment. A null tag
     * or an unknown tag falls through to 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // The branches keep the same order as in getDataBinder, so a layout can be found in both
        // chains at the same position.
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
        if ("layout/settings_fragment_0".equals(tag)) {
            return R.layout.settings_fragment;
        }
        if ("layout/settings_section_0".equals(tag)) {
            return R.layout.settings_section;
        }
        if ("layout/settings_section_row_0".equals(tag)) {
            return R.layout.settings_section_row;
        }
        if ("layout/setting_theme_type_dropdown_dialog_list_item_0".equals(tag)) {
            return R.layout.setting_theme_type_dropdown_dialog_list_item;
        }
        if ("layout/privacy_fragment_0".equals(tag)) {
            return R.layout.privacy_fragment;
        }
        if ("layout/notification_settings_fragment_0".equals(tag)) {
            return R.layout.notification_settings_fragment;
        }
        if ("layout/passcode_fragment_settings_0".equals(tag)) {
            return R.layout.passcode_fragment_settings;
        }
        if ("layout/passcode_fragment_0".equals(tag)) {
            return R.layout.passcode_fragment;
        }
        if ("layout/passcode_activity_0".equals(tag)) {
            return R.layout.passcode_activity;
        }
        // This tag's layout is bound by the Impl class in the dashboard package, even though the
        // tag itself looks like the others.
        if ("layout/dashboard_enrollment_progress_card_item_layout_0".equals(tag)) {
            return R.layout.dashboard_enrollment_progress_card_item_layout;
        }
        if ("layout/presence_registration_fragment_0".equals(tag)) {
            return R.layout.presence_registration_fragment;
        }
        if ("layout/buddy_start_fragment_0".equals(tag)) {
            return R.layout.buddy_start_fragment;
        }
        if ("layout/buddy_profile_fragment_0".equals(tag)) {
            return R.layout.buddy_profile_fragment;
        }
        if ("layout/my_buddy_fragment_0".equals(tag)) {
            return R.layout.my_buddy_fragment;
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
        // The wizard activity tag is followed by one tag per wizard step; each step resolves to
        // its own layout id.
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
        if ("layout/results_overview_fragment_0".equals(tag)) {
            return R.layout.results_overview_fragment;
        }
        if ("layout/room_availability_overview_fragment_0".equals(tag)) {
            return R.layout.room_availability_overview_fragment;
        }
        if ("layout/room_availability_detail_fragment_0".equals(tag)) {
            return R.layout.room_availability_detail_fragment;
        }
        if ("layout/item_generic_detail_0".equals(tag)) {
            return R.layout.item_generic_detail;
        }
        if ("layout/qr_code_scanner_activity_0".equals(tag)) {
            return R.layout.qr_code_scanner_activity;
        }
        if ("layout/check_in_fragment_0".equals(tag)) {
            return R.layout.check_in_fragment;
        }
        if ("layout/timetable_detail_fragment_0".equals(tag)) {
            return R.layout.timetable_detail_fragment;
        }
        if ("layout/lecturer_overview_fragment_0".equals(tag)) {
            return R.layout.lecturer_overview_fragment;
        }
        // This tag resolves to the layout that AttendanceBinding binds.
        if ("layout/attendance_fragment_0".equals(tag)) {
            return R.layout.attendance_fragment;
        }
        if ("layout/notification_center_fragment_0".equals(tag)) {
            return R.layout.notification_center_fragment;
        }
        if ("layout/notification_center_card_0".equals(tag)) {
            return R.layout.notification_center_card;
        }
        if ("layout/student_card_overview_fragment_0".equals(tag)) {
            return R.layout.student_card_overview_fragment;
        }
        if ("layout/student_card_properties_card_0".equals(tag)) {
            return R.layout.student_card_properties_card;
        }
        if ("layout/student_card_page_fragment_0".equals(tag)) {
            return R.layout.student_card_page_fragment;
        }
        if ("layout/student_card_dropdown_dialog_list_item_0".equals(tag)) {
            return R.layout.student_card_dropdown_dialog_list_item;
        }
        if ("layout/survey_activity_0".equals(tag)) {
            return R.layout.survey_activity;
        }
        if ("layout/survey_overview_fragment_0".equals(tag)) {
            return R.layout.survey_overview_fragment;
        }
        if ("layout/fragment_survey_overview_list_item_0".equals(tag)) {
            return R.layout.fragment_survey_overview_list_item;
        }
        if ("layout/news_overview_fragment_0".equals(tag)) {
            return R.layout.news_overview_fragment;
        }
        if ("layout/news_detail_fragment_0".equals(tag)) {
            return R.layout.news_detail_fragment;
        }
        // 0 means "no layout"; Android resource ids are never 0.
        return 0;
    }

    /**
     * Gives the name of a binding variable id, for example BR.viewModel gives "viewModel". Any id
     * outside these five cases gives null.
     */
    @Override
    public String convertBrIdToString(int id) {
        // The switch needs the BR fields to be compile-time constants; ids built at run time could
        // not serve as case labels.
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

    /**
     * An empty list means no other mapper is consulted when a lookup here finds nothing.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
