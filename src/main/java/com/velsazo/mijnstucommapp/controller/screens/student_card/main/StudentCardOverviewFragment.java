/*
 * Runs the student card screen: a tab row of page types that swaps a child page into
 * fl_student_card, a horizontal snapping list of study-programme cards with a dot indicator, and a
 * programme picker dialog. onViewCreated creates the dialog with an empty list, builds the tabs
 * and the card list, then observes the view model, which later fills the dialog with the real
 * programmes. viewModel.selectedTab ties the list to the indicator: the adapter writes the snapped
 * card index there, and onIndicatorSelected moves the dots and the list and closes the dialog. The
 * public static helpers act only on the views and data passed to them.
 */
package com.velsazo.mijnstucommapp.controller.screens.student_card.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.binding.StudentCardOverviewBinding;
import app.util.BarCodeUtils;
import app.util.ViewUtils;

import com.google.android.material.tabs.TabLayout;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.models.user.Barcode;
import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;
import com.velsazo.rocwestbrabant.R;

import listener.TabSelectionListener;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SingleChoiceDialog;

import pages.StudentCardFragment;
import pages.StudentInfoFragment;
import pages.StudentLibraryCardFragment;

public class StudentCardOverviewFragment extends BaseFragment<StudentCardOverviewBinding, StudentCardViewModel> {

    private SingleChoiceDialog<StudentCardStudyProgram> programDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.student_card_overview_fragment;
    }

    @Override
    protected void onDataRefreshed() {
        // Scroll back to the top.
        binding.scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setupSwipeRefresh(binding.swipeRefresh);
        ViewUtils.setProgressBarColor(binding.progressBar, viewModel.getProgressColor());

        programDialog = new SingleChoiceDialog<>(getContext());
        // Placeholder until getStudyProgrammesLive delivers the programmes to updateProgramDialog.
        final List<StudentCardStudyProgram>  studyProgrammes = new ArrayList<>(0);
        programDialog.setup(studyProgrammes, R.layout.student_card_dropdown_dialog_list_item, viewModel);

        setupTabs();
        setupCardList();
        observeViewModel();

    }

    private void addTabListener() {
        binding.tabLayout.addOnTabSelectedListener(new TabSelectionListener(viewModel));
    }

    /**
     * Tabs are added before the listener is attached. TabLayout selects the first tab added, and
     * that automatic selection must not reach the view model.
     */
    private void setupTabs() {
        for (StudentCardPageType type : viewModel.getTabTypes()) {
            TabLayout.Tab tab = binding.tabLayout.newTab();
            tab.setText(type.getTitleResId());
            binding.tabLayout.addTab(tab);
        }

        // When tabs are disabled, the tabs are shown but selecting one does nothing.
        if (viewModel.areTabsEnabled()) {
            addTabListener();
        }
    }

    private void setupCardList() {
        StudentCardPropertiesAdapter adapter = new StudentCardPropertiesAdapter(new ArrayList<>(0), viewModel, getViewLifecycleOwner());

        // Horizontal layout combined with the adapter's PagerSnapHelper shows one programme card
        // per page.
        binding.cardList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.cardList.setAdapter(adapter);
        binding.cardList.setHasFixedSize(true);
        binding.cardList.setNestedScrollingEnabled(false);
    }

    private void observeViewModel() {
        viewModel.getStudyProgrammesLive().observe(getViewLifecycleOwner(), this::updateProgramDialog);
        viewModel.selectedTab.observe(getViewLifecycleOwner(),this::onIndicatorSelected);
        viewModel.tabIndex.observe(getViewLifecycleOwner(), this::showTabFragment);
        viewModel.programmeIndex.observe(getViewLifecycleOwner(), this::showProgramDialog);
    }

    /**
     * Selects the programme at the given index before opening the dialog, so it opens with that
     * choice marked.
     */
    private void showProgramDialog(Integer index) {
        if (index != null && programDialog != null) {
            programDialog.select(index);
            programDialog.show();
        }
    }

    private void onIndicatorSelected(Integer indicator) {
        if (indicator != null) {
            binding.pageIndicator.setHighlightedIndicator(indicator);
            // A failed scroll is logged rather than allowed to crash the screen.
            try {
                binding.cardList.smoothScrollToPosition(indicator);
            } catch (IllegalArgumentException exception) {
                viewModel.logger.logError(tag + "_setupObservers() - something went wrong: " + exception.getMessage(), new Exception(exception));
            }
        }

        // Runs even for a null index. programDialog is always set here because it is created
        // before the observers are registered.
        programDialog.dismiss();
    }

    /**
     * Resets to the first dot. The indicator draws nothing for fewer than two programmes.
     */
    public static void setupPageIndicator(StudentCardPageIndicator indicator, List<StudentCardStudyProgram> studyProgrammes) {
        if (indicator != null && studyProgrammes != null) {
            indicator.setAmountOfPages(studyProgrammes.size());
            indicator.setHighlightedIndicator(0);
        }
    }

    /**
     * Does nothing without programmes or an adapter. The cast relies on setupCardList having
     * installed a StudentCardPropertiesAdapter.
     */
    public static void updateCardAdapter(RecyclerView recyclerView, List<StudentCardStudyProgram> studyProgrammes) {
        if (studyProgrammes != null && recyclerView.getAdapter() != null) {
            StudentCardPropertiesAdapter adapter = (StudentCardPropertiesAdapter) recyclerView.getAdapter();
            adapter.setPrograms(studyProgrammes);
        }
    }

    /**
     * A missing or empty barcode value leaves the image untouched; a value whose bitmap cannot be
     * built hides the image.
     */
    public static void loadBarcode(ImageView imageView, Barcode barcodeModel) {
        if (barcodeModel != null && barcodeModel.getValue() != null && barcodeModel.getValue().length() > 0) {
            Bitmap bitmap = BarCodeUtils.createBarcodeBitmap(barcodeModel);
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    private void updateProgramDialog(List<StudentCardStudyProgram> studyProgrammes) {
        programDialog.setItems(studyProgrammes);
    }

    private void showTabFragment(Integer index) {
        // The index must fall inside the tab list. For example, with three tab types an index of 3
        // shows no new page.
        if (index != null && viewModel.getTabTypes() != null && viewModel.getTabTypes().size() > index) {
            StudentCardPageType type = viewModel.getTabTypes().get(index);
            Fragment fragment = createPageFragment(type);

            Bundle tabArguments = new Bundle();
            // Tells the child page whether the screen was opened from the bottom bar; a missing
            // value is passed as null.
            tabArguments.putSerializable("navigatedViaBottomBar", viewModel.fragmentOpenedViaBottomBar.getValue());

            // Launch fragment
            FragmentTransaction manager = getChildFragmentManager().beginTransaction();
            // With no page for this type, an empty transaction is committed and the previous child
            // page stays shown.
            if (fragment != null) {
                fragment.setArguments(tabArguments);
                manager.replace(R.id.fl_student_card, fragment);
            }
            manager.commit();
        }
    }

    private Fragment createPageFragment(StudentCardPageType type) {
        switch (type) {
            case STUDENT_CARD:
                return new StudentCardFragment();
            case STUDENT_INFO:
            // Info and internship tabs share the same page class.
            case STUDENT_INTERNSHIP:
                return new StudentInfoFragment();
            case STUDENT_LIBRARY_CARD:
                return new StudentLibraryCardFragment();
            default:
                String log = tag + "getFragmentFromPageType:Unable to determine which fragment to link to tab. Should never happen!";
                viewModel.logger.logError(log, new IllegalStateException(log));
                return null;
        }
    }
}
