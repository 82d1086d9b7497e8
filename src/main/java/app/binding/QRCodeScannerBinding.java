/*
 * Holds the barcode scanner view of the scanner layout. There are no variables and no observed
 * values, so setVariable refuses every id, nothing is ever pending and executeBindings does
 * nothing.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of qr_code_scanner_activity: the camera view with its status text; QRCodeScannerActivity
 * drives it from the view model.
 */
public class QRCodeScannerBinding extends ViewDataBinding {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.barcodeScanner, 1);
    }

    @NonNull public final DecoratedBarcodeView barcodeScanner;

    public QRCodeScannerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root and 1 is the scanner, found by its id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private QRCodeScannerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero LiveData slots, since nothing is observed.
        super(bindingComponent, root, 0);
        this.barcodeScanner = (DecoratedBarcodeView) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Still requests a rebind, which finds nothing to bind.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, since no value feeds this layout.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is refused with false.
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
