/*
 * Shows one DetailItem as an icon, a title and a text. Passing the item to setVariable with id 23
 * stores it and requests a rebind. executeBindings then fills the three views, taking the title
 * from a string resource when its id is not 0 and from the plain title otherwise. With a null item
 * the views are left as they were.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.velsazo.rocwestbrabant.R;

import app.base.DetailItem;

/**
 * Binding of item_generic_detail (23 = item, a DetailItem): its icon, title and text.
 */
public class ItemGenericDetailBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iconImage, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        sViewsWithIds.put(R.id.detailText, 3);
    }

    @NonNull public final ImageView iconImage;
    @NonNull public final TextView titleText;
    @NonNull public final TextView detailText;

    @Nullable
    protected DetailItem item;
    /**
     * True until executeBindings runs, so a fresh binding reports pending work.
     */
    private boolean dirty = true;

    public ItemGenericDetailBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ItemGenericDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.iconImage = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.detailText = (TextView) bindings[3];
        ((View) bindings[0]).setTag(null);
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

    // 23: item
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.item != variableId) {
            return false;
        }
        // Cast without a check: a value that is not a DetailItem throws ClassCastException here.
        this.item = (DetailItem) variable;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any field change marks the binding dirty and returns true so ViewDataBinding schedules a
        // rebind.
        dirty = true;
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        if (item == null) {
            // With no item set the views stay unchanged; the dirty flag has already been cleared.
            return;
        }
        iconImage.setImageResource(item.getIcon());
        // 0 is never a valid resource id, so it means "no title resource". For example, an item
        // with titleResId 0 and title "Room" shows "Room".
        if (item.getTitleResId() != 0) {
            titleText.setText(item.getTitleResId());
        } else {
            titleText.setText(item.getTitle());
        }
        detailText.setText(item.getText());
    }
}
