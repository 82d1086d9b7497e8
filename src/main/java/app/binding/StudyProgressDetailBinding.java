/*
 * Binds the study progress detail screen to its view model. setVariable reads the courses,
 * programs, placeholder and display state LiveData once. executeBindings observes those four plus
 * the selected index and the two loading flags in slots 0 to 6, so a change to any of them rebinds
 * the whole screen. Each rebind hands the course list to StudyProgressDetailFragment.setCourses,
 * shows the selected program's name and drives the spinners through
 * StudyProgressOverviewBinding.bindLoading. Pull-to-refresh and a tap on the program name are
 * passed on to the view model.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailFragment;
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel;
import com.velsazo.mijnstucommapp.models.studyprogress.Course;
import com.velsazo.mijnstucommapp.models.studyprogress.StudyProgram;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.BaseViewModel;

/**
 * Binding of study_progress_detail_fragment (58 = StudyProgressDetailViewModel): the selected
 * program's name (a click opens the program dropdown), its courses, loading and pull-to-refresh
 * and the placeholder.
 */
public class StudyProgressDetailBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipeRefresh, 1);
        sViewsWithIds.put(R.id.programText, 2);
        sViewsWithIds.put(R.id.placeholderText, 3);
        sViewsWithIds.put(R.id.recyclerCourses, 4);
        sViewsWithIds.put(R.id.pbStudyProgressDetail, 5);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final TextView programText;
    @NonNull public final TextView placeholderText;
    @NonNull public final RecyclerView recyclerCourses;
    @NonNull public final ProgressBar pbStudyProgressDetail;

    @Nullable
    protected StudyProgressDetailViewModel viewModel;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<List<Course>> courses;
    private LiveData<List<StudyProgram>> programs;
    private LiveData<Integer> placeholder;
    private LiveData<BaseViewModel.EmptyState> displayState;

    private boolean dirty = true;

    public StudyProgressDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 6 entries: the root at 0 and the five mapped views at 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private StudyProgressDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 reserves observer slots 0 to 6, one for each LiveData registered in
        // executeBindings.
        super(bindingComponent, root, 7);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[1];
        this.programText = (TextView) bindings[2];
        this.placeholderText = (TextView) bindings[3];
        this.recyclerCourses = (RecyclerView) bindings[4];
        this.pbStudyProgressDetail = (ProgressBar) bindings[5];
        ((View) bindings[0]).setTag(null);
        this.swipeRefresh.setOnRefreshListener(() -> {
            if (viewModel != null) viewModel.onRefresh();
        });
        this.programText.setOnClickListener(v -> {
            if (viewModel != null) viewModel.requestDropdown();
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
        // Any id other than viewModel is declined with false, which tells the caller the variable
        // does not belong to this layout.
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (StudyProgressDetailViewModel) variable;
        this.courses = viewModel.getCourses();
        this.programs = viewModel.getPrograms();
        this.placeholder = viewModel.getPlaceholder();
        this.displayState = viewModel.getDisplayState();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final StudyProgressDetailViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, courses);
        updateLiveDataRegistration(1, programs);
        // Unlike the cached LiveData, getSelectedIndex is called again on every rebind, and
        // whatever it returns is registered in slot 2.
        updateLiveDataRegistration(2, vm.getSelectedIndex());
        updateLiveDataRegistration(3, vm.isLoading);
        updateLiveDataRegistration(4, vm.isRefreshing);
        updateLiveDataRegistration(5, placeholder);
        updateLiveDataRegistration(6, displayState);
        StudyProgressDetailFragment.setCourses(recyclerCourses, courses.getValue());
        final List<StudyProgram> list = programs.getValue();
        final Integer index = vm.getSelectedIndex().getValue();
        // The index must fall inside the program list, otherwise the text is cleared. With three
        // programs, index 2 shows the third name, while -1, 3, a null list or a null index all
        // give null.
        programText.setText(list != null && index != null && index >= 0 && index < list.size() ? list.get(index).getName() : null);
        StudyProgressOverviewBinding.bindLoading(swipeRefresh, pbStudyProgressDetail, vm);
        // The placeholder shows for every display state except DONT_SHOW, and a null state also
        // hides it.
        placeholderText.setVisibility(displayState.getValue() == null || displayState.getValue() == BaseViewModel.EmptyState.DONT_SHOW ? View.GONE : View.VISIBLE);
        // A null message leaves the previous text in place instead of clearing it.
        if (placeholder.getValue() != null) {
            placeholderText.setText(placeholder.getValue());
        }
    }
}
