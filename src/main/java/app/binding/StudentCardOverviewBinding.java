/*
 * Binds the student card overview screen to its view model. Setting the view model fetches five
 * LiveData objects once and keeps them. executeBindings registers these, plus the loading and
 * refreshing fields, in seven observed slots, so any change marks the binding dirty and redraws
 * the screen. The drawing covers the loading views (handled as on the study progress screen), the
 * error placeholder, the tab bar, the card list with its page indicator, and the card frame. The
 * card adapter and dots are rebuilt only when the programme list object changes, and
 * pull-to-refresh goes to the view model's onRefresh.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.controller.screens.student_card.main.StudentCardOverviewFragment;
import com.velsazo.mijnstucommapp.controller.screens.student_card.main.StudentCardPageIndicator;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

/**
 * Binding of student_card_overview_fragment (58 = StudentCardViewModel): the tabs, loading and
 * pull-to-refresh, the error placeholder, the programme cards with their dots and the tab page.
 */
public class StudentCardOverviewBinding extends ViewDataBinding {

    /**
     * Layout ids to slots 1 to 7 of the mapBindings array; slot 0 is the root SwipeRefreshLayout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.tabLayout, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.placeholderText, 4);
        sViewsWithIds.put(R.id.cardList, 5);
        sViewsWithIds.put(R.id.pageIndicator, 6);
        sViewsWithIds.put(R.id.fl_student_card, 7);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final NestedScrollView scrollView;
    @NonNull public final TabLayout tabLayout;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView cardList;
    @NonNull public final StudentCardPageIndicator pageIndicator;
    @NonNull public final FrameLayout flStudentCard;

    @Nullable
    protected StudentCardViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<Boolean> errorState;
    private LiveData<Integer> errorPlaceholder;
    private LiveData<Boolean> hasStudentCardTab;
    private LiveData<Boolean> hasMultipleTabs;
    private LiveData<List<StudentCardStudyProgram>> programmes;
    /**
     * The list last handed to the adapter, compared by reference in executeBindings.
     */
    private List<StudentCardStudyProgram> shownProgrammes;

    private boolean dirty = true;

    public StudentCardOverviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private StudentCardOverviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 observed slots, used as indexes 0 to 6 in executeBindings.
        super(bindingComponent, root, 7);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.scrollView = (NestedScrollView) bindings[1];
        this.tabLayout = (TabLayout) bindings[2];
        this.progressBar = (ProgressBar) bindings[3];
        this.placeholderText = (TextView) bindings[4];
        this.cardList = (RecyclerView) bindings[5];
        this.pageIndicator = (StudentCardPageIndicator) bindings[6];
        this.flStudentCard = (FrameLayout) bindings[7];
        this.swipeRefresh.setTag(null);
        this.swipeRefresh.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    // 58: viewModel
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (StudentCardViewModel) variable;
        // A non-null view model is required here, since its getters are called at once. A new
        // model replaces all five LiveData objects, and the next bind registers on them.
        this.errorState = viewModel.isErrorStateLive();
        this.errorPlaceholder = viewModel.getErrorPlaceholderLive();
        this.hasStudentCardTab = viewModel.hasStudentCardTabLive();
        this.hasMultipleTabs = viewModel.hasMultipleTabsLive();
        this.programmes = viewModel.getStudyProgrammesLive();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change of a registered LiveData counts; returning true asks for a rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final StudentCardViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Registering a slot with a different LiveData drops the observer on the old one, so the
        // binding stops following an earlier view model's data.
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, errorState);
        updateLiveDataRegistration(3, errorPlaceholder);
        updateLiveDataRegistration(4, hasStudentCardTab);
        updateLiveDataRegistration(5, hasMultipleTabs);
        updateLiveDataRegistration(6, programmes);
        // The swipe and progress views follow the same loading rules as the study progress screen,
        // through its static helper.
        StudyProgressOverviewBinding.bindLoading(swipeRefresh, progressBar, vm);
        final boolean error = Boolean.TRUE.equals(errorState.getValue());
        placeholderText.setVisibility(error ? View.VISIBLE : View.GONE);
        // A null resource id leaves the previous placeholder text in place.
        if (errorPlaceholder.getValue() != null) placeholderText.setText(errorPlaceholder.getValue());
        // The tab bar needs both the view model's tab switch and a true hasMultipleTabs value; a
        // null value hides it.
        tabLayout.setVisibility(vm.areTabsEnabled() && Boolean.TRUE.equals(hasMultipleTabs.getValue()) ? View.VISIBLE : View.GONE);
        // One visibility value drives both the card list and its dots, so the two always agree.
        final int cards = Boolean.TRUE.equals(hasStudentCardTab.getValue()) ? View.VISIBLE : View.GONE;
        cardList.setVisibility(cards);
        pageIndicator.setVisibility(cards);
        // The frame is shown whenever there is no error, whatever the tab state.
        flStudentCard.setVisibility(error ? View.GONE : View.VISIBLE);
        final List<StudentCardStudyProgram> list = programmes.getValue();
        // Reference comparison decides the rebuild. A new list object with equal content still
        // rebuilds the adapter and the indicator, while the same object changed in place does not.
        // A first null list equals the initial null, so no rebuild happens.
        if (list != shownProgrammes) {
            shownProgrammes = list;
            StudentCardOverviewFragment.updateCardAdapter(cardList, list);
            StudentCardOverviewFragment.setupPageIndicator(pageIndicator, list);
        }
    }
}
