/*
 * Backs a tabbed student-card screen: it loads a Cards result from the repository, keeps it in
 * cardsLiveData, and builds most of its public LiveData from that value combined with the tab
 * position (tabIndex), the selected study programme (selectedTab) or connectivity. The tab order
 * comes from the config provider, and helpers map a tab position to its page type, its title, its
 * detail rows or its empty and error state. cardsLiveData is written only by the observer in
 * loadCards, and only with non-null data. The view reports tab changes, reloads and refreshes
 * through the TabPositionListener overrides.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card;

import static com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType.STUDENT_CARD;
import static com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType.STUDENT_INFO;
import static com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType.STUDENT_INTERNSHIP;
import static com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType.STUDENT_LIBRARY_CARD;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.base.BaseViewModel;
import app.base.DetailItem;
import app.base.TabPositionListener;

import app.repository.StudentCardRepository;

import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;
import app.util.GeneralUtils;
import app.util.ResourcesUtil;
import app.util.CrashReporter;
import app.util.StringUtils;

import com.velsazo.mijnstucommapp.config.ConfigProviderStudentCard;
import com.velsazo.mijnstucommapp.models.user.Barcode;
import com.velsazo.mijnstucommapp.models.user.Cards;
import com.velsazo.mijnstucommapp.models.user.StudentCard;
import com.velsazo.mijnstucommapp.models.user.StudentCardExtra;
import com.velsazo.mijnstucommapp.models.user.StudentCardLogo;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import app.livedata.LiveDataCombiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.items.ItemGroup;
import app.items.TextItem;
import app.items.TextStyle;

import app.livedata.SingleLiveEvent;

import app.resource.ErrorType;
import app.resource.Resource;


/**
 * The tab host calls the three overrides at the bottom of the class; each one either moves
 * tabIndex or starts a new load.
 */
public class StudentCardViewModel extends BaseViewModel implements TabPositionListener
{
    /**
     * Current tab position, set by onTabPositionChanged and combined into every tab-dependent
     * LiveData below.
     */
    public final SingleLiveEvent<Integer> tabIndex = new SingleLiveEvent<>();
    /**
     * Set by showProgramme to the list index of a programme; List.indexOf gives -1 when the
     * programme is not in the current list.
     */
    public final SingleLiveEvent<Integer> programmeIndex = new SingleLiveEvent<>();
    /**
     * Holds the last non-null Cards from the repository; a later response with null data leaves
     * the previous value in place.
     */
    public final MediatorLiveData<Cards> cardsLiveData = new MediatorLiveData<>();
    private final StudentCardRepository cardsRepository;
    private final ConfigProviderStudentCard configProvider;
    /**
     * Configured field names for the card, read once; hasDisclaimerField and hasDropDownField look
     * for the "disclaimer" and "drop_down" entries.
     */
    private final String[] fieldNames;
    /**
     * Ordered page types from config; a tab position is an index into this list.
     */
    private final List<StudentCardPageType> tabTypes;
    /**
     * Despite its name, this holds the index of the chosen study programme: getProgrammeLogo reads
     * it as a programme index and selectProgrammeTab writes one.
     */
    public final MutableLiveData<Integer> selectedTab = new MutableLiveData<>();

    /**
     * Produced by computeContentState; isErrorState treats NO_INTERNET, NO_DATA and
     * ERROR_RETRIEVE_DATA as errors.
     */
    public enum ContentState
    {
        NO_INTERNET,
        NO_DATA,
        ONE_TAB_HAS_DATA,
        DONT_SHOW,
        ERROR_RETRIEVE_DATA
    }

    /**
     * The load starts before the selection fields are seeded, so both selectedTab and tabIndex
     * hold 0 by the time the constructor returns.
     */
    public StudentCardViewModel(){
        cardsRepository = StudentCardRepository.getInstance();

        configProvider = new ConfigProviderStudentCard();
        fieldNames = ResourcesUtil.getStringArray(R.array.student_card_fields);
        tabTypes = configProvider.getStudentCardTabsThatNeedToBeShown();
        loadCards(false);
        selectedTab.setValue(0);
        tabIndex.setValue(0);
    }

    //<editor-fold desc="helper functions">

    private static String orDash(@Nullable String s)
    {
        // Null and "" both become "-", so a detail row always shows something.
        return StringUtils.isNullOrEmpty(s) ? "-" : s;
    }

    /**
     * Only reports no-internet when offline and nothing usable is held, so cached cards that are
     * still present are shown while offline instead of the no-internet state.
     */
    private boolean isNoInternet(Cards cards)
    {
        boolean noCards = cards == null || hasNoCards(cards);

        return isOffline() && noCards;
    }

    /**
     * Needs a non-null Cards, because null makes this false; callers that must treat null as empty
     * also check for null, as isNoData does. True when there is no student card and the library
     * list is null or empty.
     */
    private boolean hasNoCards(Cards cards)
    {
        return cards != null
                && cards.getStudentCard() == null
                && (cards.getLibraryCards() == null
                || cards.getLibraryCards().getLibraryCards() == null
                || cards.getLibraryCards().getLibraryCards().isEmpty());
    }

    private boolean isNoData(Cards cards)
    {
        return cards == null || hasNoCards(cards);
    }

    /**
     * Callers must pass non-null cards; computeContentState reaches this only after isNoData has
     * ruled out null. A library-card wrapper counts as data even if its inner list is empty.
     */
    private boolean hasTabWithData(Cards cards)
    {
        return ((configProvider.containsPageThatUsesStudentCard() && cards.getStudentCard() != null)
                || (configProvider.getIndexOfTabType(STUDENT_LIBRARY_CARD) != -1 && cards.getLibraryCards() != null));
    }

    /**
     * The index must lie inside tabTypes; getTabTitle checks the range before calling this.
     */
    private boolean isLibraryTab(Integer index)
    {
        return tabTypes != null && !tabTypes.isEmpty() && tabTypes.get(index) == STUDENT_LIBRARY_CARD;
    }

    private boolean isNotLibraryTab(Integer index)
    {
        return tabTypes != null && !tabTypes.isEmpty() && tabTypes.get(index) != STUDENT_LIBRARY_CARD;
    }

    /**
     * States without their own text, such as ONE_TAB_HAS_DATA, also map to the generic error text.
     */
    private static Integer getErrorPlaceholder(ContentState contentState)
    {
        if (contentState == ContentState.NO_DATA)
            return R.string.fragment_empty_student_card_state_text;
        else if (contentState == ContentState.NO_INTERNET)
            return R.string.student_card_no_internet_placeholder;
        else return R.string.student_card_error_placeholder_text;
    }

    /**
     * Builds one group per programme, each holding one single-line small title; two programmes
     * give two groups, and no student card or no programmes gives an empty list.
     */
    private static List<ItemGroup> buildProgrammeItems(Cards cards)
    {
        List<ItemGroup> items = new ArrayList<>();
        if (cards.getStudentCard() == null ) return items;
        List<StudentCardStudyProgram> programs = cards.getStudentCard().getStudyProgramme();
        if (programs != null && !programs.isEmpty())
        {
            for (StudentCardStudyProgram program : programs)
            {
                List<TextItem> blocks = new ArrayList<>();
                TextStyle style = TextStyle.TITLE_SMALL_SINGLE_LINE;
                blocks.add(new TextItem(program.getName(), style));
                items.add(new ItemGroup(blocks));
            }
        }
        return items;
    }

    /**
     * Only the first library card's barcode is used; no library cards gives null.
     */
    private static Barcode getLibraryBarcode(Cards cards)
    {
        return cards != null && cards.getLibraryCards() != null
                && cards.getLibraryCards().getLibraryCards() != null
                && !cards.getLibraryCards().getLibraryCards().isEmpty()
                ? cards.getLibraryCards().getLibraryCards().get(0).getBarcode()
                : null;
    }

    /**
     * Same first-card rule as the barcode, but the fallback is an empty string rather than null.
     */
    private static String getLibraryBorrowerId(Cards cards)
    {
        return cards != null
                && cards.getLibraryCards() != null
                && cards.getLibraryCards().getLibraryCards() != null
                && !cards.getLibraryCards().getLibraryCards().isEmpty()
                ? cards.getLibraryCards().getLibraryCards().get(0).getBorrowerId()
                : "";
    }

    /**
     * A selectedIndex at or beyond the programme count returns null, so a stale selection after a
     * reload with fewer programmes shows no logo.
     */
    @Nullable private static StudentCardLogo getProgrammeLogo(Cards cards, Integer selectedIndex)
    {
        if(cards == null || cards.getStudentCard() == null || cards.getStudentCard().getStudyProgramme() == null
                || cards.getStudentCard().getStudyProgramme().size() <= selectedIndex)
            return null;

        StudentCardStudyProgram program = cards.getStudentCard().getStudyProgramme().get(selectedIndex);
        return program.getLogo() != null ? program.getLogo() : null;
    }


    /**
     * Field order follows the configured string array, so reordering that array reorders the rows.
     * Rows come back null when hidden, and rows with neither a title nor a title resource are
     * dropped. Each extra is added after the fixed fields with the dynamic-content icon.
     */
    private List<DetailItem> getProgrammeDetails(StudentCardStudyProgram program, Cards cards)
    {
        List<DetailItem> items = new ArrayList<>();
        String[] names = ResourcesUtil.getStringArray(R.array.student_card_fields);
        for (String name : names)
        {
            DetailItem item = getProgrammeField(name, program);
            if (item != null && (item.getTitle() != null || item.getTitleResId() != 0))
                items.add(item);
        }

        List<StudentCardExtra> extras = program.getExtra();
        if (extras != null)
            for (StudentCardExtra extra : extras)
                items.add(new DetailItem(extra.getTitle(), extra.getValue(), R.drawable.ic_dynamic_content));
        return items;
    }

    /**
     * Returns a bare DetailItem for a null programme or an unknown field name, and null when the
     * field is configured as hidden-when-empty and its raw value is empty. The check uses the
     * value before orDash replaces it with "-".
     */
    private DetailItem getProgrammeField(String field, @Nullable StudentCardStudyProgram studyProgramme)
    {
        if(studyProgramme == null) return new DetailItem();
        String value = "";
        DetailItem detail;
        switch (field)
        {
            case "location":
                value = studyProgramme.getLocation();
                detail =  new DetailItem(R.string.detail_student_card_location, orDash(value), R.drawable.ic_location_pin);
                break;
            case "cohort":
                value = studyProgramme.getCohort();
                detail = new DetailItem(R.string.detail_student_card_cohort, orDash(value), R.drawable.ic_staffmembers);
                break;
            case "faculty":
                value = studyProgramme.getFaculty();
                detail = new DetailItem(R.string.detail_student_card_faculty, orDash(value), R.drawable.ic_faculty);
                break;
            case "learning_track":
                value = studyProgramme.getLearningTrack();
                detail = new DetailItem(R.string.detail_student_card_learing_track, orDash(value), R.drawable.ic_dynamic_content);
                break;
            // Only an end date gives "valid until"; both dates give "from–until"; a start date
            // alone or no dates give a null value, so the row is hidden if this field is
            // configured as hidden-when-empty.
            case "valid_date":
                String validFrom = DateTimeStringUtils.formatDateString(studyProgramme.getValidFrom());
                String validTo = DateTimeStringUtils.formatDateString(studyProgramme.getValidTo());

                if (validFrom.isEmpty() && ! validTo.isEmpty())
                    value = orDash(String.format(ResourcesUtil.getString(R.string.detail_student_card_valid_until), validTo));
                else if (! validFrom.isEmpty() && ! validTo.isEmpty())
                    value = orDash(String.format(ResourcesUtil.getString(R.string.detail_student_card_valid_from_until), validFrom, validTo));
                else
                    value = null;
                detail = new DetailItem(R.string.detail_student_card_valid, value, R.drawable.ic_time);
                break;
            // Here the value is already dashed before the hide check, so this row is never empty
            // and is kept even when it is configured as hidden-when-empty.
            case "name":
                value = orDash(studyProgramme.getName());
                detail = new DetailItem(R.string.detail_student_card_study_programme, value, R.drawable.ic_lessons);
                break;
            case "level":
                value = studyProgramme.getLevel();
                detail = new DetailItem(R.string.detail_student_card_level, orDash(value), R.drawable.ic_level);
                break;
            case "academic_advisor":
                value = studyProgramme.getAcademicAdvisor();
                detail = new DetailItem(R.string.detail_student_card_academic_advisor, orDash(value), R.drawable.ic_lecturer);
                break;
            // The end date is parsed as a UTC date-time and then rendered either as a day
            // indicator or as a date.
            case "study_end_date":
                value = DateTimeStringUtils.getDayIndicatorOrDate(DateTimeUtils.parseDateTimeUtc(studyProgramme.getEndDateStudy()), ResourcesUtil.getContext());
                detail = new DetailItem(R.string.detail_student_card_study_end_date , orDash(value), R.drawable.ic_timetable);
                break;
            case "academic_year":
                value = studyProgramme.getCollegeYear();
                detail = new DetailItem(R.string.detail_student_card_college_year , orDash(value), R.drawable.ic_timetable);
                break;
            case "code":
                value = studyProgramme.getCode();
                detail = new DetailItem(R.string.detail_student_card_code, orDash(value), R.drawable.ic_code);
                break;
            default:
                detail = new DetailItem();
        }

        // Example: if "cohort" is in the hide list and getCohort() returns "", this returns null
        // instead of a row showing "-".
        if (isHiddenWhenEmpty(field) && (value == null || value.isEmpty()))
            return null;

        return detail;
    }

    /**
     * Rows follow the order of the internship field array, and only items that pass hasValue are
     * kept.
     */
    private void addInternshipFields(ArrayList<DetailItem> items, StudentCard studentCard)
    {
        String[] names = ResourcesUtil.getStringArray(R.array.student_card_internship_fields);
        for (String name : names)
        {
            DetailItem detail = getInternshipField(name, studentCard);
            if (hasValue(detail))
                items.add(detail);
        }
    }

    /**
     * Checks the title, not the value: rows built with a title resource pass even when their value
     * is null, so configured info and internship rows stay visible.
     */
    private static boolean hasValue(DetailItem detail)
    {
        return (detail.getTitle() != null && !detail.getTitle().isEmpty())
                || detail.getTitleResId() != 0;
    }

    /**
     * With no student card or no internship, every field yields a bare DetailItem.
     */
    private DetailItem getInternshipField(String field, StudentCard studentCard)
    {
        if (studentCard == null || studentCard.getInternship() == null)
            return new DetailItem();

        switch (field)
        {
            case "company":
                return new DetailItem(R.string.detail_student_card_company, studentCard.getInternship().getCompany(), R.drawable.ic_building);
            case "phone_number":
                return new DetailItem(R.string.detail_student_card_phone_number, studentCard.getInternship().getTelephoneNumber(), R.drawable.ic_phone, 4);
            case "email":
                return new DetailItem(R.string.detail_student_card_email, studentCard.getInternship().getEmailAddress(), R.drawable.ic_mailto, 2);
            case "city":
                return new DetailItem(R.string.detail_student_card_city, studentCard.getInternship().getResidence(), R.drawable.ic_location_pin);
            default:
                return new DetailItem();
        }
    }

    private void addInfoFields(ArrayList<DetailItem> items, StudentCard studentCard)
    {
        String[] names = ResourcesUtil.getStringArray(R.array.student_card_info_fields);
        for (String name : names)
        {
            DetailItem detail = getInfoField(name, studentCard);
            if (hasValue(detail))
                items.add(detail);
        }
    }

    /**
     * A null student card is reported to CrashReporter under this view model's tag instead of
     * being thrown, and a bare item is returned. Missing phone or email values show as "-".
     */
    private DetailItem getInfoField(String field, StudentCard studentCard)
    {
        if (studentCard == null)
        {
            String message = tag + "_getGenericDetailItemForInfoScreen() - studentCard == null";
            CrashReporter.logError(message, new NullPointerException(message));
            return new DetailItem();
        }

        switch (field)
        {
            case "phone_number":
                String phone = StringUtils.valueOrDefault(studentCard.getTelephoneNumber(), "-");
                return new DetailItem(R.string.detail_student_card_phone_number, phone, R.drawable.ic_phone, 4);
            case "show_email":
                String mail = StringUtils.valueOrDefault(studentCard.getEmailAddress(), "-");
                return new DetailItem(R.string.detail_student_card_email, mail, R.drawable.ic_mailto, 2);
            default:
                return new DetailItem();
        }
    }

    /**
     * Relies on getIndexOfTabType returning -1 for an unconfigured tab, which a real tab position
     * never equals. For example, a position 2 that is the internship tab, with no internship,
     * returns true.
     */
    private boolean isInternshipTabMissing(Cards cards, Integer tabIndex)
    {
        return tabIndex == configProvider.getIndexOfTabType(STUDENT_INTERNSHIP) && (cards.getStudentCard() == null || cards.getStudentCard().getInternship() == null);
    }

    /**
     * Scans the configured hide list on every call; matching is by exact string equality.
     */
    private boolean isHiddenWhenEmpty(String field)
    {
        String[] fieldsToHide = configProvider.getStudentCardFieldsToHideWhenEmpty();
        for(String fieldToHide : fieldsToHide)
            if(fieldToHide.equals(field)) return true;
        return false;
    }

    /**
     * A snapshot of the current value, null until the first non-null load result arrives.
     */
    private StudentCard getStudentCard()
    {
        Cards cards = cardsLiveData.getValue();
        return cards == null ? null : cards.getStudentCard();
    }
    //</editor-fold>

	//<editor-fold desc="live data getters">
    public LiveData<StudentCard> getStudentCardLive()
    {
        // Since only non-null Cards are ever set, the mapped method reference is not handed null.
        return Transformations.map(cardsLiveData, Cards::getStudentCard);
    }

    public LiveData<StudentCardLogo> getProgrammeLogoLive()
    {
        // Pairs the cards with the selected programme index so the logo changes when either
        // changes.
        return LiveDataCombiner.combine(cardsLiveData, selectedTab, StudentCardViewModel::getProgrammeLogo);
    }

    public LiveData<Barcode> getBarcodeLive()
    {
        return Transformations.map(cardsLiveData, StudentCardViewModel::getLibraryBarcode);
    }

    public LiveData<String> getBorrowerIdLive()
    {
        return Transformations.map(cardsLiveData, StudentCardViewModel::getLibraryBorrowerId);
    }

    public List<StudentCardPageType> getTabTypes()
    {
        return tabTypes;
    }

    public LiveData<List<DetailItem>> getProgrammeDetailsLive(StudentCardStudyProgram program)
    {
        // Each call creates a new mapped LiveData bound to the given programme; the rows are
        // rebuilt whenever the cards change.
        return Transformations.map(cardsLiveData, t -> getProgrammeDetails(program, t));
    }

    public LiveData<List<StudentCardStudyProgram>> getStudyProgrammesLive()
    {
        return Transformations.map(cardsLiveData, StudentCardViewModel::getStudyProgrammes);
    }

    /**
     * Falls back to a new empty list so observers never receive null.
     */
    private static List<StudentCardStudyProgram> getStudyProgrammes(Cards cards)
    {
        return cards != null
                && cards.getStudentCard() != null
                && cards.getStudentCard().getStudyProgramme() != null
                ? cards.getStudentCard().getStudyProgramme()
                : new ArrayList<>();
    }

    public LiveData<Boolean> isDropDownVisible()
    {
        return LiveDataCombiner.combine(cardsLiveData, tabIndex, this::shouldShowDropDown);
    }

    public LiveData<Boolean> hasStudentCardTabLive()
    {
        return LiveDataCombiner.combine(tabIndex, cardsLiveData, this::hasStudentCardTab);
    }

    public LiveData<Boolean> hasMultipleTabsLive()
    {
        return Transformations.map(cardsLiveData, this::hasMultipleTabs);
    }

    public LiveData<List<ItemGroup>> getProgrammeItems()
    {
        return Transformations.map(cardsLiveData, StudentCardViewModel::buildProgrammeItems);
    }

    /**
     * Each call builds a new combined source; connectivity is one of its inputs so the state is
     * recomputed when the network changes.
     */
    public LiveData<ContentState> getContentState()
    {
        return LiveDataCombiner.combine(cardsLiveData, tabIndex, connectivity, this::computeContentState);
    }

    public LiveData<Integer> getErrorPlaceholderLive()
    {
        return Transformations.map(getContentState(), StudentCardViewModel::getErrorPlaceholder);
    }

    public LiveData<Boolean> getTabVisibility()
    {
        // Emits true when the current tab has no content for its page type; shouldShowDisclaimer
        // receives this as tabsAreHidden.
        return LiveDataCombiner.combine(getContentState(), tabIndex, cardsLiveData, this::isTabEmpty);
    }

    public LiveData<Boolean> getShowStudentCard()
    {
        return LiveDataCombiner.combine(cardsLiveData, tabIndex, this::isStudentCardTabShown);
    }

    public LiveData<Integer> getTabTitleLive()
    {
        return LiveDataCombiner.combine(tabIndex, cardsLiveData, this::getTabTitle);
    }

    public LiveData<List<DetailItem>> getTabItemsLive()
    {
        return LiveDataCombiner.combineNonNull(cardsLiveData, tabIndex, this::getTabItems);
    }
	//</editor-fold>

    public LiveData<Boolean> shouldShowDisclaimerBlock()
    {
        // Combines three derived LiveData, each freshly built by its getter, so the result follows
        // the tab, the cards and the content state.
        return LiveDataCombiner.combine(hasStudentCardTabLive(), getTabVisibility(), getShowStudentCard(),
                this::shouldShowDisclaimer);
    }

    /**
     * True only on the student-card tab when a student card exists but has no study programmes,
     * the tab is not empty and "disclaimer" is a configured field. A null input from any source
     * fails the equals checks and keeps the block hidden.
     */
    private Boolean shouldShowDisclaimer(Boolean hasStudentCardTab, Boolean tabsAreHidden, Boolean isStudentCard)
    {
        return Boolean.FALSE.equals(hasStudentCardTab)
                && Boolean.FALSE.equals(tabsAreHidden)
                && Boolean.TRUE.equals(isStudentCard)
                && hasDisclaimerField();
    }

    /**
     * Only the student-card tab with more than one programme shows the drop-down; for example two
     * programmes give true and one gives false.
     */
    private Boolean shouldShowDropDown(Cards cards, Integer tabIndex)
    {
        return tabIndex == configProvider.getIndexOfTabType(STUDENT_CARD)
                && cards != null
                && cards.getStudentCard() != null
                && cards.getStudentCard().getStudyProgramme() != null
                && cards.getStudentCard().getStudyProgramme().size() > 1;
    }

    /**
     * Checks in order: out-of-range index gives the empty string resource; a missing student card
     * on a non-library tab, a missing library wrapper on the library tab, or a status code above
     * 404 all give the error text; otherwise the tab's own title. For example, index 3 with three
     * tabs returns R.string.empty.
     */
    private Integer getTabTitle(Integer tabIndex, Cards cards)
    {
        if (tabIndex >= tabTypes.size() || tabIndex < 0) return R.string.empty;

        if ((cards == null || cards.getStudentCard() == null) && isNotLibraryTab(tabIndex))
            return R.string.student_card_error_placeholder_text;
        if ((cards == null || cards.getLibraryCards() == null) && isLibraryTab(tabIndex))
            return R.string.student_card_error_placeholder_text;
        if (cards != null && cards.getStatusCode() != null && cards.getStatusCode() > 404)
            return R.string.student_card_error_placeholder_text;

        return tabTypes.get(tabIndex).getTitleResId();
    }

    /**
     * The range check comes first so tabTypes.get cannot go out of bounds for a too-large index.
     */
    private Boolean hasStudentCardTab(Integer tabIndex, Cards cards)
    {
        return tabTypes != null && tabIndex < tabTypes.size()
                && (tabTypes.get(tabIndex) == STUDENT_CARD
                && cards != null
                && cards.getStudentCard() != null
                && cards.getStudentCard().getStudyProgramme() != null
                && !cards.getStudentCard().getStudyProgramme().isEmpty());
    }

    /**
     * Needs more than one configured tab and either a student card or a library wrapper.
     */
    private Boolean hasMultipleTabs(Cards cards)
    {
        return configProvider.getAmountOfTabs() > 1
                && (cards != null
                && (cards.getStudentCard() != null
                || cards.getLibraryCards() != null));
    }

    /**
     * Order matters: offline with no content wins first; a status above 404 with no cards gives
     * ERROR_RETRIEVE_DATA; null or no cards gives NO_DATA. For example, online, status 200 and a
     * student card present, with a student-card page configured, gives ONE_TAB_HAS_DATA through
     * hasTabWithData.
     */
    private ContentState computeContentState(Cards cards, Integer tabIndex, Boolean isConnected)
    {
        if(isNoInternet(cards)) return ContentState.NO_INTERNET;
        if (cards != null && cards.getStatusCode() != null && cards.getStatusCode() > 404 && hasNoCards(cards))
            return ContentState.ERROR_RETRIEVE_DATA;
        else if (isNoData(cards)) return ContentState.NO_DATA;

        return hasNoCards(cards)
                ? ContentState.DONT_SHOW
                : isInternshipTabMissing(cards, tabIndex)
                || hasTabWithData(cards) ? ContentState.ONE_TAB_HAS_DATA : ContentState.NO_DATA;
    }

    /**
     * The page type comes from the config provider for the tab position. The info tab is empty
     * when both email and phone are null or empty; the library tab when no library cards exist;
     * the internship tab when there is no internship; any other tab when there is no student card.
     */
    private Boolean isTabEmpty(ContentState contentState, Integer tabIndex, Cards cards)
    {
        StudentCardPageType tabType = configProvider.getPageTypeOfTabIndex(tabIndex);
        return tabType == STUDENT_INTERNSHIP
                ? (cards == null || cards.getStudentCard() == null || cards.getStudentCard().getInternship() == null)
                : tabType == STUDENT_INFO ?
                        (cards == null || cards.getStudentCard() == null
                                || (StringUtils.isNullOrEmpty(cards.getStudentCard().getEmailAddress()) && StringUtils.isNullOrEmpty(cards.getStudentCard().getTelephoneNumber())))
                : tabType == STUDENT_LIBRARY_CARD ?
                        (cards == null
                                || cards.getLibraryCards() == null
                                || cards.getLibraryCards().getLibraryCards() == null
                                || cards.getLibraryCards().getLibraryCards().isEmpty())
                        : (cards == null
                                || cards.getStudentCard() == null);
    }

    /**
     * Uses the configured index of the student-card tab, so with no such tab (-1) this is always
     * false.
     */
    private Boolean isStudentCardTabShown(Cards cards, Integer tabIndex)
    {
        return tabIndex == configProvider.getIndexOfTabType(STUDENT_CARD) && cards != null && cards.getStudentCard() != null;
    }

    private static Boolean isErrorState(ContentState contentState)
    {
        return contentState == ContentState.NO_INTERNET
                || contentState == ContentState.NO_DATA
                || contentState == ContentState.ERROR_RETRIEVE_DATA;
    }

    /**
     * Only the info and internship tabs produce rows; every other tab gets an empty list. The
     * cards must be non-null because getStudentCard is called directly.
     */
    private List<DetailItem> getTabItems(Cards cards, Integer position)
    {
        ArrayList<DetailItem> tabItems = new ArrayList<>();

        StudentCard studentCard = cards.getStudentCard();

        if (position == configProvider.getIndexOfTabType(STUDENT_INFO))
        {
            addInfoFields(tabItems, studentCard);
        }
        else if (position == configProvider.getIndexOfTabType(STUDENT_INTERNSHIP))
        {
            addInternshipFields(tabItems, studentCard);
        }

        return tabItems;
    }

	//<editor-fold desc="load methods">
    private void loadCards(boolean refresh)
    {
        isLoading.setValue(true);
        LiveData<Resource<Cards>> cardLive = cardsRepository.getCards(refresh);
        cardLive.observeForever(new Observer<Resource<Cards>>()
        {
            @Override
            public void onChanged(Resource<Cards> cardsResource)
            {
                if (cardsResource != null)
                {
                    // Tracks the resource status, so isLoading turns false as soon as any
                    // non-loading status arrives, whether success or failure.
                    isLoading.setValue(cardsResource.status == ErrorType.LOADING);
                    if(cardsResource.getData() != null)
                        cardsLiveData.setValue(cardsResource.getData());
                    // stop observing once the request has finished
                    if (cardsResource.status != ErrorType.LOADING)
                        cardLive.removeObserver(this);
                }
            }
        });
    }
	//</editor-fold>

	//<editor-fold desc="link methods">
    @Override public void onTabPositionChanged(int position) {
        // Writing tabIndex recomputes every combined LiveData that uses the tab position.
        tabIndex.setValue(position);
    }

    /**
     * A reload asks the repository without forcing a refresh, while onRefresh passes true and also
     * raises isRefreshing.
     */
    @Override public void onReload() {
        loadCards(false);
    }

    @Override public void onRefresh() {
        isRefreshing.setValue(true);
        loadCards(true);
    }
	//</editor-fold>

    //<editor-fold desc="view methods">

    public boolean shouldShowPhoto(String photoBase64)
    {
        // Needs the config flag and a non-empty photo string; a value equal to the literal "AA=="
        // is treated as no photo.
        return configProvider.shouldShowStudentPhoto() && photoBase64 != null && !photoBase64.isEmpty() && !photoBase64.equals("AA==");
    }

    public boolean shouldShowBarcode()
    {
        return configProvider.shouldShowBarcodeOnStudentCard();
    }

    public boolean areTabsEnabled()
    {
        return configProvider.areTabsEnabled();
    }

    /**
     * Looks the student-card logo up by name; a lookup result of 0 falls back to the menu logo.
     */
    public Drawable getLogoDrawable()
    {
        int id = ResourcesUtil.getDrawableIdentifier("ic_logo_student_card");
        if(id == 0) return ResourcesUtil.getDrawable(ResourcesUtil.getDrawableIdentifier("ic_logo_menu"));
        else return ResourcesUtil.getDrawable(id);
    }

    public boolean hasDisclaimerField()
    {
        return Arrays.asList(fieldNames).contains("disclaimer");
    }

    /**
     * Reads a snapshot rather than observing, so the result reflects the cards at the time of the
     * call: "drop_down" must be configured and there must be more than one programme.
     */
    public boolean hasDropDownField()
    {
        Cards cards = cardsLiveData.getValue();
        return Arrays.asList(fieldNames).contains("drop_down")
                && cards != null && cards.getStudentCard() != null && cards.getStudentCard().getStudyProgramme() != null && cards.getStudentCard().getStudyProgramme().size() > 1;
    }

    public LiveData<Boolean> isErrorStateLive()
    {
        return Transformations.map(this.getContentState(), StudentCardViewModel::isErrorState);
    }

    public String getDisclaimer()
    {
        StudentCard studentCard = getStudentCard();
        return studentCard != null ? studentCard.getDisclaimer() : "";
    }

    /**
     * Returns 0 when there are no programmes, and -1 from indexOf when the programme is not in the
     * current list.
     */
    public int getProgrammeIndex(StudentCardStudyProgram program)
    {
        StudentCard card = getStudentCard();
        if (card == null || card.getStudyProgramme() == null || card.getStudyProgramme().isEmpty()) return 0;
        List<StudentCardStudyProgram> programmes = card.getStudyProgramme();
        return programmes.indexOf(program);
    }

    /**
     * Does nothing when there are no programmes; otherwise publishes the programme's index, or -1
     * if it is absent.
     */
    public void showProgramme(StudentCardStudyProgram program)
    {
        StudentCard card = getStudentCard();
        if (card == null || card.getStudyProgramme() == null || card.getStudyProgramme().isEmpty()) return;
        List<StudentCardStudyProgram> programmes = card.getStudyProgramme();
        programmeIndex.setValue(programmes.indexOf(program));
    }

    /**
     * Moving selectedTab makes getProgrammeLogoLive re-emit the logo for the newly chosen
     * programme.
     */
    public void selectProgrammeTab(StudentCardStudyProgram program)
    {
        StudentCard card = getStudentCard();
        if (card == null || card.getStudyProgramme() == null || card.getStudyProgramme().isEmpty()) return;
        List<StudentCardStudyProgram> programmes = card.getStudyProgramme();
        selectedTab.setValue(programmes.indexOf(program));
    }

    /**
     * Prefers the disclaimer sent with the student card and falls back to a resource chosen by
     * getDisclaimerText. URLs are extracted from the text and joined before being passed as
     * "webViewUrl" to the WebView destination.
     */
    public void openDisclaimer(StudentCardStudyProgram program)
    {
        String disclaimer = getDisclaimer();
        if (disclaimer == null || disclaimer.isEmpty())
            disclaimer = ResourcesUtil.getString(getDisclaimerText(program));

        navigate(R.id.WebView, false, "webViewUrl", StringUtils.joinExtractedUrls(disclaimer));
    }

    /**
     * Subscription "S" with exam type "Q" gives disclaimer 2, "S" with any other exam type gives
     * 1, "U" gives 3, and any other code gives 1. A null programme or an empty subscription type
     * returns the disclaimer 1 resource directly, while the other branches look resources up by
     * name.
     */
    public int getDisclaimerText(StudentCardStudyProgram program)
    {

        if (program == null || program.getSubscriptionType() == null || program.getSubscriptionType().isEmpty())
            return R.string.student_card_disclaimer_1;

        switch (program.getSubscriptionType())
        {
            case "S":
                return program.getExamType() != null && program.getExamType().equals("Q") ? GeneralUtils.getResourceId("student_card_disclaimer_2", R.string.class) : GeneralUtils.getResourceId("student_card_disclaimer_1", R.string.class);
            case "U":
                return GeneralUtils.getResourceId("student_card_disclaimer_3", R.string.class);
            default:
                return GeneralUtils.getResourceId("student_card_disclaimer_1", R.string.class);
        }
    }

    //</editor-fold>

    //<editor-fold desc="date format and compose methods">
    public boolean shouldShowBirthDate(String birthDateStr)
    {
        // Needs the config flag and a non-empty date string.
        return configProvider.shouldShowStudentBirthDate() && !TextUtils.isEmpty(birthDateStr);
    }

    /**
     * The flexible parser accepts the date string as given; null or empty input gives "".
     */
    public String formatBirthDate(String birthDateStr)
    {
        return StringUtils.isNotNullOrEmpty(birthDateStr) ? DateTimeStringUtils.getDateString(DateTimeUtils.parseDateTimeFlexible(birthDateStr)) : "";
    }

    /**
     * Joins given name and surname with a space when both are present, otherwise returns whichever
     * one exists; for example "Ana" with an empty surname gives "Ana", and a null student gives
     * "".
     */
    public String getFullName(StudentCard student)
    {
        if (student != null)
        {
            if (StringUtils.isNotNullOrEmpty(student.getGivenName()) && StringUtils.isNotNullOrEmpty(student.getSurname()))
                return student.getGivenName() + " " + student.getSurname();
            else if (StringUtils.isNotNullOrEmpty(student.getGivenName()))
                return student.getGivenName();
            else if (StringUtils.isNotNullOrEmpty(student.getSurname()))
                return student.getSurname();
        }
        return "";
    }
	//</editor-fold>
}
