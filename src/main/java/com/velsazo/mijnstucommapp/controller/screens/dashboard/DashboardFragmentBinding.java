/*
 * Holds typed references to the dashboard layout's views, found once when the binding is built. A
 * static table maps each view id to a slot in the array that mapBindings fills. The constructor
 * reads the slots back into the public fields by the same numbers. The only variable accepted is
 * the view model, which is stored without writing anything to the views; DashboardFragment does
 * all filling and wiring through the fields.
 */
package com.velsazo.mijnstucommapp.controller.screens.dashboard;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.rocwestbrabant.R;

import app.binding.BR;

/**
 * Binding of dashboard_fragment: the cards and their lists; DashboardFragment fills them from the
 * view model.
 */
public class DashboardFragmentBinding extends ViewDataBinding {

    /**
     * Keys are view ids and values are slots 1 to 25 of the bindings array. Each number must match
     * the index the private constructor reads for that field, or the field gets the wrong view or
     * a failing cast. Slot 0 has no entry here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.boxContainer, 1);
        sViewsWithIds.put(R.id.updateCard, 2);
        sViewsWithIds.put(R.id.updateText, 3);
        sViewsWithIds.put(R.id.updateClose, 4);
        sViewsWithIds.put(R.id.deprecatedCard, 5);
        sViewsWithIds.put(R.id.deprecatedHelp, 6);
        sViewsWithIds.put(R.id.timetableCard, 7);
        sViewsWithIds.put(R.id.timetableTitle, 8);
        sViewsWithIds.put(R.id.timetableList, 9);
        sViewsWithIds.put(R.id.timetablePlaceholder, 10);
        sViewsWithIds.put(R.id.checkInButton, 11);
        sViewsWithIds.put(R.id.resultsCard, 12);
        sViewsWithIds.put(R.id.resultsTitle, 13);
        sViewsWithIds.put(R.id.resultsList, 14);
        sViewsWithIds.put(R.id.resultsPlaceholder, 15);
        sViewsWithIds.put(R.id.newsCard, 16);
        sViewsWithIds.put(R.id.newsTitle, 17);
        sViewsWithIds.put(R.id.newsList, 18);
        sViewsWithIds.put(R.id.newsPlaceholder, 19);
        sViewsWithIds.put(R.id.newsMore, 20);
        sViewsWithIds.put(R.id.enrollmentCard, 21);
        sViewsWithIds.put(R.id.enrollmentTitle, 22);
        sViewsWithIds.put(R.id.enrollmentList, 23);
        sViewsWithIds.put(R.id.enrollmentPlaceholder, 24);
        sViewsWithIds.put(R.id.enrollmentMore, 25);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final LinearLayout boxContainer;
    @NonNull public final LinearLayout updateCard;
    @NonNull public final TextView updateText;
    @NonNull public final Button updateClose;
    @NonNull public final LinearLayout deprecatedCard;
    @NonNull public final Button deprecatedHelp;
    @NonNull public final LinearLayout timetableCard;
    @NonNull public final TextView timetableTitle;
    @NonNull public final LinearLayout timetableList;
    @NonNull public final TextView timetablePlaceholder;
    @NonNull public final Button checkInButton;
    @NonNull public final LinearLayout resultsCard;
    @NonNull public final TextView resultsTitle;
    @NonNull public final LinearLayout resultsList;
    @NonNull public final TextView resultsPlaceholder;
    @NonNull public final LinearLayout newsCard;
    @NonNull public final TextView newsTitle;
    @NonNull public final LinearLayout newsList;
    @NonNull public final TextView newsPlaceholder;
    @NonNull public final TextView newsMore;
    @NonNull public final LinearLayout enrollmentCard;
    @NonNull public final TextView enrollmentTitle;
    @NonNull public final LinearLayout enrollmentList;
    @NonNull public final TextView enrollmentPlaceholder;
    @NonNull public final TextView enrollmentMore;

    @Nullable
    protected DashboardViewModel viewModel;

    public DashboardFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 26 is the array size: slot 0 plus the 25 slots named in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, null, sViewsWithIds));
    }

    private DashboardFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable fields this binding watches; with none, onFieldChange
        // has nothing to handle.
        super(bindingComponent, root, 0);
        // Slot 0 is read as the swipe layout; if any slot holds a view of another type, the cast
        // throws ClassCastException while the binding is built.
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.boxContainer = (LinearLayout) bindings[1];
        this.updateCard = (LinearLayout) bindings[2];
        this.updateText = (TextView) bindings[3];
        this.updateClose = (Button) bindings[4];
        this.deprecatedCard = (LinearLayout) bindings[5];
        this.deprecatedHelp = (Button) bindings[6];
        this.timetableCard = (LinearLayout) bindings[7];
        this.timetableTitle = (TextView) bindings[8];
        this.timetableList = (LinearLayout) bindings[9];
        this.timetablePlaceholder = (TextView) bindings[10];
        this.checkInButton = (Button) bindings[11];
        this.resultsCard = (LinearLayout) bindings[12];
        this.resultsTitle = (TextView) bindings[13];
        this.resultsList = (LinearLayout) bindings[14];
        this.resultsPlaceholder = (TextView) bindings[15];
        this.newsCard = (LinearLayout) bindings[16];
        this.newsTitle = (TextView) bindings[17];
        this.newsList = (LinearLayout) bindings[18];
        this.newsPlaceholder = (TextView) bindings[19];
        this.newsMore = (TextView) bindings[20];
        this.enrollmentCard = (LinearLayout) bindings[21];
        this.enrollmentTitle = (TextView) bindings[22];
        this.enrollmentList = (LinearLayout) bindings[23];
        this.enrollmentPlaceholder = (TextView) bindings[24];
        this.enrollmentMore = (TextView) bindings[25];
        // Clears the swipe layout's plain tag; setRootTag then stores this binding on the root
        // view under its own key.
        this.swipeRefresh.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind; because executeBindings is empty, that rebind writes nothing to
        // the views.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // BR.viewModel is the one id accepted, and any other id returns false to signal the
        // variable was not set. A value that is not a DashboardViewModel fails at the cast.
        if (BR.viewModel == variableId) {
            this.viewModel = (DashboardViewModel) variable;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
