package pages;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardPageType;
import com.velsazo.mijnstucommapp.controller.screens.student_card.StudentCardViewModel;
import com.velsazo.rocwestbrabant.R;

import app.base.BaseFragment;
import app.binding.StudentCardPageBinding;

/**
 * The page of the card tab: the student's name and, without programmes, the disclaimer block, sharing the student card screen's view model.
 */
public class StudentCardFragment extends BaseFragment<StudentCardPageBinding, StudentCardViewModel> {

    @Override
    protected int getLayoutId() {
        return R.layout.student_card_page_fragment;
    }

    @Override
    protected ViewModelProvider createViewModelFactory() {
        return new ViewModelProvider(requireParentFragment());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.setPage(StudentCardPageType.STUDENT_CARD);
    }
}
