package app.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows all come from one data-binding layout. Each row gets its item as variable 23 and the variables
 * set here (e.g. 58 = viewModel).
 */
public class SingleLayoutListAdapter<T> extends RecyclerView.Adapter<SingleLayoutListAdapter.Row> {
    private final int layoutId;
    private final SparseArray<Object> variables = new SparseArray<>();
    private List<T> items = new ArrayList<>();

    public SingleLayoutListAdapter(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public void setVariable(int variableId, Object value) {
        variables.put(variableId, value);
        notifyDataSetChanged();
    }

    public void setItems(@Nullable List<T> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        for (int i = 0; i < variables.size(); i++) {
            row.binding.setVariable(variables.keyAt(i), variables.valueAt(i));
        }
        row.binding.setVariable(23, items.get(position));
        row.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        Row(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
