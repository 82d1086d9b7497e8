/*
 * Backs the new timetable screen: it keeps an event pager whose positions map to days or weeks
 * around a fixed today, a month pager driven by basePosition and selectedPosition, and the
 * LiveData the screen binds to. A load goes through loadPage, which attaches a repository source
 * to eventsByPage. The answer becomes a flat event list (with day header rows in week mode) stored
 * under its pager position, and a PageEntry of page and data hash lets identical answers and
 * non-forced reloads be skipped. onDaySelected, setSelectedPage, toggleCalendarType and
 * resetToToday keep selectedDate, pagerPosition and selectedPosition in step, and the observe
 * methods derive titles, colors and empty states from them. refreshOnResume re-subscribes to
 * subscriptions each time it is called, and a changed subscription hash wipes the stored timetable
 * and every cache.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.base.BaseViewModel;
import app.calendar.CalendarDay;
import app.calendar.CalendarWeek;
import app.calendar.PageModel;
import app.graphics.ColorUtil;
import app.livedata.LiveDataUtils;
import app.repository.TimetableRepository;
import app.repository.TimetableSettingsRepository;
import app.resource.ErrorType;
import app.resource.Resource;
import app.timetable.BoundedList;
import app.timetable.PageEntry;
import app.timetable.TimetableEventActions;

import app.util.DarkModeUtils;
import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;
import app.util.ResourcesUtil;

import com.velsazo.mijnstucommapp.config.ConfigProviderColors;
import com.velsazo.mijnstucommapp.config.ConfigProviderDarkMode;
import com.velsazo.mijnstucommapp.config.ConfigProviderTimetable;
import com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager.DayState;
import com.velsazo.mijnstucommapp.models.timetable.CalendarDisplayType;
import com.velsazo.mijnstucommapp.models.timetable.Subscription;
import com.velsazo.mijnstucommapp.models.timetable.TimetableEvent;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

// Pager positions are relative to position 1000, which is the page of today.
public class TimetableOverviewViewModel extends BaseViewModel implements TimetableEventActions {
    /**
     * Same pattern as the day keys that addDailyEvents looks up in the grouped event map, so a
     * page finds its day by formatting its date with it.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static void ignoreSubscriptions(List<Subscription> list) {}
    /**
     * A do-nothing observer; being registered forever keeps the subscriptions mediator active, so
     * the sources added to it are observed even when no screen observes it.
     */
    private static final Observer<List<Subscription>> SUBSCRIPTION_OBSERVER = TimetableOverviewViewModel::ignoreSubscriptions;
    /**
     * Kept in a field so onCleared can remove the exact observer instance that the constructor
     * registered.
     */
    private final Observer<Map<Integer, List<TimetableEvent>>> eventsObserver;
    /**
     * Pager position to the built event list for that page. The same map instance is mutated and
     * then set again, so every setValue re-notifies observers, including publishHasEvents.
     */
    public final MediatorLiveData<Map<Integer, List<TimetableEvent>>> eventsByPage = new MediatorLiveData<>();
    private final MediatorLiveData<List<Subscription>> subscriptions = new MediatorLiveData<>();
    /**
     * Month pager position to its PageModel, filled lazily by getPageModel and changed in place
     * without a new setValue.
     */
    private final MutableLiveData<Map<Integer, PageModel>> pageModels = new MutableLiveData<>();
    /**
     * Captured once at construction; every event pager position is measured from this instant, so
     * it stays fixed for the life of the view model.
     */
    private final DateTime today;
    /**
     * Month pager position that stands for the current month; createPageModel, setPendingDate and
     * resetToToday all measure from it.
     */
    private int basePosition;
    public final MutableLiveData<CalendarDisplayType> calendarType = new MutableLiveData<>();
    /**
     * Position of the month pager, moved by month differences in updateViewPagerPositionIfNeeded
     * and set directly by setPendingDate.
     */
    public final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>();
    public final MutableLiveData<Integer> pagerPosition = new MutableLiveData<>();
    public final MutableLiveData<DateTime> selectedDate = new MutableLiveData<>();
    /**
     * Month shown by the month pager, derived from selectedDate in setPendingDate and used as the
     * frame month when deciding whether that pager must move.
     */
    private final MutableLiveData<DateTime> pendingDate = new MutableLiveData<>();
    public final MutableLiveData<Boolean> goBackVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showFreeDays = new MutableLiveData<>();
    private final TimetableRepository timetableRepository = new TimetableRepository();
    private final TimetableSettingsRepository viewTypeStore = new TimetableSettingsRepository();
    private final ConfigProviderTimetable config = new ConfigProviderTimetable();
    private final ConfigProviderColors colors = new ConfigProviderColors();
    public final BoundedList<Integer> loadedPages = new BoundedList<>(2);
    /**
     * One entry per processed answer, holding its page and the hash of its data.
     */
    private final BoundedList<PageEntry> pageEntries = new BoundedList<>(4);
    /**
     * The latest subscriptions load, removed when the next resume adds its own.
     */
    private LiveData<?> subscriptionsSource;

    public TimetableOverviewViewModel() {
        super();
        // Assigned before observeForever below, since the field must be non-null when it is
        // registered.
        eventsObserver = this::publishHasEvents;
        today = DateTimeUtils.now();
        selectedDate.setValue(today);
        pageModels.setValue(new HashMap<>());
        // The event pager starts on today's page.
        pagerPosition.setValue(1000);
        showFreeDays.setValue(timetableRepository.shouldShowFreeDays());
        calendarType.setValue(timetableRepository.getCalendarDisplayType());
        // Forever observers keep both mediators active from the start, so sources attached later
        // by loadPage and observeSubscriptionsChanged are delivered to; onCleared removes them.
        subscriptions.observeForever(SUBSCRIPTION_OBSERVER);
        eventsByPage.observeForever(eventsObserver);
        // Set after the observer is attached, so publishHasEvents runs once with the empty map and
        // hasData starts out false.
        eventsByPage.setValue(new HashMap<>());
    }
    private void publishHasEvents(Map<Integer, List<TimetableEvent>> map) {
        // hasData only reflects the page the event pager is on: a missing or empty list for
        // pagerPosition gives false even if other pages have events.
        hasData.setValue(map != null && !map.isEmpty() && map.get(pagerPosition.getValue()) != null && !map.get(pagerPosition.getValue()).isEmpty());
    }
    /**
     * A null subscription list counts as empty. A null isLoaded gives false.
     */
    private static Boolean isEmptyAndLoaded(List<Subscription> subscriptions, Boolean isLoaded) {
        return (subscriptions == null || subscriptions.isEmpty()) && Boolean.TRUE.equals(isLoaded);
    }
    private Boolean canShowGoBack(CalendarDisplayType type, DateTime currentDate, Boolean goBackVisible) {
        // True only when the go-back button is enabled in config, not already shown, and the
        // selection is away from today in day mode or away from the current week in week mode; any
        // other display type gives false.
        return config.shouldShowGoBackButton() && !Boolean.TRUE.equals(goBackVisible) && ((!DateTimeUtils.isToday(currentDate) && type == CalendarDisplayType.DAY) || (!DateTimeUtils.isCurrentWeek(currentDate) && type == CalendarDisplayType.WEEK));
    }
    private void addDailyEvents(int position, List<TimetableEvent> events, Map<String, List<TimetableEvent>> eventsMap) {
        // Position 1003 gives today plus three days, and its formatted date is the key read from
        // the grouped map; a day absent from the map adds nothing.
        DateTime date = today.plusDays(position - 1000);
        List<TimetableEvent> dayEvents = eventsMap.get(DATE_FORMAT.print(date));
        if (dayEvents != null) events.addAll(dayEvents);
    }
    private void reloadSelectedPage() {
        if (pagerPosition.getValue() != null) {
            // Every page entry is dropped, not only the current one, so other pages also reload on
            // their next non-forced load.
            pageEntries.clear();
            if (hasPageEntry(pagerPosition.getValue())) removePageEntry(pagerPosition.getValue());
            // Forced, so the repository is asked again even when an entry for this page existed.
            loadPage(pagerPosition.getValue(), true);
        }
    }
    private void cachePageModel(int position) {
        Map<Integer, PageModel> cache = pageModels.getValue();
        // The map passed in by getPageModel is this same pageModels value, so the entry put here
        // is what it reads back.
        if (cache == null) cache = new HashMap<>();
        cache.put(position, createPageModel(position));
    }
    private void addWeekEvents(int position, List<TimetableEvent> events, Map<String, List<TimetableEvent>> rawMap) {
        // Weeks are counted from today, e.g. position 998 is the week two weeks before today's
        // week.
        DateTime date = today.plusWeeks(position - 1000);
        // Monday at the start of day and Sunday at its last millisecond bound the week, since
        // Joda's day-of-week runs Monday to Sunday.
        DateTime monday = date.dayOfWeek().withMinimumValue().withTimeAtStartOfDay();
        DateTime sunday = date.dayOfWeek().withMaximumValue().withTime(23, 59, 59, 999);
        boolean isFirst = true;
        boolean hasPrevHeader = false;
        // Entries are visited in the map's own iteration order; header and event rows follow that
        // order.
        for (Map.Entry<String, List<TimetableEvent>> entry : rawMap.entrySet()) {
            DateTime eventDate = DateTimeUtils.parseDateTime(entry.getKey());
            // Keys outside this week are dropped, and so is a Sunday while no day has been kept
            // yet, so a leading Sunday never opens the list. A key that fails to parse is never
            // skipped.
            if (eventDate != null
                    && ((isFirst && eventDate.getDayOfWeek() == DateTimeConstants.SUNDAY)
                    || eventDate.isBefore(monday)
                    || eventDate.isAfter(sunday))) {
                continue;
            }
            // Each kept day adds a header row before its own events, even when it has none.
            events.add(createDayHeaderEvent(
                    entry.getKey(),
                    entry.getValue().isEmpty(),
                    isFirst,
                    hasPrevHeader
            ));
            events.addAll(entry.getValue());
            isFirst = false;
            // Records whether the day just added had events, which decides the marker on the next
            // day's header.
            hasPrevHeader = !entry.getValue().isEmpty();
        }
    }
    private static boolean isSameWeek(
            DateTime dateA,
            DateTime dateB,
            CalendarDisplayType type
    ) {
        // Only in week mode; compares the day of month and month of each date's Monday.
        return type == CalendarDisplayType.WEEK && dateA != null && dateB != null
                && dateB.withDayOfWeek(1).getDayOfMonth() == dateA.withDayOfWeek(1).getDayOfMonth()
                && dateB.withDayOfWeek(1).getMonthOfYear() == dateA.withDayOfWeek(1).getMonthOfYear();
    }
    private static boolean isSameDay(
            DateTime dateA,
            DateTime dateB,
            CalendarDisplayType type
    ) {
        // Only in day mode; compares day of month and month.
        return type == CalendarDisplayType.DAY && dateB != null && dateA != null
                && dateB.getDayOfMonth() == dateA.getDayOfMonth()
                && dateB.getMonthOfYear() == dateA.getMonthOfYear();
    }
    private void clearEventCache() {
        loadedPages.clear();
        Map<Integer, List<TimetableEvent>> map = eventsByPage.getValue();
        // Cleared in place and set again so observers of eventsByPage see the empty map.
        if (map != null) map.clear();
        eventsByPage.setValue(map);
        pageEntries.clear();
    }
    private static TimetableEvent createDayHeaderEvent(
            String date,
            boolean isEmpty,
            boolean isFirst,
            boolean hasPrevious) {
        // The fourth argument marks an empty day, the fifth marks the row as a header. The last
        // marks the first header of a list, or an empty day that follows a day with events;
        // otherwise it is blank.
        return new TimetableEvent(
                "",
                date,
                date,
                isEmpty ? "TT_EVENT_NO_EVENTS" : "",
                "TT_EVENT_DAY_HEADER",
                isFirst ? "TT_EVENT_NO_EVENTS" :
                        (hasPrevious && isEmpty ? "TT_EVENT_PREVIOUS_ITEM_IS_TIMETABLE_EVENT" : "")
        );
    }
    private boolean isTodayWeek(DateTime date) {
        // Compares the week number only.
        return date.getWeekOfWeekyear() == today.getWeekOfWeekyear();
    }
    private int daysBetween(DateTime date, DateTime currentSelected) {
        // Returns weeks in week mode, days otherwise, so onDaySelected can move the pager by the
        // right unit.
        if (calendarType.getValue() == CalendarDisplayType.WEEK) {
            return CalendarUtils.weeksBetween(currentSelected, date);
        } else {
            return CalendarUtils.daysBetween(currentSelected, date);
        }
    }
    private DateTime dateForPosition(int position, CalendarDisplayType type) {
        // Position 998 gives offset 2, so two days or weeks before today; position 1003 gives -3,
        // so three after. Any type other than DAY counts as weeks.
        int offset = 1000 - position;
        return type == CalendarDisplayType.DAY
                ? today.minusDays(offset)
                : today.minusWeeks(offset);
    }
    private void updateViewPagerPositionIfNeeded(DateTime date, DateTime currentSelected) {
        final DateTime frameDate = pendingDate.getValue();
        if (frameDate != null && date != null && currentSelected != null) {
            // Only a frame month that differs from the new date's month moves the month pager:
            // forward when the new date's month is later than the current selection's, back when
            // it is earlier.
            if (frameDate.getMonthOfYear() != date.getMonthOfYear() &&
                    date.getMonthOfYear() > currentSelected.getMonthOfYear()) {
                // Shifts by the gap between the two months, e.g. frameDate 3, date 5 and
                // currentSelected 4 move selectedPosition up by 2.
                selectedPosition.setValue(
                        selectedPosition.getValue() + (date.getMonthOfYear() - frameDate.getMonthOfYear())
                );
            } else {
                if ((frameDate.getMonthOfYear() != date.getMonthOfYear()) &&
                        (date.getMonthOfYear() < currentSelected.getMonthOfYear())) {
                    // E.g. frameDate 5, date 3 and currentSelected 4 move selectedPosition down by
                    // 2.
                    selectedPosition.setValue(
                            selectedPosition.getValue() - (frameDate.getMonthOfYear() - date.getMonthOfYear())
                    );
                }
            }
        } else {
            final String msg = tag + "_updateViewPagerPositionIfNeeded() - frameDate: " +
                    frameDate +
                    ", date: " +
                    date +
                    ", currentSelected: " +
                    currentSelected;
            // Any null input is only logged with a created exception; nothing is thrown and the
            // month pager stays where it is.
            logger.logError(msg, new NullPointerException(msg));
        }
    }
    private PageModel createPageModel(int position) {
        // Measured from basePosition, not 1000, e.g. base 500 and position 498 give offset -2, so
        // minusMonths(2) is used. The anchor is a fresh now(), not the stored today.
        int offset = position - basePosition;
        DateTime now = DateTimeUtils.now();
        DateTime date =
                offset < 0 ?
                        now.minusMonths(offset * -1) :
                        now.plusMonths(offset);
        PageModel pageModel =
                CalendarUtils.createPageModel(date);
        // The exact shifted date is stored on the model as well as used to build it.
        pageModel.setDate(date);
        return pageModel;
    }
    private void observeSubscriptionsChanged() {
        // Without removing the previous source, each resume would add another load feeding the
        // same mediator.
        if (subscriptionsSource != null) subscriptions.removeSource(subscriptionsSource);
        LiveData<Resource<ArrayList<Subscription>>> source = this.timetableRepository.getSubscriptions();
        subscriptionsSource = source;
        subscriptions.addSource(
                source,
                this::onSubscriptionsLoaded
        );
    }
    /**
     * Title text: empty while the go-back button is visible, otherwise a period starting on the
     * configured first weekday in week mode, or a day label otherwise.
     */
    private String formatDateLabel(
            DateTime date,
            Boolean goBackVisible,
            CalendarDisplayType type
    ) {
        if (Boolean.TRUE.equals(goBackVisible)) return "";
        if (type == CalendarDisplayType.WEEK) {
            return DateTimeStringUtils.getFromToDatePeriod(date, this.config.getCalendarFirstDayOfWeek(), ResourcesUtil.getContext());
        } else {
            return DateTimeStringUtils.getDayIndicatorString(date, true, ResourcesUtil.getContext());
        }
    }
    /**
     * Subtitle text: while go-back is visible it shows the month pager's month and year from
     * pendingDate instead of the selected date.
     */
    private static String formatDateRange(
            DateTime date,
            DateTime pendingDate,
            Boolean goBackVisible,
            CalendarDisplayType type
    ) {
        if (Boolean.TRUE.equals(goBackVisible)) {
            return DateTimeStringUtils.getMonthAndYear(pendingDate);
        }
        if (type == CalendarDisplayType.WEEK) {
            return DateTimeStringUtils.getWeekDateStringForTimetable(date, ResourcesUtil.getContext());
        } else {
            return DateTimeStringUtils.getSingleDayString(date);
        }
    }
    private static String joinWithComma(String subtitle, String title) {
        // Subtitle first, then title, with no space after the comma.
        return subtitle + "," + title;
    }
    private PageModel getPageModel(int position, Map<Integer, PageModel> cache) {
        // Builds and caches the model on first request, so later calls for the same position reuse
        // it.
        if (cache.get(position) == null)
            cachePageModel(position);
        return cache.get(position);
    }
    private Integer getEmptyMessageRes(
            CalendarDisplayType type,
            Boolean isLoaded,
            List<Subscription> subscriptions
    ) {
        // Offline wins over every other message; then a null list, or an empty one when the
        // subscription module is on, gives the no-subscriptions text.
        if (isOffline()) {
            return R.string.fragment_timetable_no_internet;
        } else if (subscriptions == null || (subscriptions.isEmpty() && config.hasModuleTimetableSubscription())) {
            return R.string.timetable_card_no_subscriptions_text;
        }
        // Week and day modes give the no-events text; any other type gives the generic error.
        if (type == CalendarDisplayType.WEEK || type == CalendarDisplayType.DAY) {
            return R.string.timetable_card_no_events_empty_state;
        } else return R.string.error_occurred;
    }
    private Integer getDayHighlightColor(CalendarDay day, DateTime date, CalendarDisplayType type) {
        // The selected day gets the full primary color, today a primary color with alpha 33, and
        // every other day 0. Outside day mode isSameDay is false, so this gives 0.
        if (isSameDay(day.getDate(), date, type)) {
            return colors.getPrimaryColor();
        } else if (isSameDay(day.getDate(), today, type)) {
            return ColorUtil.withAlpha(colors.getPrimaryColor(), 33);
        } else {
            return 0;
        }
    }
    private Integer getDayTextColor(CalendarDay day, DateTime date, CalendarDisplayType type) {
        if (isSameDay(day.getDate(), date, type) ||
                isSameWeek(day.getDate(), date, type)) {
            // On the highlighted selection, other-month days stay a faded white even in dark mode,
            // since this check comes first.
            if (day.getState() == DayState.OTHER_MONTH) {
                return ColorUtil.withAlpha(ResourcesUtil.getColor(R.color.white), 100);
            }
            if (DarkModeUtils.isDarkModeActive()) {
                return ResourcesUtil.getColor(R.color.black);
            }
            return ResourcesUtil.getColor(R.color.white);
        }
        // Unselected days: normal days in primary, other-month days in primary with alpha 100, any
        // other state in white.
        if (day.getState() == DayState.DEFAULT) {
            return colors.getPrimaryColor();
        } else if (day.getState() == DayState.OTHER_MONTH) {
            return ColorUtil.withAlpha(colors.getPrimaryColor(), 100);
        } else return ResourcesUtil.getColor(R.color.white);
    }
    private static Integer getReturnButtonText(CalendarDisplayType type) {
        switch (type) {
            case DAY:
                return R.string.timetable_return_button_day;
            case WEEK:
            // WEEK and any other type share the week label.
            default:
                return R.string.timetable_return_button_week;
        }
    }
    private void onSubscriptionsLoaded(Resource<ArrayList<Subscription>> subscriptions) {
        // Loading and failed answers change nothing; only a success publishes the list and checks
        // its hash.
        if (subscriptions != null && subscriptions.isSuccess()) {
            ArrayList<Subscription> receivedSubscriptions = subscriptions.getData();
            this.subscriptions.setValue(receivedSubscriptions);
            int hashCode = receivedSubscriptions.hashCode();
            // A hash different from the stored one means the subscriptions changed: the stored
            // hash is replaced, then the stored timetable, the cached pages and the position are
            // all reset, in that order.
            if (this.timetableRepository.isSubscriptionHashcodeChanged(hashCode)) {
                this.timetableRepository.setTimetableSubscriptionsHashcode(hashCode);
                this.timetableRepository.clearTimetable();
                this.clearEventCache();
                this.resetToToday();
            }
        }
    }
    private Integer getWeekHighlightColor(DateTime weekDate, DateTime selectedDate, CalendarDisplayType type) {
        // Selected week in primary, today's week in primary with alpha 100, others 0; always 0
        // outside week mode.
        if (isSameWeek(weekDate, selectedDate, type)) {
            return colors.getPrimaryColor();
        } else if (isSameWeek(weekDate, today, type)) {
            return ColorUtil.withAlpha(colors.getPrimaryColor(), 100);
        } else {
            return 0;
        }
    }
    private void onNewEventsLoaded(int position, Resource<Map<String, List<TimetableEvent>>> resource) {
        // isLoading follows every emission, including ones that carry no data.
        isLoading.setValue(resource.status == ErrorType.LOADING);
        if (resource.getData() != null) {
            Map<Integer, List<TimetableEvent>> eventsMap = eventsByPage.getValue();
            final int hashCode = resource.getData().hashCode();
            // The same page with data of the same hash was already built, e.g. a cached answer
            // emitted while loading and again on success, so it is not rebuilt.
            if (hasEntry(position, hashCode)) return;
            List<TimetableEvent> events = new ArrayList<>();
            Map<String, List<TimetableEvent>> rawMap = resource.getData();
            // The list shape follows the current display type, not the one the load was started
            // with.
            if (calendarType.getValue() == CalendarDisplayType.WEEK) {
                addWeekEvents(position, events, rawMap);
            } else {
                addDailyEvents(position, events, rawMap);
            }
            // If eventsByPage holds no map the events are not stored, yet the entry is still
            // recorded.
            if (eventsMap != null)
                eventsMap.put(position, events);
            // Recording the page lets loadPage skip later non-forced loads for it.
            addPageEntry(position, hashCode);
            loadedPages.add(position);
            // Sets the same map again so observers and publishHasEvents see the new page.
            eventsByPage.setValue(eventsMap);
        }
    }
    private void onEventsLoaded(
            DateTime date,
            int position,
            Resource<List<TimetableEvent>> resource
    ) {
        isLoading.setValue(resource.status == ErrorType.LOADING);
        if (resource.getData() != null) {
            Map<Integer, List<TimetableEvent>> eventsMap = eventsByPage.getValue();
            List<TimetableEvent> resourceList = resource.getData();
            Map<String, List<TimetableEvent>> rawMap =
                    timetableRepository.groupEventsByDay(resourceList, date);
            final int hashCode = resourceList.hashCode();
            if (hasEntry(position, hashCode)) return;
            List<TimetableEvent> events = new ArrayList<>();
            if (calendarType.getValue() == CalendarDisplayType.WEEK) {
                addWeekEvents(position, events, rawMap);
            } else {
                addDailyEvents(position, events, rawMap);
            }
            if (eventsMap != null)
                eventsMap.put(position, events);
            addPageEntry(position, hashCode);
            loadedPages.add(position);
            eventsByPage.setValue(eventsMap);
        }
    }
    public void loadPage(int position, boolean force) {
        // A page that already has an entry is not loaded again unless forced; isLoading is cleared
        // so no spinner stays up.
        if (hasPageEntry(position) && !force) {
            isLoading.setValue(false);
            return;
        }
        // The date uses the display type at call time; dateForPosition treats any non-DAY type as
        // weeks.
        DateTime date = dateForPosition(position, calendarType.getValue());
        // Each load's source goes with its answer (the first that isn't LOADING), so loads don't
        // pile up on eventsByPage.
        if (this.config.shouldUseNewTimetableBackend()) {
            // The config choice decides the shape of the answer: a map already grouped by day, or
            // a flat list grouped here by onEventsLoaded.
            LiveData<Resource<Map<String, List<TimetableEvent>>>> source = this.timetableRepository.getEventsGroupedByDay(date, force);
            eventsByPage.addSource(
                    source,
                    resource -> {
                        if (resource.status != ErrorType.LOADING) eventsByPage.removeSource(source);
                        this.onNewEventsLoaded(position, resource);
                    }
            );
        } else {
            LiveData<Resource<List<TimetableEvent>>> source = this.timetableRepository.getEvents(date, force);
            eventsByPage.addSource(
                    source,
                    resource -> {
                        if (resource.status != ErrorType.LOADING) eventsByPage.removeSource(source);
                        this.onEventsLoaded(date, position, resource);
                    }
            );
        }
    }
    public void toggleCalendarType() {
        // The stored type is flipped, not the calendarType value, and the new type is saved to
        // both repositories.
        CalendarDisplayType type = timetableRepository.getCalendarDisplayType();
        type = type == CalendarDisplayType.WEEK ?
                CalendarDisplayType.DAY :
                CalendarDisplayType.WEEK;
        timetableRepository.setCalendarDisplayType(type);
        calendarType.setValue(type);
        viewTypeStore.setCalendarDisplayType(type);
        DateTime selected = selectedDate.getValue();
        int diff = 0;
        // With no selected date, diff stays 0 and the pager returns to 1000.
        if (type == CalendarDisplayType.WEEK && selected != null)
            diff = CalendarUtils.weeksBetween(today, selected);
        else if (selected != null) {
            // In day mode a selection in the current week is replaced by today, so switching to
            // days starts at the current day.
            if (isTodayWeek(selected)) selected = today;
            diff = CalendarUtils.daysBetween(today, selected);
        }
        // The distance is added to 1000 for a date after today and subtracted from it otherwise,
        // e.g. a distance of 3 for a date ahead gives 1003 and a distance of 2 for a date behind
        // gives 998.
        if (selected != null && today.isBefore(selected)) {
            diff += 1000;
        } else diff = 1000 - diff;
        // Cached pages hold lists for the old unit, so they are cleared before the pager moves and
        // is reloaded.
        clearEventCache();
        pagerPosition.setValue(diff);
        selectedDate.setValue(selected);
    }
    public void onDaySelected(DateTime date) {
        if (date == null) return;
        DateTime currentSelected = selectedDate.getValue();
        if (currentSelected != null && pagerPosition.getValue() != null) {
            if (calendarType.getValue() == CalendarDisplayType.WEEK)
                date = date.withDayOfWeek(1);
            // Runs before selectedDate changes, since it compares against the old selection.
            updateViewPagerPositionIfNeeded(date, currentSelected);
            int diff = daysBetween(date, currentSelected);
            int newPosition = pagerPosition.getValue();
            // Moves from the current position by the distance in the current unit, e.g. position
            // 1000 with today selected and a date two days ahead gives 1002.
            newPosition =
                    date.isBefore(currentSelected) ?
                            newPosition - diff :
                            newPosition + diff;
            pagerPosition.setValue(newPosition);
            selectedDate.setValue(date);
            return;
        }
        final String msg = tag + "_onDayInCalendarClicked() - NPE : " +
                "currentSelected: " + currentSelected +
                "; or currentAdapterPosition.getValue() == " +
                pagerPosition.getValue() + "is null.";
        logger.logError(msg, new NullPointerException(msg));
    }
    public void hideGoBackButton() {
        goBackVisible.setValue(false);
    }
    public void resetToToday() {
        pagerPosition.setValue(1000);
        selectedPosition.setValue(basePosition);
        selectedDate.setValue(today);
    }
    public void refreshOnResume() {
        observeSubscriptionsChanged();
        // Clears which pages are loaded but keeps page entries, so non-forced loads can still be
        // skipped.
        loadedPages.clear();
        // Skipped while no free-day value is known; a changed setting is taken over and the
        // current page reloaded with it.
        if (showFreeDays.getValue() != null && (timetableRepository.shouldShowFreeDays() != showFreeDays.getValue())) {
            showFreeDays.setValue(timetableRepository.shouldShowFreeDays());
            reloadSelectedPage();
        }
        // A type changed elsewhere, e.g. on the settings screen, is taken over and the current
        // page reloaded in that unit.
        if (timetableRepository.getCalendarDisplayType() != calendarType.getValue()) {
            calendarType.setValue(timetableRepository.getCalendarDisplayType());
            reloadSelectedPage();
        }
    }
    void setSelectedPage(int newPosition) {
        // Re-selecting the current page does nothing, so selectedDate and the month pager are not
        // touched.
        if (pagerPosition.getValue() != null && pagerPosition.getValue() == newPosition) return;
        pagerPosition.setValue(newPosition);
        DateTime date;
        int offset = newPosition - 1000;
        if (calendarType.getValue() == CalendarDisplayType.WEEK) {
            // Week pages select the Monday of their week, day pages the day itself.
            date = today.plusWeeks(offset).withDayOfWeek(1);
        } else date = today.plusDays(offset);
        // Reads the old selectedDate before the next line replaces it, so the month pager moves by
        // the change from the old date.
        updateViewPagerPositionIfNeeded(date, selectedDate.getValue());
        selectedDate.setValue(date);
    }
    public void openSettings() {
        navigate(R.id.action_TimetableNew_to_TimetableSettings, false);
    }
    public List<TimetableEvent> filterNoEventsPlaceholder(List<TimetableEvent> events) {
        // Only an explicit false hides placeholders; null or true returns the list unchanged.
        // Removal happens in place on the given list, which is also returned.
        if (events != null && Boolean.FALSE.equals(showFreeDays.getValue())) {
            Iterator<TimetableEvent> iterator = events.iterator();
            while (iterator.hasNext()) {
                TimetableEvent ev = iterator.next();
                // Drops rows whose long name is the no-events marker.
                if (ev.getNameLong().equals("TT_EVENT_NO_EVENTS")) iterator.remove();
            }
        }
        return events;
    }
    public void removePageEntry(int page) {
        int index = -1;
        Iterator<PageEntry> iterator = pageEntries.iterator();
        while (iterator.hasNext()) {
            PageEntry item = iterator.next();
            // Only the first entry for the page is removed; later ones with other hashes stay.
            if (item.getPage() == page) {
                index = pageEntries.indexOf(item);
                break;
            }
        }
        if (index != -1) pageEntries.remove(index);
    }
    public void addPageEntry(int page, int hashCode) {
        // No check for an existing entry, so the same page can be recorded with several hashes.
        PageEntry entry = new PageEntry(page, hashCode);
        pageEntries.add(entry);
    }
    public void setBasePosition(int position) {
        this.basePosition = position;
    }
    public LiveData<Boolean> observeEmptyState() {
        // True when subscriptions are null or empty and loading has finished; a null isLoading
        // counts as finished.
        return LiveDataUtils.combine(subscriptions, Transformations.map(isLoading, loading -> !Boolean.TRUE.equals(loading)),
                TimetableOverviewViewModel::isEmptyAndLoaded
        );
    }
    public boolean isWeekViewShowingFreeDays() {
        return Boolean.TRUE.equals(showFreeDays.getValue()) &&
                calendarType.getValue() != null &&
                calendarType.getValue().equals(CalendarDisplayType.WEEK);
    }
    public LiveData<Boolean> observeGoBackVisibility() {
        // Re-evaluated whenever the display type, the selected date or the button's own visibility
        // changes.
        return LiveDataUtils.combine(calendarType, selectedDate, goBackVisible, this::canShowGoBack);
    }
    public boolean hasSubscription() {
        return config.hasModuleTimetableSubscription();
    }
    public boolean hasEntry(int position, int hashCode) {
        for (final PageEntry entry : pageEntries) {
            if (entry.getPage() == position &&
                    entry.getHash() == hashCode) return true;
        }
        return false;
    }
    public boolean hasPageEntry(int pageNbr) {
        for (final PageEntry entry : pageEntries)
            if (entry.getPage() == pageNbr) return true;
        return false;
    }
    public void toggleGoBackVisible() {
        Boolean visible = goBackVisible.getValue();
        // A null value counts as hidden, so the first toggle shows the button.
        goBackVisible.setValue(!Boolean.TRUE.equals(visible));
    }
    public void setPendingDate(int position) {
        // Offsets the selected date, not today, e.g. base 1000 and position 1002 give offset 2, so
        // plusMonths(2) is used.
        final int offset = position - basePosition;
        DateTime pendingDate = selectedDate.getValue();
        // Uses minusMonths with the offset made positive when it is negative; a null selectedDate
        // is not handled here.
        pendingDate = offset < 0 ?
                pendingDate.minusMonths(offset * -1) :
                pendingDate.plusMonths(offset);
        this.pendingDate.setValue(pendingDate);
        // Set after pendingDate, so observers of the position see the new month already in place.
        selectedPosition.setValue(position);
    }
    public String getEventDescription(TimetableEvent event, boolean addNoteIfToday) {
        // Time string, then day label, separated by a comma and space; a null event or start date
        // gives empty parts.
        String str = formatEventTime(event) + ", " + formatStartDate(event);
        // The note is added only when requested and free days are shown.
        if (addNoteIfToday && showFreeDays.getValue().equals(true))
            str += "," + ResourcesUtil.getString(R.string.timetable_event_no_activities);
        return str;
    }
    public PageModel createEmptyPageModel() {
        // A single week of day cells labelled from the short day names, with no dates.
        PageModel model = new PageModel();
        List<CalendarWeek> weeks = new ArrayList<>();
        List<CalendarDay> days = new ArrayList<>();
        for (String dayShort : ResourcesUtil.getStringArray(R.array.timetable_days)) {
            days.add(new CalendarDay(dayShort));
        }
        weeks.add(new CalendarWeek(days));
        model.setWeeks(weeks);
        return model;
    }
    public LiveData<String> observeTitle() {
        return LiveDataUtils.combine(
                selectedDate,
                goBackVisible,
                calendarType,
                this::formatDateLabel
        );
    }
    public LiveData<String> observeSubtitle() {
        return LiveDataUtils.combine(
                selectedDate,
                pendingDate,
                goBackVisible,
                calendarType,
                TimetableOverviewViewModel::formatDateRange
        );
    }
    public LiveData<String> observeHeader() {
        // Each call builds new title and subtitle LiveData, so the header tracks the same sources
        // as those methods.
        return LiveDataUtils.combine(
                observeSubtitle(),
                observeTitle(),
                TimetableOverviewViewModel::joinWithComma
        );
    }
    public LiveData<PageModel> observePage(int position) {
        // A new mapped LiveData per call; it emits whenever pageModels is set, building the
        // position's model on first use.
        return Transformations.map(
                pageModels,
                cache -> getPageModel(position, cache)
        );
    }
    public LiveData<Integer> observeEmptyMessage(int position) {
        // The position is not part of the result; every page gets the same message.
        return LiveDataUtils.combine(
                calendarType,
                Transformations.map(isLoading, loading -> !Boolean.TRUE.equals(loading)),
                subscriptions,
                this::getEmptyMessageRes
        );
    }
    public int getHeaderTextColor() {
        // Dark mode uses the configured header color, otherwise the default blue.
        if (DarkModeUtils.isDarkModeActive()) {
            return new ConfigProviderDarkMode().getCustomHeaderTextColor();
        } else return ResourcesUtil.getColor(R.color.default_blue);
    }
    public void loadData() {
        // Non-forced, so a page that already has an entry is not fetched again.
        if (pagerPosition.getValue() != null) loadPage(pagerPosition.getValue(), false);
    }
    public LiveData<Integer> observeDayHighlight(CalendarDay day) {
        return LiveDataUtils.combine(
                selectedDate, calendarType, (date, type) -> getDayHighlightColor(day, date, type)
        );
    }
    public LiveData<Integer> observeDayTextColor(CalendarDay day) {
        return LiveDataUtils.combine(
                selectedDate, calendarType, (date, type) -> getDayTextColor(day, date, type)
        );
    }
    public String formatStartDate(TimetableEvent event) {
        if (event != null && event.startDate != null) {
            DateTime date = DateTimeUtils.parseDateTime(event.startDate);
            // A start date that does not parse gives an empty string.
            return date != null ? DateTimeStringUtils.getDayIndicatorString(date, true, ResourcesUtil.getContext()) : "";
        }
        return "";
    }
    public String formatEventTime(TimetableEvent event) {
        if (event != null && event.startDate != null) {
            DateTime date = DateTimeUtils.parseDateTime(event.startDate);
            // Uses the single-day format of the parsed start date, or empty when it does not
            // parse.
            return date != null ? DateTimeStringUtils.getSingleDayString(date) : "";
        }
        return "";
    }
    public LiveData<Integer> observeReturnButtonText() {
        return Transformations.map(
                calendarType,
                TimetableOverviewViewModel::getReturnButtonText
        );
    }
    @Override
    public void onEventClick(TimetableEvent event) {
        // The event is passed to the detail screen under the key "event".
        navigate(R.id.action_TimetableNew_to_TimetableEventDetail, false, "event", event);
    }
    @Override
    public void onRefresh() {
        // Refreshing is set before the forced load, which clears any entry check for the current
        // page.
        isRefreshing.setValue(Boolean.TRUE);
        if (pagerPosition.getValue() != null) loadPage(pagerPosition.getValue(), true);
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes the forever observers added in the constructor, which would otherwise keep both
        // mediators and their sources alive.
        subscriptions.removeObserver(SUBSCRIPTION_OBSERVER);
        eventsByPage.removeObserver(eventsObserver);
    }
    public LiveData<Integer> observeWeekHighlight(final DateTime weekDate) {
        // Each call combines the same two sources for one week row.
        return LiveDataUtils.combine(selectedDate,
                calendarType,
                (dateTime, type) -> getWeekHighlightColor(weekDate, dateTime, type));
    }
}
