/*
 * Binds the buddy detail screen to its view model. The constructor maps the layout's tagged views
 * into fields and wires the three buttons. setVariable caches the view model's LiveData, and
 * executeBindings writes every view from the view model and the buddy. A change in any of the five
 * registered LiveData values, in the view model or in the buddy marks the binding dirty and
 * schedules one full rebind. Nothing is shown until the view model is set, because executeBindings
 * returns at once without it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velsazo.mijnstucommapp.controller.screens.buddy.beginner.mybuddy.MyBuddyViewModel;
import com.velsazo.mijnstucommapp.models.buddy.Buddy;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.DetailItem;
import app.base.GenericDetailAdapter;

/**
 * Binding of my_buddy_fragment (58 = MyBuddyViewModel, variable buddy): the initials avatar and name, the detail
 * rows, the e-mail and WhatsApp buttons when there is an address or number, and the report button.
 */
public class MyBuddyBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each layout id to its slot in the array that mapBindings returns. Slot 0 is the
        // root, so these slots run from 1 to 7 and the array holds 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pbBuddyBeginner, 1);
        sViewsWithIds.put(R.id.avatarImage, 2);
        sViewsWithIds.put(R.id.nameText, 3);
        sViewsWithIds.put(R.id.rvDetails, 4);
        sViewsWithIds.put(R.id.emailButton, 5);
        sViewsWithIds.put(R.id.whatsAppButton, 6);
        sViewsWithIds.put(R.id.reportButton, 7);
    }

    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final ProgressBar pbBuddyBeginner;
    @NonNull public final ImageView avatarImage;
    @NonNull public final TextView nameText;
    @NonNull public final RecyclerView rvDetails;
    @NonNull public final Button emailButton;
    @NonNull public final Button whatsAppButton;
    @NonNull public final Button reportButton;

    @Nullable
    protected MyBuddyViewModel viewModel;
    @Nullable
    protected Buddy buddy;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<List<DetailItem>> detailItems;
    private LiveData<Boolean> hasEmail;
    private LiveData<Boolean> hasTelephone;

    private boolean dirty = true;

    public MyBuddyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the root and the seven tagged views into an array of 8, indexed by
        // the numbers in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private MyBuddyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of local observable slots. executeBindings registers LiveData under ids
        // 0 to 4, and each id must be below this count.
        super(bindingComponent, root, 5);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[0];
        this.pbBuddyBeginner = (ProgressBar) bindings[1];
        this.avatarImage = (ImageView) bindings[2];
        this.nameText = (TextView) bindings[3];
        this.rvDetails = (RecyclerView) bindings[4];
        this.emailButton = (Button) bindings[5];
        this.whatsAppButton = (Button) bindings[6];
        this.reportButton = (Button) bindings[7];
        this.swipeRefresh.setTag(null);
        // The buddy comes with the screen's arguments: there is nothing to refresh.
        this.swipeRefresh.setEnabled(false);
        // A click does nothing until both the view model and the buddy are set.
        this.emailButton.setOnClickListener(v -> {
            if (viewModel != null && buddy != null) viewModel.sendEmail(buddy);
        });
        this.whatsAppButton.setOnClickListener(v -> {
            if (viewModel != null && buddy != null) viewModel.openWhatsApp(buddy);
        });
        this.reportButton.setOnClickListener(v -> {
            if (viewModel != null && buddy != null) viewModel.showReportDialog(buddy);
        });
        setRootTag(root);
        // Marks the new binding dirty so that executeBindings runs for the first frame.
        invalidateAll();
    }

    @Nullable
    public Buddy getBuddy() {
        return buddy;
    }

    public void setBuddy(@Nullable Buddy buddy) {
        this.buddy = buddy;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // dirty must be set before requestRebind, because pending bindings run only while
        // hasPendingBindings returns true.
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel != variableId) {
            return false;
        }
        this.viewModel = (MyBuddyViewModel) variable;
        // Replacing the view model fetches fresh LiveData objects. The next executeBindings moves
        // its registrations in slots 2 to 4 over to these.
        this.detailItems = viewModel.getDetailItems();
        this.hasEmail = viewModel.hasEmailLiveData();
        this.hasTelephone = viewModel.hasTelephoneLiveData();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A change in any registered slot rebinds every view. Returning true lets the base class
        // schedule that rebind.
        dirty = true;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void executeBindings() {
        // Cleared first, so a change that arrives while the bindings run marks the binding dirty
        // again.
        dirty = false;
        final MyBuddyViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Registering under a slot replaces whatever that slot observed before. LiveData is
        // observed only once a lifecycle owner is set on the binding.
        updateLiveDataRegistration(0, vm.isLoading);
        updateLiveDataRegistration(1, vm.isRefreshing);
        updateLiveDataRegistration(2, detailItems);
        updateLiveDataRegistration(3, hasEmail);
        updateLiveDataRegistration(4, hasTelephone);
        // The loading views are set by the static helper in StudyProgressOverviewBinding, the same
        // helper that NewsOverviewBinding uses.
        StudyProgressOverviewBinding.bindLoading(swipeRefresh, pbBuddyBeginner, vm);
        // A null buddy clears both the avatar and the name.
        avatarImage.setImageDrawable(buddy == null ? null : vm.getProfileDrawable(buddy));
        nameText.setText(buddy == null ? null : buddy.getProfile().getName());
        // A null or false value hides the button. For example, hasEmail false gives GONE, so the
        // button takes no space.
        emailButton.setVisibility(Boolean.TRUE.equals(hasEmail.getValue()) ? View.VISIBLE : View.GONE);
        whatsAppButton.setVisibility(Boolean.TRUE.equals(hasTelephone.getValue()) ? View.VISIBLE : View.GONE);
        // Items are pushed only when an adapter is attached and the list has a value; otherwise
        // the list waits for a later rebind. The adapter must be a GenericDetailAdapter, or the
        // cast throws.
        if (rvDetails.getAdapter() != null && detailItems.getValue() != null) {
            ((GenericDetailAdapter<DetailItem>) rvDetails.getAdapter()).setItems(detailItems.getValue());
        }
    }
}
