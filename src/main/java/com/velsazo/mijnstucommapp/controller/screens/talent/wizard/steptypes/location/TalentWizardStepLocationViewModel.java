/*
 * Backs the wizard step where the talent picks a location and a radius. A location comes from a
 * place search (autocomplete predictions from the Places client, then the place's coordinates),
 * from moving the map, or from the "use current location" entry, which needs Google Play services
 * and GPS. The choice is held in selectedAnswer and selectedLatLng, and the radius in
 * radiusAnswer. The screen must call setStep, setPlacesClient and setWizardViewModel before use,
 * because submitting, back presses, the step's color and icon and every search go through them.
 * onSubmit passes the radius answer to TalentWizardViewModel.onAnswerChosen, with the location
 * name and coordinates as extra answers, and combined LiveData from LiveDataUtils report whether
 * an answer can be submitted, which selection shows and whether the list is empty.
 */
package com.velsazo.mijnstucommapp.controller.screens.talent.wizard.steptypes.location;

import android.content.Intent;
import android.provider.Settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.base.BaseViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.velsazo.mijnstucommapp.config.ConfigProviderTalent;
import com.velsazo.mijnstucommapp.controller.screens.talent.wizard.TalentWizardViewModel;
import com.velsazo.mijnstucommapp.models.talent.Answer;
import com.velsazo.mijnstucommapp.models.talent.Step;
import com.velsazo.rocwestbrabant.R;

import app.dialog.ModalDialogBuilder;

import java.util.function.Predicate;


import java.util.ArrayList;
import java.util.List;

import app.livedata.LiveDataUtils;

import app.repository.TalentRepository;

import app.livedata.SingleLiveEvent;

import app.util.CommonIntentsUtils;
import app.util.DeviceConnectivityUtils;
import app.util.PlayServicesUtils;
import app.util.ResourcesUtil;

public class TalentWizardStepLocationViewModel extends BaseViewModel
{
    /**
     * Starts by letting every answer through; after any text change it keeps only titles that
     * contain the latest lowercased query. Only getEmptyState reads it.
     */
    private final MutableLiveData<Predicate<Answer>> answerFilter = new MutableLiveData<>();
    private final MutableLiveData<Answer> selectedAnswer = new MutableLiveData<>();
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Used for place search, place details and looking up a city name for a point, not only for
     * talent data.
     */
    private final TalentRepository placesRepository = new TalentRepository();
    private final ConfigProviderTalent configProvider = new ConfigProviderTalent();
    /**
     * Null until setPlacesClient is called; searches and place lookups pass it on as it is.
     */
    private PlacesClient placesClient;
    private TalentWizardViewModel wizardViewModel;

    public final MutableLiveData<Step> currentStep = new MutableLiveData<>();
    public final MutableLiveData<List<Answer>> answers = new MutableLiveData<>();
    public final MutableLiveData<Boolean> permissionMissing = new MutableLiveData<>();
    public final MutableLiveData<LatLng> selectedLatLng = new MutableLiveData<>();
    public final SingleLiveEvent<Object> permissionEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> clearSearchEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<Object> currentLocationEvent = new SingleLiveEvent<>();
    /**
     * Besides firing, it keeps its value, which getCurrentRadius, submitLocationAnswer and
     * onSubmit read as the current radius.
     */
    public final SingleLiveEvent<Answer> radiusAnswer = new SingleLiveEvent<>();

    public TalentWizardStepLocationViewModel()
    {
        super();
        answerFilter.setValue(answer -> true);
        clearSearchEvent.call();
        // Without Play services, permissionMissing starts true and the current location entry is
        // left out of the list.
        permissionMissing.setValue(!PlayServicesUtils.isGooglePlayServicesAvailable());
        answers.setValue(createCurrentLocationAnswers());
    }

    private void addCoordinateAnswers(List<Answer> additionalAnswers)
    {
        // Coordinates are added only when a point is known; with no point, the location answer
        // goes out without latitude and longitude.
        LatLng latLng = selectedLatLng.getValue();

        Answer latitudeAnswer = new Answer();
        Answer longitudeAnswer = new Answer();

        if (latLng != null)
        {
            // The coordinate is stored as text in the title and the content names which one it is,
            // e.g. title "51.5" with content "latitude".
            latitudeAnswer.setTitle(String.valueOf(latLng.latitude));
            latitudeAnswer.setContent("latitude");
            longitudeAnswer.setTitle(String.valueOf(latLng.longitude));
            longitudeAnswer.setContent("longitude");
            additionalAnswers.add(latitudeAnswer);
            additionalAnswers.add(longitudeAnswer);
        }
    }

    /**
     * Example: a radius title "10" gives 10; a missing answer or title gives 0, and a title such
     * as "10 km" fails to parse, is logged and also gives 0.
     */
    private int getCurrentRadius()
    {
        int radius = 0;
        if (radiusAnswer.getValue() != null && radiusAnswer.getValue().getTitle() != null)
        {
            try
            {
                radius = Integer.parseInt(radiusAnswer.getValue().getTitle());
            }
            catch (Exception e)
            {
                logger.logError(tag
                        + "_getCurrentRadius(); error getting the currentRadiusAnswer.getValue().getTitle()  ; "
                        + e.getMessage(), new Throwable(e));

            }
        }
        return radius;
    }

    private List<Answer> createCurrentLocationAnswers()
    {
        List<Answer> locationAnswers = new ArrayList<>();
        // Without Play services the list starts empty, so neither the first list nor later
        // prediction lists offer the current location entry.
        if (PlayServicesUtils.isGooglePlayServicesAvailable())
        {
            Answer currentLocationAnswer = new Answer();
            currentLocationAnswer.setTitle(ResourcesUtil.getString(R.string.talent_location_use_current_location));
            locationAnswers.add(currentLocationAnswer);
        }
        return locationAnswers;
    }

    private void fetchPlaceDetails(Answer item)
    {
        // For search answers the content holds the place id set in showPredictions, so only those
        // start a lookup, and its result goes to onPlaceFetched.
        if (item != null && item.getContent() != null)
            placesRepository.fetchPlaceLatLng(placesClient, item.getContent(), this::onPlaceFetched);
    }

    private void resetLocationSelection()
    {
        // Clears the chosen location and the search text and hides the permission prompt and the
        // keyboard; it runs when the current location entry is tapped.
        selectedAnswer.setValue(null);
        clearSearchEvent.call();
        permissionMissing.setValue(false);
        permissionEvent.call();
        hideKeyboardEvent.call();
    }

    private boolean isPermissionRequired()
    {
        return permissionMissing.getValue() != null && permissionMissing.getValue();
    }

    private void onPlaceFetched(FetchPlaceResponse response)
    {
        // Only the coordinates are kept; the selected answer's title stays the prediction's
        // primary text.
        Place place = response.getPlace();
        selectedLatLng.setValue(place.getLatLng());
    }

    private static Boolean areBothAnswersPresent(Answer answer, Answer radiusAnswer)
    {
        return answer != null && radiusAnswer != null;
    }

    private void onPredictionsFetched(FindAutocompletePredictionsResponse response)
    {
        showPredictions(response.getAutocompletePredictions());
    }

    /**
     * The query arrives lowercased from onSearchTextChanged and the title is lowercased here, so
     * case is ignored; an empty query matches every answer that has a title.
     */
    private static boolean matchesQuery(String query, Answer answer)
    {
        return answer.getTitle() != null && answer.getTitle().toLowerCase().contains(query);
    }

    private static Answer selectIfNotHidden(Boolean permissionMissing,
            Answer currentAnswer)
    {
        // A null flag shows the answer as it is, even when null; true hides it; false shows it
        // only if it has a title.
        if (permissionMissing != null && (permissionMissing || currentAnswer == null
                || currentAnswer.getTitle() == null))
        {
            return null;
        }
        else
        {
            return currentAnswer;
        }
    }

    private static void openLocationSettings()
    {
        CommonIntentsUtils.startIntentIfResolvable(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static Boolean isListEmptyAfterFilter(List<Answer> answers,
            Predicate<Answer> filter)
    {
        // Example: three answers that all fail the filter count as empty, just like an empty list.
        return answers.isEmpty()
                || answers.stream().filter(filter).count() == 0L;
    }

    private void showPredictions(List<AutocompletePrediction> predictions)
    {
        // Starting from createCurrentLocationAnswers keeps the current location entry at the top
        // of every result list when Play services are present.
        List<Answer> predictionAnswers = createCurrentLocationAnswers();
        for (AutocompletePrediction prediction : predictions)
        {
            // Passing null asks for the plain text, with no style for the matched parts.
            String title = prediction.getPrimaryText(null).toString();
            Answer answer = new Answer(title);
            answer.setContent(prediction.getPlaceId());
            // A prediction whose title equals the current selection's title is marked selected, so
            // the mark survives a new search.
            if (isSelectedTitle(title))
                answer.setSelected(true);
            predictionAnswers.add(answer);
        }
        answers.setValue(predictionAnswers);
    }

    private boolean isSelectedTitle(String title)
    {
        return selectedAnswer.getValue() != null && title.equals(selectedAnswer.getValue().getTitle());
    }

    private List<Answer> selectAnswer(List<Answer> answerList, Answer selectedAnswer)
    {
        // Works on the given list in place: every answer is unselected, then the answer found by
        // indexOf is marked and put back; a null or missing answer leaves them all unselected.
        List<Answer> updatedAnswers = answerList;
        if (updatedAnswers != null && !updatedAnswers.isEmpty())
        {
            updatedAnswers = clearSelections(updatedAnswers);
            int position = updatedAnswers.indexOf(selectedAnswer);
            if (selectedAnswer != null && position >= 0 && position < updatedAnswers.size())
            {
                selectedAnswer.setSelected(true);
                updatedAnswers.set(position, selectedAnswer);
            }
        }
        return updatedAnswers;
    }

    private void submitLocationAnswer()
    {
        // only submit answer if a location has been selected by the user
        if (selectedAnswer.getValue() != null && selectedLatLng.getValue() != null
                && radiusAnswer.getValue() != null && currentStep.getValue() != null)
        {
            // The order is location name, then latitude and longitude; the radius answer itself is
            // passed as the selected answer, so its next step decides where the wizard goes.
            List<Answer> additionalAnswers = new ArrayList<>();
            Answer locationAnswer = selectedAnswer.getValue();
            // overwrite the content with its identifier
            locationAnswer.setContent("city_name");
            additionalAnswers.add(locationAnswer);
            // also add the lat & lon of the point to the additional answers
            addCoordinateAnswers(additionalAnswers);

            Answer newRadiusAnswer = radiusAnswer.getValue();
            // The radius answer is tagged with the content "radius" and the step's answer type and
            // category before the wizard stores it.
            newRadiusAnswer.setContent("radius");
            newRadiusAnswer.setAnswerType(currentStep.getValue().getAnswerType());
            newRadiusAnswer.setCategory(currentStep.getValue().getCategoryName());

            if (currentStep.getValue() != null && currentStep.getValue().getCurrentStepId() != null) {
                wizardViewModel.onAnswerChosen(radiusAnswer.getValue(), currentStep.getValue()
                        .getCurrentStepId(), additionalAnswers);
            }
        }
    }

    /**
     * Changes the answers themselves and returns the same list.
     */
    private List<Answer> clearSelections(List<Answer> answers)
    {
        for (Answer answer : answers)
        {
            if (answer.getSelected())
                answer.setSelected(false);
        }
        return answers;
    }

    private void updateStepAnswers(Answer newAnswer)
    {
        Step step = currentStep.getValue();

        if (step != null)
            step.setPossibleAnswers(selectAnswer(step.getPossibleAnswers(), newAnswer));

        // Setting the same Step again notifies observers, so the tapped radius shows as selected.
        currentStep.setValue(step);
    }

    public int getStepColor() // get the step's color
    {
        // Both helpers return 0 until a step has been set.
        if (currentStep.getValue() != null) return wizardViewModel.getCategoryColor(currentStep.getValue());
        else return 0;
    }

    public int getStepIcon() // get the step's icon
    {
        if (currentStep.getValue() != null) return wizardViewModel.getCategoryIcon(currentStep.getValue());
        else return 0;
    }
    
    public LatLngBounds buildSearchBounds(double radiusMeters, LatLng centerPoint)
    {
        // if no center point is given, the rectangle centers around a default coordinate
        if (centerPoint == null)
            centerPoint = new LatLng(52.092876, 5.10448);

        // Moving the centre by radius times the square root of 2 along headings 225 and 45 puts
        // the corners radius metres to the south-west and north-east, so the box is a square with
        // half-side radius. Example: 1000 m gives corner offsets of about 1414 m and a box about 2
        // km wide, while 0 collapses it to the centre point.
        double halfDiagonal = radiusMeters * Math.sqrt(2);
        LatLng southwest = SphericalUtil.computeOffset(centerPoint, halfDiagonal, 225.0);
        LatLng northeast = SphericalUtil.computeOffset(centerPoint, halfDiagonal, 45.0);
        return new LatLngBounds(southwest, northeast);
    }

    public String getStepStructure() // get the step's structure (possible answers list or location list)
    {
        return configProvider.getStepStructure();
    }

    public void reset()
    {
    }

    public LiveData<Boolean> canSubmitAnswer() // if the user can move to the next wizard step
    {
        // Goes through areBothAnswersPresent, so the result is true only when both a location
        // answer and a radius answer are set.
        return LiveDataUtils.combine(selectedAnswer, radiusAnswer,
                TalentWizardStepLocationViewModel::areBothAnswersPresent);
    }

    public void setRadiusAnswer(Answer radiusAnswer) // set the user's radius answer
    {
        updateStepAnswers(radiusAnswer); // set the tapped radius answer to selected in the UI
        this.radiusAnswer.setValue(radiusAnswer); // store the radius answer in this viewmodel
    }

    public void onAnswerClicked(Answer answer) // user clicks on location by search
    {
        String useCurrentLocationText = ResourcesUtil.getString(R.string.talent_location_use_current_location);
        // The current location entry is recognised by its display text. Any other answer, or null,
        // becomes the selection and gets its coordinates fetched; the entry itself is only marked
        // in the list, and the selection is cleared.
        if (answer == null || answer.getTitle() == null || !answer.getTitle().equals(useCurrentLocationText)) {
            permissionMissing.setValue(false);
            hideKeyboardEvent.call();
            permissionEvent.call();
            selectedAnswer.setValue(answer);
            fetchPlaceDetails(answer);
            List<Answer> updatedAnswers = selectAnswer(answers.getValue(), answer);
            answers.setValue(updatedAnswers);
        } else {
            List<Answer> updatedAnswers = selectAnswer(answers.getValue(), answer);
            answers.setValue(updatedAnswers);
            resetLocationSelection();
        }
    }

    public void onMapLocationSelected(LatLng latLng) // user gets lat-lon by moving map
    {
        // A point from the map replaces coordinates that came from a search, and the city name
        // found for it becomes the title of the new location answer.
        selectedLatLng.setValue(latLng);
        String cityNameForLatLng = this.placesRepository.getCityForLatLng(latLng);
        Answer locationAnswer = new Answer(cityNameForLatLng);
        selectedAnswer.setValue(locationAnswer);
    }

    public void onCurrentLocationClicked() // user clicks on "use current location"
    {
        // only perform this action if gps is enabled
        if (!DeviceConnectivityUtils.isGpsEnabled()) {
            // With GPS off, a dialog offers the location settings; otherwise currentLocationEvent
            // fires for the screen.
            showLocationServicesDialog();
        } else {
            currentLocationEvent.call();
        }
    }

    public void onLocationCleared()
    {
        selectedAnswer.setValue(null);
        clearSearchEvent.call();
    }

    @Override
    public void onBackPressed()
    {
        // While the permission prompt is showing, back only hides it; otherwise the wizard handles
        // the back press.
        if (isPermissionRequired())
        {
            permissionMissing.setValue(false);
            permissionEvent.call();
        }
        else
        {
            wizardViewModel.onBackPressed();
        }
    }

    public void onSubmit()
    {
        // This checks only the two answers; submitLocationAnswer also needs coordinates and a
        // step, and does nothing without them.
        boolean isLocationAnswerProvided =
                selectedAnswer.getValue() != null && radiusAnswer.getValue() != null;
        if (isLocationAnswerProvided)
        {
            submitLocationAnswer();
        }
    }

    public void showPermissionPrompt()
    {
        permissionMissing.setValue(true);
    }

    public void onSearchTextChanged(CharSequence query)
    {
        String queryString = query.toString().toLowerCase();
        searchQuery.setValue(queryString);

        // search for the address the user searched for
        if (query.toString().length() > 0)
        {
            int radius = getCurrentRadius();
            LatLngBounds bounds = buildSearchBounds(radius, selectedLatLng.getValue());
            placesRepository.searchAddressPredictions(placesClient, queryString,
                    bounds, this::onPredictionsFetched);
        }

        answerFilter.setValue(answer -> matchesQuery(queryString, answer));
    }

    public void setStep(Step step)
    {
        currentStep.setValue(step);
    }

    public void setPlacesClient(PlacesClient placesClient)
    {
        this.placesClient = placesClient;
    }

    public LiveData<Answer> getVisibleSelection()
    {
        return LiveDataUtils.combine(permissionMissing, selectedAnswer,
                TalentWizardStepLocationViewModel::selectIfNotHidden);
    }

    public boolean isPlayServicesUnavailable() {
        return !PlayServicesUtils.isGooglePlayServicesAvailable();
    }

    public boolean isCurrentLocationAnswer(Answer answer) {
        // An answer counts when it is selected or carries the entry's text, so a selected search
        // result counts as well.
        return (answer.getSelected() ||
                (answer.getTitle() != null
                        && answer.getTitle()
                        .equals(ResourcesUtil.getString(R.string.talent_location_use_current_location))));
    }

    public void showLocationServicesDialog() {
        ModalDialogBuilder dialog = new ModalDialogBuilder();
        dialog.setTitle(R.string.talent_location_dialog_title);
        dialog.setDescription(R.string.talent_location_dialog_content);
        // OK opens the system location settings, but only if some app can handle that intent.
        dialog.setPositiveAction(TalentWizardStepLocationViewModel::openLocationSettings);
        dialog.setPositiveButton(R.string.dialog_ok);
        dialog.setNegativeButton(R.string.dialog_cancel);
        navigate(R.id.action_TalentStepLocation_to_modalDialog, false,
                "modal_dialog", dialog);
    }

    public LiveData<Boolean> getEmptyState() {
        return LiveDataUtils.combine(answers, answerFilter,
                TalentWizardStepLocationViewModel::isListEmptyAfterFilter);
    }

    public void setWizardViewModel(TalentWizardViewModel wizardViewModel) {
        this.wizardViewModel = wizardViewModel;
    }
}
