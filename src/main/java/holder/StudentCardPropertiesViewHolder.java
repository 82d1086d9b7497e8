/*
 * One row of the student card programme list, bound through data binding; the binding keeps the
 * lifecycle owner so LiveData expressions in the layout update.
 */
package holder;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.user.StudentCardStudyProgram;

import app.binding.BR;
import app.binding.StudentCardPropertiesBinding;

/**
 * One programme card of the student card list.
 */
public class StudentCardPropertiesViewHolder extends RecyclerView.ViewHolder {

    private final StudentCardPropertiesBinding binding;

    public StudentCardPropertiesViewHolder(StudentCardPropertiesBinding binding, LifecycleOwner lifecycleOwner) {
        super(binding.getRoot());
        this.binding = binding;
        binding.setLifecycleOwner(lifecycleOwner);
    }

    public void bind(StudentCardStudyProgram program) {
        binding.setVariable(BR.item, program);
        // Binds now rather than on the next frame, so a recycled row never briefly shows the
        // previous programme.
        binding.executePendingBindings();
    }
}
