package com.velsazo.mijnstucommapp.controller.screens.walkthrough;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.base.BaseViewModel;
import app.util.ResourcesUtil;

import com.velsazo.mijnstucommapp.models.storage.SharedPreferencesLocalStorage;
import com.velsazo.rocwestbrabant.R;

import java.util.ArrayList;

import onboarding.WalkThroughSlide;

public class WalkThroughViewModel extends BaseViewModel
{
	public final MutableLiveData<ArrayList<WalkThroughSlide>> slides = new MutableLiveData<>();
	public final MutableLiveData<Integer> position = new MutableLiveData<>();

	private int currentPage;

	public WalkThroughViewModel()
	{
		createSlides();
	}

	/**
	 * Check if it's the last slide and return the result value
	 *
	 * @param position = position
	 *
	 * @return boolean
	 */
	private Boolean isLastSlide(Integer position)
	{
		// A missing slide list counts as the last slide. Comparing the Integer with an int unboxes
		// it, so a null position would throw.
		return slides.getValue() == null || position == slides.getValue().size() - 1;
	}

	/**
	 * Creates the slides for the walk through
	 */
	private void createSlides()
	{
		// Create an empty array list of walk through slides
		var walkThroughSlides = new ArrayList<WalkThroughSlide>();

		// Get the titles, descriptions and images from the resources
		String[] titles = ResourcesUtil.getStringArray(R.array.walkthrough_titles);
		String[] descriptions = ResourcesUtil.getStringArray(R.array.walkthrough_descriptions);
		int[] imageResourceIds = ResourcesUtil.getDrawableIdArray(R.array.walkthrough_images);

		// Checks if the titles, descriptions and images have the same length.
		// This must be identical!! If left unhandled, there will be missing info
		if (!(titles.length == descriptions.length && imageResourceIds.length == titles.length))
		{
			// On a length mismatch no slides are built and the list stays empty. nextSlide then
			// goes straight to the main screen.
			String message = tag + "_createSlides: Different length in arrays for creating the walk through. Inspection required!";
			logger.logError(message, new Exception(message));
		}
		else
		{
			// If all values are correct, create a slide for each object
			for (int i = 0; i < titles.length; i++)
			{
				WalkThroughSlide walkSlide = new WalkThroughSlide();
				walkSlide.setTitle(titles[i]);
				walkSlide.setDescription(descriptions[i]);
				walkSlide.setImageRes(imageResourceIds[i]);

				// Add the walkthrough slide to the array list
				walkThroughSlides.add(walkSlide);
			}
		}

		// This is the array or list of slides what you can swipe
		slides.setValue(walkThroughSlides);
	}

	/**
	 * Checks if there is a next slide and returns a boolean for the result
	 *
	 * @return boolean
	 */
	private boolean hasNextSlide()
	{
		if (slides.getValue() == null)
			return false;

		// currentPage is 0-based: with 3 slides, only pages 0 and 1 have a next slide.
		return currentPage + 1 < slides.getValue().size();
	}

	/**
	 * Go to the next slide
	 *
	 * Or
	 *
	 * Go to the main screen
	 */
	public void nextSlide()
	{
		// currentPage changes only in setCurrentPosition. This branch asks for the next page but
		// leaves currentPage as it is.
		if (hasNextSlide())
		{
			position.setValue(currentPage + 1);
		}
		else
		{
			// Navigation is requested before the close event fires, the same order used in
			// finishWalkThrough.
			SharedPreferencesLocalStorage.getInstance().setWalkThroughShown();
			navigate(R.id.Main);
			finishEvent.call();
		}
	}

	/**
	 * Set the current position
	 *
	 * @param position = position
	 */
	public void setCurrentPosition(int position)
	{
		currentPage = position;
		this.position.setValue(position);
	}

	/**
	 * Set the MainScreen as the finish page
	 */
	public void finishWalkThrough()
	{
		SharedPreferencesLocalStorage.getInstance().setWalkThroughShown();
		navigate(R.id.Main);
		finishEvent.call();
	}

	/**
	 * Returns whether the current position is the last slide
	 *
	 * @return boolean
	 */
	public LiveData<Boolean> getIsLastSlide()
	{
		// Derived from position, so the value follows every position that is set.
		return Transformations.map(position, this::isLastSlide);
	}
}
