/*
 * Backs the timetable settings list and its subscription detail screen. The subscription list
 * comes from the repository into `subscriptions`; opening one puts it in `selectedSubscription`
 * and then loads its options, which become its child subscriptions. Toggling a child sends an
 * enable request, rewrites that child in the parent's list on success, and invalidates the cached
 * subscription and timetable API data. Removal goes through a connectivity check, a confirmation
 * dialog, the repository delete, cache invalidation and a list reload. The calendar display type
 * and the hide-free-days flag are kept in LiveData and written back to the repository on every
 * change.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.api.ApiService;

import app.repository.TimetableSettingsRepository;

import app.base.BaseViewModel;

import app.util.ResourcesUtil;

import app.network.NetworkResponse;

import app.livedata.LiveDataCombiner;

import app.dialog.ModalDialogBuilder;

import app.resource.ErrorType;

import app.resource.Resource;

import app.client.ClientApplicationHolder;

import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable;
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.mijnstucommapp.models.timetable.TimetableOption;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.List;

public class TimetableSettingsViewModel extends BaseViewModel {
    /**
     * Fed by the repository's subscription source; its value also drives `hasData` through
     * `subscriptionsObserver`.
     */
    public final MediatorLiveData<List<Subscription>> subscriptions = new MediatorLiveData<>();
    /**
     * The parent subscription shown on the detail screen, or null while only the list is shown;
     * option loads and enable updates are added here as sources.
     */
    public final MediatorLiveData<Subscription> selectedSubscription = new MediatorLiveData<>();
    public final MutableLiveData<CalendarDisplayType> calendarDisplayType = new MutableLiveData<>();
    /**
     * Holds the inverse of the repository's stored "show free days" value.
     */
    public final MutableLiveData<Boolean> hideScheduleFreeDays = new MutableLiveData<>();
    private final TimetableSettingsRepository timetableRepository;
    private final ConfigProviderTimetable configProvider;
    /**
     * Kept in a field so `onCleared` can remove the same instance that `observeForever`
     * registered.
     */
    private final Observer<List<Subscription>> subscriptionsObserver;

    public TimetableSettingsViewModel() {
        this.timetableRepository = new TimetableSettingsRepository();
        this.configProvider = new ConfigProviderTimetable();
        // True only for a non-null, non-empty list, so an empty result reports no data.
        this.subscriptionsObserver = list -> this.hasData.setValue(list != null && !list.isEmpty());
        this.calendarDisplayType.setValue(this.timetableRepository.getCalendarDisplayType());
        this.hideScheduleFreeDays.setValue(!this.timetableRepository.shouldShowFreeDays());
        loadSubscriptions();
        // A MediatorLiveData only listens to its sources while it has an active observer, so this
        // forever observer keeps the subscription source delivering even before any screen
        // observes the list.
        this.subscriptions.observeForever(this.subscriptionsObserver);
    }

    private void loadSubscription(Subscription item) {
        this.isLoading.setValue(true);
        // Results arrive in `handleSubscriptionOptionsResource`, which replaces the item's
        // children and republishes it as the selection.
        this.selectedSubscription.addSource(this.timetableRepository.getTimetableOptions(item.getId()), resource -> handleSubscriptionOptionsResource(item, resource));
    }

    private void loadSubscriptions() {
        this.isLoading.setValue(true);
        this.subscriptions.addSource(this.timetableRepository.getTimetableSubscriptions(), this::handleSubscriptionsResource);
    }

    private boolean hasSelectedSubscription() {
        // A non-null selection means the detail screen is open; `onRetry` uses this to choose what
        // to reload.
        return this.selectedSubscription.getValue() != null;
    }

    // Accessibility description of a calendar type tab, e.g. "selected, day, button. tab 1 of 2"
    private static String buildCalendarTypeDescription(CalendarDisplayType currentCalendarDisplayType, CalendarDisplayType calendarDisplayType) {
        String selectedPrefix = "";
        if (currentCalendarDisplayType == calendarDisplayType) {
            selectedPrefix = "" + ResourcesUtil.getString(R.string.timetable_tab_selected);
        }
        // The day/week label follows `currentCalendarDisplayType`, the tab this text belongs to,
        // while the live type only decides the "selected" prefix; e.g. tab WEEK while DAY is
        // active gives no prefix, the week label and tab "2".
        String description = selectedPrefix + (currentCalendarDisplayType == CalendarDisplayType.DAY ? ResourcesUtil.getString(R.string.access_content_description_timetable_calendar_type_selection_dialog_button_day) : ResourcesUtil.getString(R.string.access_content_description_timetable_calendar_type_selection_dialog_button_week)) + ", " + ResourcesUtil.getString(R.string.accessibility_button) + "." + ResourcesUtil.getString(R.string.accessibility_tab);
        // DAY is tab 1 and any other type tab 2, out of a fixed total of 2.
        return (description + (currentCalendarDisplayType == CalendarDisplayType.DAY ? "1" : "2")) + ResourcesUtil.getString(R.string.accessibility_of) + "2";
    }

    /**
     * A null connectivity counts as offline. Online or with children present: DONT_SHOW only when
     * there are children and the resource flag is set, else NO_DATA. Offline with no children
     * gives NO_INTERNET; e.g. offline, 3 children, flag false gives NO_DATA.
     */
    private static EmptyState resolveSubscriptionState(Subscription subscription, Boolean isConnected) {
        if ((isConnected != null && isConnected.booleanValue()) || (subscription != null && !subscription.getChildSubscriptions().isEmpty())) {
            if (subscription != null && !subscription.getChildSubscriptions().isEmpty() && ResourcesUtil.getBoolean(R.bool.timetable_subscription_has_options)) {
                return EmptyState.DONT_SHOW;
            }
            return EmptyState.NO_DATA;
        }
        return EmptyState.NO_INTERNET;
    }

    private static boolean isSameOption(TimetableOption option, TimetableOption other) {
        // Matches on id via `equals`, so `other` must have a non-null id.
        return other.getId().equals(option.getId());
    }

    /**
     * Each loaded option becomes a child subscription, enabled when its id matches any of the
     * parent's enabled options; e.g. options A, B, C with B enabled give children A off, B on, C
     * off. Errors only clear the loading flag and show no message.
     */
    private void handleSubscriptionOptionsResource(Subscription parentSubscription, Resource<ArrayList<TimetableOption>> resource) {
        if (resource != null) {
            this.isLoading.setValue(resource.status == ErrorType.LOADING);
            if (resource.hasData()) {
                ArrayList<Subscription> subscriptions = new ArrayList<>();
                for (TimetableOption timetableOption : resource.getData()) {
                    subscriptions.add(new Subscription(timetableOption.getId(), timetableOption.getName(), parentSubscription.getEnabledTimetableOptions().stream().anyMatch(option -> isSameOption(timetableOption, option))));
                }
                parentSubscription.setChildSubscriptions(subscriptions);
                this.selectedSubscription.setValue(parentSubscription);
            }
        }
    }

    private void handleSubscriptionsResource(Resource<ArrayList<Subscription>> resource) {
        if (resource != null) {
            // Any non-LOADING status clears the spinner, including errors.
            this.isLoading.setValue(resource.status == ErrorType.LOADING);
            // Only a resource carrying data replaces the list, so a failed reload keeps the
            // previous list.
            if (resource.hasData()) {
                this.subscriptions.setValue(resource.getData());
            }
        }
    }

    private void handleSubscriptionRemoved(boolean shouldNavigateBack, NetworkResponse<Void> response) {
        // A null response is ignored and leaves `isLoading` as it was.
        if (response != null) {
            this.isLoading.setValue(false);
            if (response.getError() == null) {
                // Refresh cached subscription and timetable data
                ClientApplicationHolder.getInstance().getApiService().getSubscriptions().invalidate();
                ClientApplicationHolder.getInstance().getApiService().getTimetableGroupedByDay(null, null).invalidate();
                loadSubscriptions();
                if (shouldNavigateBack) {
                    onBackPressed();
                }
                // The success text also goes through `errorMessage`, the channel the screen uses
                // for messages.
                this.errorMessage.setValue(R.string.timetable_subscription_remove_success);
                return;
            }
            this.errorMessage.setValue(R.string.timetable_subscription_remove_error);
        }
    }

    private EmptyState resolveSubscriptionsState(List<Subscription> subscriptions, Boolean isConnected) {
        // Connectivity is read through `isOffline()`. An empty or null list gives NO_INTERNET
        // offline and NO_DATA online; any non-empty list hides the empty state whatever the
        // connectivity.
        if (isOffline() && (subscriptions == null || subscriptions.isEmpty())) {
            return EmptyState.NO_INTERNET;
        }
        if (subscriptions == null || subscriptions.isEmpty()) {
            return EmptyState.NO_DATA;
        }
        return EmptyState.DONT_SHOW;
    }

    private Boolean shouldShowHideFreeDaysSwitch(CalendarDisplayType type) {
        // The switch appears only in week view and only when the config enables it.
        return type == CalendarDisplayType.WEEK && this.configProvider.shouldDisplayHideScheduleFreeDaysSwitch();
    }

    private void confirmRemoveSubscription(Subscription subscription, boolean navigateBack) {
        // Runs as the positive action of the confirmation dialog built in
        // `showRemoveConfirmation`.
        removeSubscription(subscription, navigateBack);
    }

    private void onEnabledOptionsUpdated(boolean isEnabled, Subscription subscription, Subscription parentSubscription, Resource<Void> resource) {
        if (resource != null) {
            this.isLoading.setValue(resource.status == ErrorType.LOADING);
            // On success the local copy is updated to match the server; any other error shows the
            // generic error message.
            if (resource.isSuccess()) {
                applyEnabledChange(isEnabled, subscription, parentSubscription);
            } else if (resource.isError()) {
                this.errorMessage.setValue(R.string.error_occurred);
            }
        }
    }

    private void onEnabledUpdatedWithoutOptions(boolean isEnabled, Subscription subscription, Subscription parentSubscription, Resource<Void> resource) {
        if (resource != null) {
            this.isLoading.setValue(resource.status == ErrorType.LOADING);
            if (resource.isSuccess()) {
                applyEnabledChange(isEnabled, subscription, parentSubscription);
            } else if (resource.isError() && resource.getError().getCode() != -200) {
                logger.logError(this.tag + "_updateTimetableOptionWithoutEnabledTimetableOptions(); failed " + resource.getError().getMessage() + ". With code: " + resource.getError().getCode(), new Exception(resource.getError().getDescription()));
            }
        }
    }

    private void removeSubscription(Subscription subscription, boolean navigateBack) {
        this.isLoading.setValue(true);
        // `isLoading` is cleared again in `handleSubscriptionRemoved` once the response arrives.
        this.timetableRepository.deleteSubscription(subscription, response -> handleSubscriptionRemoved(navigateBack, response));
    }

    private void openSubscriptionDetail(Subscription subscription) {
        // The selection is set before navigating so the detail screen gets the parent at once; the
        // options load then replaces its children.
        this.selectedSubscription.setValue(subscription);
        navigate(R.id.action_TimetableSettings_to_TimetableSubscriptionDetail, false);
        loadSubscription(subscription);
    }

    private void applyEnabledChange(boolean isEnabled, Subscription subscription, Subscription parentSubscription) {
        // Mutates the parent's child list first, then republishes the parent so observers of
        // `selectedSubscription` redraw the toggled row.
        updateChildSubscription(isEnabled, subscription, parentSubscription);
        this.selectedSubscription.setValue(parentSubscription);
        // Refresh cached subscription and timetable data
        ApiService apiService = ClientApplicationHolder.getInstance().getApiService();
        apiService.getSubscriptions().invalidate();
        apiService.getTimetableGroupedByDay("", "").invalidate();
    }

    private void showRemoveConfirmation(Subscription subscription, boolean navigateBack) {
        // `navigateBack` true means the request came from the detail screen, which picks that
        // screen's dialog route and pops back after a successful removal.
        if (subscription != null && subscription.getRemovable()) {
            ModalDialogBuilder mdb = new ModalDialogBuilder();
            mdb.setTitle(R.string.dialog_remove_subscription_title);
            mdb.setDescription(String.format(ResourcesUtil.getString(R.string.dialog_remove_subscription_message), subscription.getName()));
            mdb.setPositiveButton(R.string.dialog_yes);
            mdb.setPositiveAction(() -> confirmRemoveSubscription(subscription, navigateBack));
            mdb.setNegativeButton(R.string.dialog_cancel);
            navigate(navigateBack ? R.id.action_TimetableSubscriptionDetail_to_ModalDialog : R.id.action_TimetableSettings_to_ModalDialog, false, "modal_dialog", mdb);
        }
    }

    private void showNoInternetDialog(boolean navigateBack) {
        ModalDialogBuilder modalDialogBuilder = new ModalDialogBuilder();
        modalDialogBuilder.setTitle(R.string.error_no_internet);
        modalDialogBuilder.setDescription(R.string.no_internet_available);
        modalDialogBuilder.setPositiveButton(R.string.dialog_ok);
        // Not cancelable, so the user must press OK to close it.
        modalDialogBuilder.setCancelable(false);
        navigate(navigateBack ? R.id.action_TimetableSubscriptionDetail_to_ModalDialog : R.id.action_TimetableSettings_to_ModalDialog, false, "modal_dialog", modalDialogBuilder);
    }

    // Replaces the child in place so the list keeps its order
    private static void updateChildSubscription(boolean isEnabled, Subscription child, Subscription parentSubscription) {
        ArrayList<Subscription> subscriptions = parentSubscription.getChildSubscriptions();
        // The index is read before removal, because removing shifts later items; e.g. [A, B, C]
        // with B at 1 puts the updated B back at 1. This relies on `Subscription` equality, and a
        // child not found in the list (index -1) is updated but not added.
        int index = subscriptions.indexOf(child);
        subscriptions.remove(child);
        child.setEnabled(isEnabled);
        if (index >= 0) {
            subscriptions.add(index, child);
        }
        parentSubscription.setChildSubscriptions(subscriptions);
    }

    private void updateEnabledWithOptions(boolean isEnabled, Subscription subscription, Subscription parentSubscription) {
        // Both enable paths send their result through `selectedSubscription`, so the outcome is
        // handled while the detail screen observes it.
        this.selectedSubscription.addSource(this.timetableRepository.setSubscriptionOption(subscription, parentSubscription, isEnabled), resource -> onEnabledOptionsUpdated(isEnabled, subscription, parentSubscription, resource));
    }

    private void updateEnabledWithoutOptions(boolean isEnabled, Subscription subscription, Subscription parentSubscription) {
        this.selectedSubscription.addSource(this.timetableRepository.setSubscriptionEnabled(subscription, parentSubscription, isEnabled), resource -> onEnabledUpdatedWithoutOptions(isEnabled, subscription, parentSubscription, resource));
    }

    private void setSubscriptionEnabled(boolean isEnabled, Subscription subscription, Subscription parentSubscription) {
        this.isLoading.setValue(true);
        // A parent with no enabled options goes through the repository's plain enable call;
        // otherwise the option-based call is used.
        if (parentSubscription.getEnabledTimetableOptions().isEmpty()) {
            updateEnabledWithoutOptions(isEnabled, subscription, parentSubscription);
        } else {
            updateEnabledWithOptions(isEnabled, subscription, parentSubscription);
        }
    }

    @Override
    public void onRetry() {
        // With the detail screen open the selected parent's options are reloaded; otherwise the
        // whole list is reloaded.
        if (hasSelectedSubscription() && this.selectedSubscription.getValue() != null) {
            loadSubscription(this.selectedSubscription.getValue());
        } else if (!hasSelectedSubscription()) {
            loadSubscriptions();
        }
    }

    @Override
    public void onRefresh() {
        // Only sets the refresh flag; clearing it is left to the base class or the view.
        this.isRefreshing.setValue(true);
        onRetry();
    }

    public void openTimetableSearch() {
        // The config decides between the subscription wizard and the plain search screen.
        if (this.configProvider.shouldShowTimetableSubscriptionWizard()) {
            navigate(R.id.action_TimetableSettings_to_TimetableSubscriptionWizard);
        } else {
            navigate(R.id.action_TimetableSettings_to_TimetableSubscriptionSearch, false);
        }
    }

    public boolean shouldShowSearchIcon() {
        return this.configProvider.shouldShowSearchTimetableIcon();
    }

    public void reloadSubscriptions() {
        loadSubscriptions();
    }

    public void switchToDayView() {
        // A null type or one already set to DAY is left alone; only WEEK switches, updating both
        // the LiveData and the stored preference.
        if (this.calendarDisplayType.getValue() == null || this.calendarDisplayType.getValue() != CalendarDisplayType.WEEK) {
            return;
        }
        this.calendarDisplayType.setValue(CalendarDisplayType.DAY);
        this.timetableRepository.setCalendarDisplayType(CalendarDisplayType.DAY);
    }

    public void switchToWeekView() {
        // Mirrors `switchToDayView`: only DAY switches to WEEK.
        if (this.calendarDisplayType.getValue() == null || this.calendarDisplayType.getValue() != CalendarDisplayType.DAY) {
            return;
        }
        this.calendarDisplayType.setValue(CalendarDisplayType.WEEK);
        this.timetableRepository.setCalendarDisplayType(CalendarDisplayType.WEEK);
    }

    public void setHideScheduleFreeDays(boolean hide) {
        this.hideScheduleFreeDays.setValue(hide);
        // The stored flag says whether free days are shown, which the timetable reads, so hiding
        // stores its opposite.
        this.timetableRepository.setShowFreeDays(!hide);
    }

    public void onSubscriptionClick(Subscription subscription) {
        // A subscription with enabled options or children opens its detail screen; otherwise a
        // removable one asks for removal, and anything else, including null, does nothing.
        if ((subscription != null && !subscription.getEnabledTimetableOptions().isEmpty()) || (subscription != null && !subscription.getChildSubscriptions().isEmpty())) {
            openSubscriptionDetail(subscription);
        } else if (subscription != null && subscription.getRemovable()) {
            requestRemoveSubscription(subscription, false);
        }
    }

    public boolean onSubscriptionLongClick(Subscription subscription) {
        // Always consumes the long click, even when the request ends in the no-internet dialog or
        // the cannot-remove message.
        requestRemoveSubscription(subscription, false);
        return true;
    }

    public void clearSelectedSubscription() {
        this.selectedSubscription.setValue(null);
    }

    /**
     * Recomputes whenever either the list or the connectivity changes.
     */
    public LiveData<EmptyState> getSubscriptionListState() {
        return LiveDataCombiner.combine(this.subscriptions, this.connectivity, (subscriptions, isConnected) -> resolveSubscriptionsState(subscriptions, isConnected));
    }

    public LiveData<EmptyState> getSubscriptionState() {
        return LiveDataCombiner.combine(this.selectedSubscription, this.connectivity, (subscription, isConnected) -> resolveSubscriptionState(subscription, isConnected));
    }

    public LiveData<Boolean> getSubscriptionRemovable() {
        // Each of these getters builds a new derived LiveData per call, so a screen should observe
        // the returned object once rather than call the getter repeatedly.
        return Transformations.map(this.selectedSubscription, subscription -> subscription != null && subscription.getRemovable());
    }

    public LiveData<Boolean> getHideFreeDaysSwitchVisibility() {
        return Transformations.map(this.calendarDisplayType, type -> shouldShowHideFreeDaysSwitch(type));
    }

    /**
     * Called once per tab, passing the tab's own type; the text updates as the active type
     * changes.
     */
    public LiveData<String> getCalendarTypeDescription(CalendarDisplayType currentCalendarDisplayType) {
        return Transformations.map(this.calendarDisplayType, calendarDisplayType -> buildCalendarTypeDescription(currentCalendarDisplayType, calendarDisplayType));
    }

    public boolean hasExpandableOptions(Subscription subscription) {
        return (subscription != null && !subscription.getEnabledTimetableOptions().isEmpty()) || (subscription != null && !subscription.getChildSubscriptions().isEmpty());
    }

    public boolean hasSubscriptionActions(Subscription subscription) {
        // Adds removability to the `hasExpandableOptions` checks, so a removable subscription with
        // no options still has actions.
        return (subscription != null && !subscription.getEnabledTimetableOptions().isEmpty()) || ((subscription != null && !subscription.getChildSubscriptions().isEmpty()) || (subscription != null && subscription.getRemovable()));
    }

    public void requestRemoveSubscription(Subscription subscription, boolean navigateBack) {
        // Connectivity is checked first, with null counted as offline, so an offline user sees the
        // no-internet dialog even for a subscription that can't be removed.
        if (this.connectivity.getValue() == null || !this.connectivity.getValue().booleanValue()) {
            showNoInternetDialog(navigateBack);
        } else if (subscription == null || !subscription.getRemovable()) {
            this.errorMessage.setValue(R.string.toast_subscription_cannot_remove);
        } else {
            showRemoveConfirmation(subscription, navigateBack);
        }
    }

    public void toggleSubscriptionEnabled(Subscription childSubscription) {
        if (childSubscription != null && this.selectedSubscription.getValue() != null) {
            // Flips the child's current flag within the open parent; nothing happens when no
            // detail screen is open.
            setSubscriptionEnabled(!childSubscription.getEnabled(), childSubscription, this.selectedSubscription.getValue());
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // The forever observer has no lifecycle owner, so it must be removed here or it stays
        // attached to `subscriptions` after the ViewModel is cleared.
        this.subscriptions.removeObserver(this.subscriptionsObserver);
    }
}
