/*
 * Binds the page shown under one student card tab. The page type, set by setPage and defaulting to
 * the card tab, picks what executeBindings draws. Setting the view model fetches seven LiveData
 * objects once and registers them in seven slots, so any change redraws the page. An empty tab
 * puts the empty-state text in the title and hides the barcode and the rows. Otherwise the card
 * tab shows the full name, the info page lists its detail rows, and the library tab shows the
 * borrower id and loads the barcode image. The disclaimer link depends only on the card tab and
 * the view model's flag.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.mijnstucommapp.controller.screens.student_card.main.StudentCardOverviewFragment;
import com.velsazo.mijnstucommapp.models.user.Barcode;
import com.velsazo.mijnstucommapp.models.user.StudentCard;
import com.velsazo.rocwestbrabant.R;

import java.util.List;

import app.base.DetailItem;
import app.util.CommonIntentsUtils;

/**
 * Binding of student_card_page_fragment (58 = StudentCardViewModel), the page under a student card
 * tab: the card tab shows the name and the disclaimer block; info and internship their rows (a
 * phone row dials, an e-mail row writes); the library card the borrower id and its barcode.
 */
public class StudentCardPageBinding extends ViewDataBinding {

    /**
     * Layout ids to mapBindings slots 1 to 4; slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.titleText, 1);
        sViewsWithIds.put(R.id.rows, 2);
        sViewsWithIds.put(R.id.disclaimerLink, 3);
        sViewsWithIds.put(R.id.barcodeImage, 4);
    }

    @NonNull public final TextView titleText;
    @NonNull public final LinearLayout rows;
    @NonNull public final TextView disclaimerLink;
    @NonNull public final ImageView barcodeImage;

    @Nullable protected StudentCardViewModel viewModel;
    /**
     * The page shows the card tab until setPage changes it.
     */
    private StudentCardPageType page = StudentCardPageType.STUDENT_CARD;
    // The view model makes a new LiveData on each call of these, so they are read once.
    private LiveData<StudentCard> studentCard;
    private LiveData<Boolean> showDisclaimer;
    private LiveData<Boolean> tabEmpty;
    private LiveData<Integer> tabTitle;
    private LiveData<List<DetailItem>> tabItems;
    private LiveData<Barcode> barcode;
    private LiveData<String> borrowerId;

    private boolean dirty = true;

    public StudentCardPageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private StudentCardPageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 observed slots, one for each LiveData field above, used as indexes 0 to 6 in
        // executeBindings.
        super(bindingComponent, root, 7);
        ((View) bindings[0]).setTag(null);
        this.titleText = (TextView) bindings[1];
        this.rows = (LinearLayout) bindings[2];
        this.disclaimerLink = (TextView) bindings[3];
        this.barcodeImage = (ImageView) bindings[4];
        // openDisclaimer receives null; the click does nothing until a view model is set.
        this.disclaimerLink.setOnClickListener(v -> {
            if (viewModel != null) viewModel.openDisclaimer(null);
        });
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Which tab this page shows; info and internship share one page.
     */
    public void setPage(StudentCardPageType page) {
        this.page = page;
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
        // A non-null view model is required here, since its getters are called at once; a new
        // model replaces all seven LiveData objects.
        this.studentCard = viewModel.getStudentCardLive();
        this.showDisclaimer = viewModel.shouldShowDisclaimerBlock();
        this.tabEmpty = viewModel.getTabVisibility();
        this.tabTitle = viewModel.getTabTitleLive();
        this.tabItems = viewModel.getTabItemsLive();
        this.barcode = viewModel.getBarcodeLive();
        this.borrowerId = viewModel.getBorrowerIdLive();
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any change of a registered LiveData counts; returning true asks for a rebind.
        dirty = true;
        return true;
    }

    /**
     * One line per row, "title: text"; a phone row (type 4) dials and an e-mail row (type 2) writes.
     */
    static void fillRows(LinearLayout container, @Nullable List<DetailItem> items) {
        // The rows are rebuilt from scratch on every bind, so a null list leaves the container
        // empty.
        container.removeAllViews();
        if (items == null) {
            return;
        }
        for (DetailItem item : items) {
            TextView row = new TextView(container.getContext());
            // A row with a null title falls back to its string resource. For example, a title
            // "Room" with the text "B12" reads "Room: B12".
            String title = item.getTitle() != null ? item.getTitle() : container.getContext().getString(item.getTitleResId());
            row.setText(title + ": " + item.getText());
            // setPadding takes pixels: 8 above and 8 below, none at the sides.
            row.setPadding(0, 8, 0, 8);
            // Any other type gets no listener and stays plain text.
            if (item.getType() == 4) {
                // The lambda captures the row's item, so the click acts on that row's text.
                row.setOnClickListener(v -> CommonIntentsUtils.dialPhoneNumber(item.getText()));
            } else if (item.getType() == 2) {
                row.setOnClickListener(v -> CommonIntentsUtils.sendEmail(item.getText()));
            }
            container.addView(row);
        }
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        final StudentCardViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        updateLiveDataRegistration(0, studentCard);
        updateLiveDataRegistration(1, showDisclaimer);
        updateLiveDataRegistration(2, tabEmpty);
        updateLiveDataRegistration(3, tabTitle);
        updateLiveDataRegistration(4, tabItems);
        updateLiveDataRegistration(5, barcode);
        updateLiveDataRegistration(6, borrowerId);
        // A null tabEmpty value counts as not empty.
        final boolean empty = Boolean.TRUE.equals(tabEmpty.getValue());
        final boolean library = page == StudentCardPageType.STUDENT_LIBRARY_CARD;
        disclaimerLink.setVisibility(page == StudentCardPageType.STUDENT_CARD && Boolean.TRUE.equals(showDisclaimer.getValue()) ? View.VISIBLE : View.GONE);
        barcodeImage.setVisibility(library && !empty ? View.VISIBLE : View.GONE);
        // Only a non-empty info page passes its items; every other case clears the rows through
        // the null path.
        fillRows(rows, page == StudentCardPageType.STUDENT_INFO && !empty ? tabItems.getValue() : null);
        // The empty check wins over the page type. On any page other than the card and library
        // tabs, the title changes only when tabTitle has a value; otherwise it keeps its old text.
        if (empty) {
            titleText.setText(R.string.fragment_empty_student_card_state_text);
        } else if (page == StudentCardPageType.STUDENT_CARD) {
            titleText.setText(vm.getFullName(studentCard.getValue()));
        } else if (library) {
            titleText.setText(borrowerId.getValue());
            // The barcode loads only on a non-empty library page. An empty library page hides the
            // image without reloading it.
            StudentCardOverviewFragment.loadBarcode(barcodeImage, barcode.getValue());
        } else if (tabTitle.getValue() != null) {
            titleText.setText(tabTitle.getValue());
        }
    }
}
