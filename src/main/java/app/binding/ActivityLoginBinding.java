/*
 * Binds the login screen by hand to a LoginViewModel. The constructor finds the views of the four
 * login cards and fills the environment spinner, setVariable captures the view model's LiveData
 * and attaches listeners, and executeBindings pushes the view model's state into the views. Input
 * flows back through TextWatchers and click listeners, while the nine LiveData registrations make
 * any change of that state rebind. A dirty bit, guarded by the binding's own lock, records a
 * pending rebind. Until setVariable is called, executeBindings binds nothing.
 */
package app.binding;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velsazo.mijnstucommapp.controller.screens.login.DeploymentStage;
import com.velsazo.mijnstucommapp.controller.screens.login.LoginViewModel;
import com.velsazo.mijnstucommapp.controller.screens.login.UserType;
import com.velsazo.rocwestbrabant.R;

/**
 * Binding of login_activity (variable 58 = LoginViewModel). The four cards are grouped as the
 * included bindings loginCardView (student), loginParent (external user), loginDemo and loginSso.
 * The user name and password fields are two-way bound to the view model.
 */
public class ActivityLoginBinding extends ViewDataBinding {

    /**
     * Wraps the student card; its views are looked up inside this card's root only.
     */
    public static class LoginCardViewBinding {
        public final View root;
        public final LinearLayout loginCardInput;
        public final TextInputEditText usernameEdit;
        public final TextInputEditText passwordEdit;
        public final Button loginButton;
        public final ProgressBar progressBar;
        public final Button loginAsExternalButton;
        public final Button loginHelpButton;

        LoginCardViewBinding(View root) {
            this.root = root;
            loginCardInput = (LinearLayout) root;
            usernameEdit = root.findViewById(R.id.usernameEdit);
            passwordEdit = root.findViewById(R.id.passwordEdit);
            loginButton = root.findViewById(R.id.loginButton);
            progressBar = root.findViewById(R.id.progressBar);
            loginAsExternalButton = root.findViewById(R.id.loginAsExternalButton);
            loginHelpButton = root.findViewById(R.id.loginHelpButton);
        }
    }

    public static class LoginParentBinding {
        public final LinearLayout loginCardExternal;
        public final TextInputEditText externalUsernameEdit;
        public final TextInputEditText externalPasswordEdit;
        public final Button externalLoginButton;
        public final ProgressBar progressBar;
        public final Button loginAsStudentButton;

        LoginParentBinding(View root) {
            loginCardExternal = (LinearLayout) root;
            externalUsernameEdit = root.findViewById(R.id.externalUsernameEdit);
            externalPasswordEdit = root.findViewById(R.id.externalPasswordEdit);
            externalLoginButton = root.findViewById(R.id.externalLoginButton);
            progressBar = root.findViewById(R.id.externalProgressBar);
            loginAsStudentButton = root.findViewById(R.id.loginAsStudentButton);
        }
    }

    /**
     * The demo registration form has no progress bar, so loading only disables its button.
     */
    public static class LoginDemoBinding {
        public final LinearLayout llActivityFormCardview;
        public final TextInputEditText firstNameEdit;
        public final TextInputLayout firstNameLayout;
        public final TextInputEditText lastNameEdit;
        public final TextInputLayout lastNameLayout;
        public final TextInputEditText organizationEdit;
        public final TextInputLayout organizationLayout;
        public final TextInputEditText emailEdit;
        public final TextInputLayout emailLayout;
        public final TextInputEditText jobTitleEdit;
        public final TextInputLayout jobTitleLayout;
        public final TextInputEditText phoneEdit;
        public final TextInputLayout phoneLayout;
        public final CheckBox optInCheck;
        public final Button demoLoginButton;

        LoginDemoBinding(View root) {
            llActivityFormCardview = (LinearLayout) root;
            firstNameEdit = root.findViewById(R.id.firstNameEdit);
            firstNameLayout = root.findViewById(R.id.firstNameLayout);
            lastNameEdit = root.findViewById(R.id.lastNameEdit);
            lastNameLayout = root.findViewById(R.id.lastNameLayout);
            organizationEdit = root.findViewById(R.id.organizationEdit);
            organizationLayout = root.findViewById(R.id.organizationLayout);
            emailEdit = root.findViewById(R.id.emailEdit);
            emailLayout = root.findViewById(R.id.emailLayout);
            jobTitleEdit = root.findViewById(R.id.jobTitleEdit);
            jobTitleLayout = root.findViewById(R.id.jobTitleLayout);
            phoneEdit = root.findViewById(R.id.phoneEdit);
            phoneLayout = root.findViewById(R.id.phoneLayout);
            optInCheck = root.findViewById(R.id.optInCheck);
            demoLoginButton = root.findViewById(R.id.demoLoginButton);
        }
    }

    public static class LoginSsoBinding {
        public final LinearLayout rlLoginSso;
        public final Button ssoLoginButton;
        public final ProgressBar progressBar;

        LoginSsoBinding(View root) {
            rlLoginSso = (LinearLayout) root;
            ssoLoginButton = root.findViewById(R.id.ssoLoginButton);
            progressBar = root.findViewById(R.id.ssoProgressBar);
        }
    }

    public final FrameLayout activityLoginContainer;
    public final LinearLayout loginRoot;
    public final Spinner environmentSpinner;
    public final LoginCardViewBinding loginCardView;
    public final LoginParentBinding loginParent;
    public final LoginDemoBinding loginDemo;
    public final LoginSsoBinding loginSso;

    private LoginViewModel viewModel;
    private LiveData<Boolean> credentialsValid;
    private LiveData<Boolean> demoStudent;
    private LiveData<Boolean> oAuthLogin;
    /**
     * Bit 0x1 means a full rebind is pending and 0x2 that a registered LiveData changed. Starting
     * at 0x1 keeps hasPendingBindings true until the first executeBindings.
     */
    private long dirty = 0x1L;

    public ActivityLoginBinding(DataBindingComponent component, View root) {
        // The 9 sets how many LiveData slots the base class keeps, so executeBindings may only use
        // indices 0 to 8.
        super(component, root, 9);
        activityLoginContainer = (FrameLayout) root;
        loginRoot = root.findViewById(R.id.loginRoot);
        environmentSpinner = root.findViewById(R.id.environmentSpinner);
        loginCardView = new LoginCardViewBinding(root.findViewById(R.id.loginCardInput));
        loginParent = new LoginParentBinding(root.findViewById(R.id.loginCardExternal));
        loginDemo = new LoginDemoBinding(root.findViewById(R.id.llActivityFormCardview));
        loginSso = new LoginSsoBinding(root.findViewById(R.id.rlLoginSso));
        // The spinner's positions follow the order of DeploymentStage.getAllValues, and the view
        // model's environment value is read as such a position.
        environmentSpinner.setAdapter(new ArrayAdapter<>(root.getContext(),
                android.R.layout.simple_spinner_dropdown_item, DeploymentStage.getAllValues()));
        // The root's plain tag is cleared, then setRootTag marks the root as belonging to this
        // binding so it can be found again from the view.
        root.setTag(null);
        setRootTag(root);
        // Schedules the first pass; with no view model yet, executeBindings returns early.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, dropping the 0x2 bit since a full pass covers it.
            dirty = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The validity, demo and OAuth LiveData are taken from the view model once and kept, so
        // executeBindings registers the same objects on every pass.
        if (variableId == BR.viewModel) {
            viewModel = (LoginViewModel) variable;
            credentialsValid = viewModel.observeCredentialsValid();
            demoStudent = viewModel.observeDemoStudent();
            oAuthLogin = viewModel.observeOAuthLogin();
            bindListeners();
            synchronized (this) {
                dirty |= 0x1L;
            }
            notifyPropertyChanged(BR.viewModel);
            super.requestRebind();
            return true;
        }
        // Any other id is not a variable of this layout, and false tells the caller it was
        // ignored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Every registered LiveData sets the same bit whatever its slot, and returning true tells
        // the base class to schedule a rebind.
        synchronized (this) {
            dirty |= 0x2L;
        }
        return true;
    }

    private void bindListeners() {
        final LoginViewModel vm = viewModel;
        // Both cards share the user name and password LiveData, so text typed on one card appears
        // on the other at the next rebind.
        bindText(loginCardView.usernameEdit, vm.getUserName());
        bindText(loginCardView.passwordEdit, vm.getPassword());
        bindText(loginParent.externalUsernameEdit, vm.getUserName());
        bindText(loginParent.externalPasswordEdit, vm.getPassword());
        // All four submit buttons call onSubmitClicked with no argument, so the card that was used
        // is not passed on.
        loginCardView.loginButton.setOnClickListener(v -> vm.onSubmitClicked());
        loginParent.externalLoginButton.setOnClickListener(v -> vm.onSubmitClicked());
        loginDemo.demoLoginButton.setOnClickListener(v -> vm.onSubmitClicked());
        loginSso.ssoLoginButton.setOnClickListener(v -> vm.onSubmitClicked());
        // Both toggle buttons only call clearLoginFields here; which card is shown follows
        // getUserType in executeBindings.
        loginCardView.loginAsExternalButton.setOnClickListener(v -> vm.clearLoginFields());
        loginParent.loginAsStudentButton.setOnClickListener(v -> vm.clearLoginFields());
        loginCardView.loginHelpButton.setOnClickListener(v -> vm.openLoginHelp());
        loginDemo.optInCheck.setOnCheckedChangeListener((b, checked) -> vm.setOptIn(checked));
        Integer selected = vm.getEnvironment().getValue();
        // The saved position is applied before the listener is attached and only if the spinner
        // has it. For example, value 2 with three stages selects the third, while value 5 is
        // skipped.
        if (selected != null && selected < environmentSpinner.getCount()) {
            environmentSpinner.setSelection(selected, false);
        }
        environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Integer current = vm.getEnvironment().getValue();
                // Reloads the config only when the chosen position differs from the view model's
                // environment, so selections that match it cause no reload. A null environment
                // counts as different, so any selection then reloads.
                if (current == null || current != position) {
                    vm.reloadConfig(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private static void bindText(EditText editText, MutableLiveData<String> target) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the write when the text already matches, as it does after setText copies
                // the value in. This stops a loop from text to LiveData and back.
                if (!s.toString().equals(target.getValue())) {
                    target.setValue(s.toString());
                }
            }
        });
    }

    private static void setText(EditText editText, String value) {
        String text = value == null ? "" : value;
        // Leaves an equal text alone, which keeps the cursor where the user is typing; a null
        // value shows as empty.
        if (!text.equals(editText.getText().toString())) {
            editText.setText(text);
        }
    }

    private static boolean isTrue(LiveData<Boolean> liveData) {
        // A missing LiveData or a null value counts as false.
        return liveData != null && Boolean.TRUE.equals(liveData.getValue());
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the view model is read, so a change arriving during this pass sets a
            // bit again and is bound in a later pass.
            dirty = 0;
        }
        final LoginViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Slots 0 to 8 match the count given to the constructor; registering again on each pass
        // keeps the current LiveData objects observed.
        updateLiveDataRegistration(0, vm.getUserName());
        updateLiveDataRegistration(1, vm.getPassword());
        updateLiveDataRegistration(2, credentialsValid);
        updateLiveDataRegistration(3, demoStudent);
        updateLiveDataRegistration(4, oAuthLogin);
        updateLiveDataRegistration(5, vm.getUserType());
        updateLiveDataRegistration(6, vm.isLoading);
        updateLiveDataRegistration(7, vm.getRegistrationValid());
        updateLiveDataRegistration(8, vm.getEnvironment());

        setText(loginCardView.usernameEdit, vm.getUserName().getValue());
        setText(loginCardView.passwordEdit, vm.getPassword().getValue());
        setText(loginParent.externalUsernameEdit, vm.getUserName().getValue());
        setText(loginParent.externalPasswordEdit, vm.getPassword().getValue());

        // An external user sees only the external card. Otherwise the SSO and demo cards follow
        // their flags, both showing if both are set, and the student card shows only when neither
        // is set. For example, a student with oAuthLogin true and demoStudent null sees the SSO
        // card alone.
        boolean external = vm.getUserType().getValue() == UserType.EXTERNAL_USER;
        boolean sso = isTrue(oAuthLogin);
        boolean demo = isTrue(demoStudent);
        show(loginParent.loginCardExternal, external);
        show(loginSso.rlLoginSso, !external && sso);
        show(loginDemo.llActivityFormCardview, !external && demo);
        show(loginCardView.loginCardInput, !external && !sso && !demo);

        // While loading, every submit button is disabled and the three cards that have a progress
        // bar show it.
        boolean loading = isTrue(vm.isLoading);
        show(loginCardView.progressBar, loading);
        show(loginParent.progressBar, loading);
        show(loginSso.progressBar, loading);
        // The student and external buttons need valid credentials and the demo button a valid
        // registration; the SSO button needs only that nothing is loading.
        loginCardView.loginButton.setEnabled(!loading && isTrue(credentialsValid));
        loginParent.externalLoginButton.setEnabled(!loading && isTrue(credentialsValid));
        loginDemo.demoLoginButton.setEnabled(!loading && isTrue(vm.getRegistrationValid()));
        loginSso.ssoLoginButton.setEnabled(!loading);

        // One tint from the view model is applied to all four submit buttons.
        ColorStateList buttonTint = ColorStateList.valueOf(vm.getLoginButtonColor());
        loginCardView.loginButton.setBackgroundTintList(buttonTint);
        loginParent.externalLoginButton.setBackgroundTintList(buttonTint);
        loginDemo.demoLoginButton.setBackgroundTintList(buttonTint);
        loginSso.ssoLoginButton.setBackgroundTintList(buttonTint);
        loginCardView.loginAsExternalButton.setTextColor(vm.getLoginExternalToggleColor());
        loginParent.loginAsStudentButton.setTextColor(vm.getLoginStudentToggleColor());
        loginCardView.loginHelpButton.setTextColor(vm.getFaqButtonColor());
        // The switch to external login and the help button are hidden, not just disabled, when the
        // view model turns them off.
        show(loginCardView.loginAsExternalButton, vm.isExternalAccessEnabled());
        show(loginCardView.loginHelpButton, vm.hasLoginHelpUrl());

        Integer environment = vm.getEnvironment().getValue();
        // Moves the spinner only when the view model's position is in range and differs from the
        // one shown. The listener then sees equal values and does not reload.
        if (environment != null && environment < environmentSpinner.getCount()
                && environmentSpinner.getSelectedItemPosition() != environment) {
            environmentSpinner.setSelection(environment, false);
        }
    }
}
