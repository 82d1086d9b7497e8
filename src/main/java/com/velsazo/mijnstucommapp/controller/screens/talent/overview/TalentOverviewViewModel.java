/*
 * Shows the talent's vacancy matches and sends the user back to the talent start screen when there
 * is no profile or loading fails. The constructor puts the screen in SEARCHING, starts a load and
 * observes the public matches LiveData forever, so hasData follows whether the list is non-empty;
 * that observer is removed again in onCleared. Each load adds a repository LiveData as a source of
 * matches, and onMatchesChanged passes successes to handleMatchesResult and errors to handleError.
 * Deleting runs from showDeleteDialog through a modal dialog to deleteTalentProfile and
 * handleDeleteResult. Most navigation targets depend on fragmentOpenedViaBottomBar.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.overview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.base.BaseViewModel;

import com.velsazo.mijnstucommapp.models.talent.Match;
import com.velsazo.rocwestbrabant.R;

import app.dialog.ModalDialogBuilder;

import java.util.List;

import app.network.NetworkResponse;
import app.network.NetworkingError;
import app.network.ResponseState;

import app.repository.TalentRepository;

import app.resource.ErrorType;
import app.resource.Resource;

import app.util.DarkModeUtils;
import app.util.FontUtils;
import app.util.ResourcesUtil;

import com.amulyakhare.textdrawable.TextDrawable;

public class TalentOverviewViewModel extends BaseViewModel
{
    /**
     * Fed by the sources added in loadMatches, but within this class it is set only by
     * handleMatchesResult, so observers get the unwrapped list and never the Resource wrapper.
     */
    public final MediatorLiveData<List<Match>> matches = new MediatorLiveData<>();
    public final MutableLiveData<TalentOverviewState> state = new MutableLiveData<>();

    private final Observer<List<Match>> matchesObserver = this::updateEmptyState;
    private final TalentRepository repository = new TalentRepository();

    public TalentOverviewViewModel()
    {
        super();
        // Set before the first load so the searching state shows while the request runs.
        state.setValue(TalentOverviewState.SEARCHING);
        loadMatches(false);
        matches.observeForever(matchesObserver);
    }

    private void loadMatches(boolean forceRefresh)
    {
        // Set true before the source is added; onMatchesChanged then keeps it equal to whether the
        // resource is still LOADING.
        isLoading.setValue(true);
        LiveData<Resource<List<Match>>> source = repository.getSearchMatches(repository.getTalentHash(), forceRefresh);
        matches.addSource(source, this::onMatchesChanged);
    }

    private void handleMatchesResult(Resource<List<Match>> resource)
    {
        // A successful resource without data clears the sent flag and leads to the start screen,
        // while a present but empty list shows the NO_MATCHES state instead.
        if (resource.hasData())
        {
            matches.setValue(resource.getData());
            if (resource.getData().isEmpty())
            {
                state.setValue(TalentOverviewState.NO_MATCHES);
            }
            else
            {
                state.setValue(TalentOverviewState.VACANCIES);
            }
        }
        else
        {
            repository.clearTalentProfileSent();
            navigate(R.id.action_Talent_to_TalentStart);
        }
    }

    private void onMatchesChanged(Resource<List<Match>> resource)
    {
        if (resource != null)
        {
            // Every status updates the spinner, but only a success, or an error that carries a
            // NetworkingError, leads to further handling.
            isLoading.setValue(resource.status == ErrorType.LOADING);
            if (resource.isSuccess())
            {
                handleMatchesResult(resource);
            }
            else if (resource.isError() && resource.getError() != null)
            {
                handleError(resource.getError());
            }
        }
    }

    private void updateEmptyState(List<Match> matches)
    {
        // Both null and empty count as no data: a list of 3 matches sets true, an empty list
        // false.
        hasData.setValue(matches != null && !matches.isEmpty());
    }

    /**
     * A null response does nothing: neither the error branch nor the navigation runs.
     */
    private void handleDeleteResult(NetworkResponse<Void> response)
    {
        // A failure is handled as an error; after a delete the profile is gone, so the start
        // screen opens (by its id: the answer can come while the dialog is still showing).
        if (response != null && response.getState() == ResponseState.FAILED)
            handleError(response.getError());
        else if (response != null)
        {
            repository.clearTalentProfileSent();
            navigate(R.id.TalentStart);
        }
    }

    private void logMatchOpened(Match match)
    {
        Bundle bundle = new Bundle();
        bundle.putString("match_id", String.valueOf(match.getId()));
        bundle.putString("provider_name", match.getProvider());
        bundle.putString("provider_id", match.getProviderId());
        analytics.logEvent("talent_open_match", bundle);
    }

    // ---- Error Handling ----
    private void handleError(NetworkingError error)
    {
        // Code -200 keeps the user on this screen in the NO_INTERNET state; any other code, or a
        // null error, clears the sent flag and leaves for the start screen.
        if (error != null && error.getCode() == -200)
        {
            state.setValue(TalentOverviewState.NO_INTERNET);
        }
        else
        {
            repository.clearTalentProfileSent();
            // When opened from the bottom bar, TalentStart opens directly with the flag passed on;
            // otherwise this screen is popped first and the More-to-TalentStart action runs.
            if (fragmentOpenedViaBottomBar.getValue() != null && fragmentOpenedViaBottomBar.getValue())
            {
                navigate(R.id.TalentStart, fragmentOpenedViaBottomBar.getValue());
            }
            else
            {
                navigateBackEvent.call();
                navigate(R.id.action_More_to_TalentStart);
            }
        }
    }

    private void deleteTalentProfile()
    {
        repository.deleteVacancyContact(repository.getTalentHash(), this::handleDeleteResult);
    }

    public Drawable getCompanyIcon(Match match)
    {
        // Example: the name "acme" gives "AC"; a null, empty or one-letter name leaves the text
        // empty, so a plain round blue badge is drawn.
        String letter = "";
        if (match.getCompany() != null && match.getCompany().getName() != null
                && !match.getCompany().getName().isEmpty() && match.getCompany().getName().length() >= 2)
        {
            letter = match.getCompany().getName().substring(0, 2).toUpperCase(); // first 2 letters of company name
        }
        return TextDrawable.builder()
                .beginConfig()
                .bold()
                .fontSize(ResourcesUtil.getResources().getDimensionPixelSize(R.dimen.text_drawable_text_size))
                .useFont(FontUtils.getRegularTypeface())
                .endConfig()
                .buildRound(letter, ResourcesUtil.getColor(R.color.default_blue));
    }

    public String getCompanyLocationText(Match match)
    {
        String result;
        // Example: company "Acme" at location "Town" gives "Acme | Town"; a missing match,
        // company, name or location gives "-".
        if (match != null && match.getCompany() != null && match.getLocation() != null && match.getCompany().getName() != null)
            result = match.getCompany().getName() + " | " + match.getLocation();
        else
            result = "-";
        return result;
    }

    public Integer getSearchAnimation()
    {
        if (DarkModeUtils.isDarkModeActive()) return R.raw.night_seach_animation;
        return R.raw.search_animation;
    }

    /**
     * Opened from the bottom bar, this screen lies on top of TalentStart, which stays below it.
     */
    private boolean isNestedFlow()
    {
        return Boolean.TRUE.equals(fragmentOpenedViaBottomBar.getValue());
    }

    public void showDeleteDialog()
    {
        // In the nested flow the delete confirmation is skipped and the TalentStart action runs
        // instead.
        if (!isNestedFlow())
        {
            ModalDialogBuilder dialog = new ModalDialogBuilder();
            dialog.setTitle(R.string.talent_delete_dialog_title);
            dialog.setDescription(R.string.talent_delete_dialog_description);
            dialog.setPositiveButton(R.string.dialog_ok);
            dialog.setPositiveAction(this::deleteTalentProfile);
            dialog.setNegativeButton(R.string.dialog_cancel);
            navigate(R.id.action_Talent_to_ModalDialog, false, "modal_dialog", dialog);
        }
        else
        {
            navigate(R.id.action_Talent_to_TalentStart, false);
        }
    }

    public void onMatchClicked(Match match)
    {
        // Logged before navigating; logMatchOpened reads the id and provider fields, so the match
        // must not be null.
        logMatchOpened(match);
        navigate(R.id.action_Talent_to_TalentDetail, false, "VACANCY_ITEM", match);
    }

    @Override
    public void onBackPressed()
    {
        navigateBackEvent.call();
        // The second back event in the nested flow also pops the TalentStart screen beneath, so
        // both close together.
        if (isNestedFlow()) navigateBackEvent.call();
    }

    @Override
    public void onRetry()
    {
        // Retry passes forceRefresh false, unlike onRefresh, which forces a new fetch.
        loadMatches(false);
    }

    @Override
    public void onRefresh()
    {
        isRefreshing.setValue(true);
        loadMatches(true);
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        // observeForever has no lifecycle owner, so the observer added in the constructor has to
        // be removed here by hand.
        matches.removeObserver(matchesObserver);
    }
}
