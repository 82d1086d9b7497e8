/*
 * Drives the staff-member overview screen. The selected tab index picks a repository request:
 * absent staff for the ABSENT tab, all staff otherwise. Each result is written into the
 * staffMembers mediator. A search swaps the memberFilter predicate, and views built from
 * staffMembers and the filter produce the grouped-by-initial map, the placeholder text, the empty
 * state and the no-results flag. In the constructor, the tab index becomes a source of
 * staffMembers and a forever observer is attached, so the first load and every tab change run
 * through onTabSelected. That observer is removed in onCleared.
 */
package com.velsazo.mijnstucommapp.controller.screens.lecturer_info.overview;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.base.BaseViewModel;
import app.base.StaffMemberCallbacks;
import app.repository.StaffMemberRepository;

import com.velsazo.mijnstucommapp.config.ConfigProviderLecturerInfo;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;
import com.velsazo.rocwestbrabant.R;

import app.livedata.LiveDataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import staff.StaffMemberDisplay;

import app.resource.ErrorType;
import app.resource.Resource;

public class LecturerOverviewViewModel extends BaseViewModel implements StaffMemberCallbacks, StaffMemberDisplay {
    /**
     * The full, unfiltered list for the current tab. It is also the mediator that carries the tab
     * index and each fetch source, so those sources deliver only while it has an observer.
     */
    private final MediatorLiveData<List<StaffMember>> staffMembers = new MediatorLiveData<>();
    /**
     * The filter read by the grouped, placeholder and no-results views. It starts as acceptAll and
     * is replaced on every search call.
     */
    private final MutableLiveData<Predicate<StaffMember>> memberFilter = new MediatorLiveData<>();
    public final MutableLiveData<Integer> selectedTabIndex = new MutableLiveData<>();
    /**
     * Raw search text, read by isSearchActive and shouldShowTabs. The filtering itself goes
     * through memberFilter.
     */
    public final MutableLiveData<String> searchQuery = new MutableLiveData<>();

    /**
     * Internal observer for staff members, updates hasData for each change of the list
     */
    private final Observer<List<StaffMember>> staffMembersObserver = this::onStaffMembersChanged;

    private final StaffMemberRepository repository = new StaffMemberRepository();
    /**
     * The latest fetch's source, detached when the next fetch starts.
     */
    private LiveData<Resource<List<StaffMember>>> lecturersSource;

    private final ConfigProviderLecturerInfo configProvider = new ConfigProviderLecturerInfo();
    /**
     * Built once at construction from the config's active tabs. It must stay declared after
     * configProvider, because field initializers run top to bottom and loadActiveTabIds reads
     * configProvider.
     */
    private final List<Integer> activeTabIds = loadActiveTabIds();

    public LecturerOverviewViewModel() {
        // Tab 0 and accept-all are set before any source is attached, so the first load and the
        // first grouping have values to read.
        selectedTabIndex.setValue(0);
        memberFilter.setValue(LecturerOverviewViewModel::acceptAll);

        if (selectedTabIndex.getValue() != null) {
            // Adding the tab index as a source makes every later setSelectedTab reload through
            // onTabSelected. The observeForever call below activates the mediator, which delivers
            // the current index 0 and starts the first fetch.
            staffMembers.addSource(selectedTabIndex, this::onTabSelected);
        }
        else{
            isLoading.setValue(false);
            errorMessage.setValue(R.string.staff_member_error_placeholder_message);
        }

        // Keep hasData in sync with the staff member list
        staffMembers.observeForever(staffMembersObserver);
    }

    @Override
    public boolean isStickyHeader() {
        return true;
    }

    /**
     * Fetch staff members for the given tab: the absent staff members for the ABSENT tab, all others otherwise.
     *
     * @param tabIndex tab the user has selected
     * @param refresh  whether to refresh
     * @return the matching staff list source
     */
    private MutableLiveData<Resource<List<StaffMember>>> fetchTab(int tabIndex, boolean refresh) {
        // The index is mapped to a tab through the config. Only the ABSENT tab uses the
        // absent-staff request; every other tab shares the general one, and refresh is passed on
        // unchanged.
        if (configProvider.getSelectedLecturerTab(tabIndex) == LecturerInfoTab.ABSENT) {
            return repository.getAbsentStaffMembers(refresh);
        }
        return repository.getStaffMembers(refresh);
    }

    /**
     * Staff members sections are based on the upper-case first letter of a lecturer's last name,
     * '-' if the last name is missing or empty
     */
    private Character lastNameInitial(StaffMember staffMember) {
        // Examples: "de Vries" gives 'D'; an empty name, a null name or a null member gives '-'.
        if (staffMember == null || staffMember.getLastName() == null) {
            return '-';
        }
        return staffMember.getLastName().isEmpty() ? '-' : staffMember.getLastName().toUpperCase().charAt(0);
    }

    private void loadLecturers(int tabIndex, boolean refresh) {
        // Each call replaces the previous source. handleResult detaches it once it reports IDLE.
        if (lecturersSource != null) staffMembers.removeSource(lecturersSource);
        // The source is captured in a local so the callback detaches exactly this source on IDLE,
        // even after lecturersSource has moved on to a newer fetch.
        var source = lecturersSource = fetchTab(tabIndex, refresh);
        staffMembers.addSource(source, resource -> handleResult(source, resource));
    }

    /**
     * Collects the tab id of each active tab in config order. An empty active-tab list yields an
     * empty list.
     */
    private List<Integer> loadActiveTabIds() {
        var tabIds = new ArrayList<Integer>();
        for (var tab : configProvider.getActiveTabs()) {
            tabIds.add(tab.getTabId());
        }
        return tabIds;
    }

    /**
     * Default filter that accepts every staff member.
     */
    private static boolean acceptAll(StaffMember staffMember) {
        return true;
    }

    public boolean isTabsEnabled() {
        return configProvider.areTabsEnabled();
    }

    public LiveData<Boolean> isEmptyState() {
        // Each call builds a new chain on a fresh getGroupedMembers result. The result is true
        // both when there is no list (null map) and when the filter leaves nothing (empty map).
        return Transformations.map(getGroupedMembers(), LecturerOverviewViewModel::isNullOrEmpty);
    }

    public LiveData<Integer> getPlaceholder() {
        // Combined through LiveDataUtils with resolvePlaceholder, which picks the message from the
        // list and the current filter.
        return LiveDataUtils.combine(staffMembers, memberFilter, this::resolvePlaceholder);
    }

    public LiveData<Map<Character, List<StaffMember>>> getGroupedMembers() {
        return LiveDataUtils.combine(staffMembers, memberFilter, this::groupByInitial);
    }

    public String getTitle() {
        return configProvider.getLecturerTitle();
    }

    public LiveData<Boolean> hasMembers() {
        // Reports on the unfiltered list, so it stays true while a search hides every member.
        return Transformations.map(staffMembers, LecturerOverviewViewModel::hasItems);
    }

    public List<Integer> getActiveTabIds() {
        return activeTabIds;
    }

    public LiveData<Boolean> hasNoResults() {
        return LiveDataUtils.combine(staffMembers, memberFilter, this::hasNoSearchResults);
    }

    public LiveData<Boolean> isSearchActive() {
        return Transformations.map(searchQuery, LecturerOverviewViewModel::hasText);
    }

    @Override
    public void onRetry() {
        if (selectedTabIndex.getValue() != null) {
            loadLecturers(selectedTabIndex.getValue(), false);
        }
        else{
            isLoading.setValue(false);
            errorMessage.setValue(R.string.staff_member_error_placeholder_message);
        }
    }

    public void search(CharSequence query) {
        searchQuery.setValue(query + "");
        // The predicate closes over this query, so the grouped view filters by the new text. An
        // empty query matches every name, because contains("") is true.
        memberFilter.setValue(staffMember -> matchesQuery(query, staffMember));
    }

    private static boolean matchesQuery(CharSequence query, StaffMember staffMember) {
        // Case-insensitive substring match on the full name: the query "VRI" matches "Jan de
        // Vries".
        return staffMember.getFullName().toLowerCase().contains(query.toString().toLowerCase());
    }

    public LiveData<Boolean> shouldShowTabsState() {
        return Transformations.map(getGroupedMembers(), this::shouldShowTabs);
    }

    public LiveData<EmptyState> getEmptyState() {
        // Connectivity is one of the combined inputs, but resolveEmptyState decides with
        // isOffline() rather than the Boolean it receives.
        return LiveDataUtils.combine(getGroupedMembers(), connectivity, this::resolveEmptyState);
    }

    @Override
    public void onRefresh() {
        // Shows the refresh indicator and reloads the current tab with refresh set, replacing any
        // fetch still attached.
        isRefreshing.setValue(true);
        if (selectedTabIndex.getValue() != null) {
            loadLecturers(selectedTabIndex.getValue(), true);
        }
        else{
            isLoading.setValue(false);
            errorMessage.setValue(R.string.staff_member_error_placeholder_message);
        }
    }

    @Override
    public void onStaffMemberClicked(StaffMember selectedStaffMember) {
        // Hides the keyboard before leaving, then navigates to the detail screen with the member
        // under the "lecturer" argument key.
        hideKeyboardEvent.call();
        navigate(R.id.action_Staffmembers_to_LecturerDetail, false, "lecturer", selectedStaffMember);
    }

    @Override
    public ConfigProviderLecturerInfo getLecturerInfoConfig() {
        return configProvider;
    }

    private Boolean shouldShowTabs(Map<Character, List<StaffMember>> groupedStaffDetails) {
        // Tabs show when the config enables them, when there are groups, or while a query is
        // typed. A search that empties the map therefore does not hide them.
        return configProvider.areTabsEnabled()
                || (groupedStaffDetails != null && !groupedStaffDetails.isEmpty())
                || (searchQuery.getValue() != null && !searchQuery.getValue().isEmpty());
    }

    private EmptyState resolveEmptyState(Map<Character, List<StaffMember>> groupedStaffDetails, Boolean isConnected) {
        if (isOffline()) {
            // Offline with nothing to show gives NO_INTERNET, and online with nothing gives
            // NO_DATA. Any non-empty map hides the empty state in both cases.
            return groupedStaffDetails == null || groupedStaffDetails.isEmpty() ? EmptyState.NO_INTERNET : EmptyState.DONT_SHOW;
        } else {
            return groupedStaffDetails == null || groupedStaffDetails.isEmpty() ? EmptyState.NO_DATA : EmptyState.DONT_SHOW;
        }
    }

    private static Boolean isNullOrEmpty(Map<Character, List<StaffMember>> staffDetailsByLetter) {
        return staffDetailsByLetter == null || staffDetailsByLetter.isEmpty();
    }

    private Integer resolvePlaceholder(List<StaffMember> staffMembers, Predicate<StaffMember> memberFilter) {
        // Order matters. Offline wins over everything; a non-empty list whose filter matches
        // nobody gives the no-results text; an empty or null list gives the selected tab's own
        // placeholder. Any other case falls through to the generic error text.
        if (isOffline()) {
            return R.string.staffmembers_placeholder_no_internet;
        }
        if (staffMembers != null && !staffMembers.isEmpty()) {
            if (staffMembers.stream().filter(memberFilter).count() == 0) return R.string.staffmembers_search_no_results_found_placeholder;
        } else if (selectedTabIndex.getValue() != null) {
            return configProvider.getSelectedLecturerTab(selectedTabIndex.getValue()).getPlaceholderResId();
        }

        return R.string.staff_member_error_placeholder_message;

    }

    private Boolean hasNoSearchResults(List<StaffMember> staffMembers, Predicate<StaffMember> memberFilter) {
        // An empty or missing list is not a search miss, so this returns false while a tab is
        // selected. Otherwise it is true only when the list exists and no member passes the
        // filter; for example, members Bakker and Smit with the query "x" give true.
        if((staffMembers == null || staffMembers.isEmpty()) && selectedTabIndex.getValue() != null){
            return false;
        }

        if (staffMembers != null) {
            return staffMembers.stream().filter(memberFilter).count() == 0;
        }
        return false;
    }

    private Map<Character, List<StaffMember>> groupByInitial(List<StaffMember> staffMembers, Predicate<StaffMember> memberFilter) {
        // A null or empty list yields null, while a non-empty list whose members all fail the
        // filter yields an empty map. Both read as empty downstream. Example: Bakker, bos and Smit
        // group to B with Bakker and bos, and S with Smit.
        if (staffMembers == null || staffMembers.isEmpty()) return null;

        return staffMembers.stream()
                .filter(memberFilter)
                .collect(
                        Collectors.groupingBy(this::lastNameInitial)
                );
    }

    private void onTabSelected(Integer tab) {
        // Reads the index from selectedTabIndex instead of the argument. Both hold the same value
        // when this runs as that source's observer.
        loadLecturers(selectedTabIndex.getValue(), false);
    }

    /**
     * Applies a fetch result and detaches the source once it is idle.
     */
    private void handleResult(LiveData<Resource<List<StaffMember>>> source, Resource<List<StaffMember>> resource) {
        if (resource == null) {
            return;
        }

        // isLoading follows the status: a LOADING result shows progress and any other status
        // clears it. A success then stores the data, which also updates hasData through the
        // internal observer.
        isLoading.setValue(resource.status == ErrorType.LOADING);

        if (resource.isSuccess()) {
            staffMembers.setValue(resource.getData());
            isLoading.setValue(false);
        }

        // Detaching on IDLE stops this source from reaching handleResult again. loadLecturers also
        // detaches it when the next fetch starts.
        if (resource.status == ErrorType.IDLE) {
            staffMembers.removeSource(source);
        }
    }

    private void onStaffMembersChanged(List<StaffMember> members) {
        // Null and empty both count as no data.
        hasData.setValue(members != null && !members.isEmpty());
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // A forever observer is not tied to a lifecycle and must be removed by hand. Removing it
        // also makes staffMembers inactive, which stops its sources from delivering.
        staffMembers.removeObserver(staffMembersObserver);
    }

    private static Boolean hasItems(List<StaffMember> staffMembers) {
        return staffMembers != null && !staffMembers.isEmpty();
    }

    private static Boolean hasText(String query) {
        return query != null && !query.isEmpty();
    }

    @Override
    public String getDisplayName(StaffMember staffMember) {
        return StaffMemberDisplay.super.getDisplayName(staffMember);
    }

    @Override
    public boolean isAbbreviationShown() {
        // Only this display option comes from the config; the other overrides return the interface
        // defaults.
        return configProvider.shouldShowLecturerAbbreviation();
    }

    @Override
    public boolean isDisplayingTitle() {
        return StaffMemberDisplay.super.isDisplayingTitle();
    }

    @Override
    public boolean isSelectable() {
        return StaffMemberDisplay.super.isSelectable();
    }

    @Override
    public boolean isCompact() {
        return StaffMemberDisplay.super.isCompact();
    }

    @Override
    public void setSelectedTab(int tab) {
        hideKeyboardEvent.call();
        // Setting the index reloads through the mediator source added in the constructor, as long
        // as staffMembers still has its observer.
        selectedTabIndex.setValue(tab);
    }

    @Override
    public Drawable getAvatar(StaffMember element) {
        return StaffMemberDisplay.super.getAvatar(element);
    }
}
