package com.velsazo.mijnstucommapp.models.storage;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.mijnstucommapp.models.check_in.SpaceRegistration;
import com.velsazo.mijnstucommapp.models.config.Config;
import com.velsazo.mijnstucommapp.models.survey.Survey;
import com.velsazo.rocwestbrabant.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.util.StringUtils;

/**
 * Keeps strings in app-private files. Each file holds one Java-serialized String, not plain text,
 * so readObject and writeObject must stay paired.
 */
public class FileLocalStorage
{
	// ==================
	// private properties
	// ==================

	private final String tag = getClass().getSimpleName();

	private final Context context;
	private final Resources resources;

	/**
	 * Null until setInstanceWithContext runs, so getInstance returns null before that.
	 */
	private static FileLocalStorage instance;
	private static final String EXTENSION = ".bin";
	private static final String CHECK_IN_NOTIFICATIONS = "check_in_notifications";
	private static final String CONFIG = "config";

	private void deleteFileWithFileName(String filename) {
		// Slashes are removed because app-private file names can't contain path separators.
		// readObject and writeObject strip them the same way, so all three resolve to the same
		// file.
		filename = filename.replace("/", "");
		context.deleteFile(filename + EXTENSION);
	}

	public static FileLocalStorage getInstance() {
		return instance;
	}

	/**
	 * Private constructor of the class to set the context
	 *
	 * @param context = context
	 */
	private FileLocalStorage(Context context)
	{
		this.context = context;
		this.resources = context.getResources();
	}

	/**
	 * Accepts either a JSON array or a single object and returns a list. Empty input, other JSON
	 * values and parse failures give an empty list, and failures are reported.
	 */
	private List<SpaceRegistration> getSpaceRegistrationFromJSON(String objectString) {
		Gson parser = new GsonBuilder().create();
		StringReader json = new StringReader(objectString);

		Object jsonValue = null;

		try {
			if (StringUtils.isNotNullOrEmpty(objectString)) {
				// Only the first value is tokenized, to choose a branch. The reader json is
				// consumed by whichever branch then runs.
				jsonValue = new JSONTokener(objectString).nextValue();
			}
		} catch (JSONException ex) {
			// something went wrong
			// return empty arraylist
			CrashReporter.logError(tag + "_getSpaceRegistrationFromJSON() - something went wrong : " + ex.getMessage(), new Exception(ex));
		}


		// Check if the final JSON Data is a JSONArray
		if (jsonValue instanceof JSONArray) {
			try {
				// Define the desired type (List<SpaceRegistration>) at runtime for GSON
				Type desiredType = new TypeToken<List<SpaceRegistration>>() {
				}.getType();

				List<SpaceRegistration> objectList = parser.fromJson(json, desiredType);

				return objectList;

			}
			catch (JsonSyntaxException exception) {

				// Log if there is a wrong call (or when someone forgot [ or ] ).
				CrashReporter.logError(tag + "_getSpaceRegistrationFromJSON: Wrong call / different format \n" + objectString, new JsonSyntaxException(exception));
			}
		}

		// Check if the final JSON Data is a JSONObject
		else if (jsonValue instanceof JSONObject) {
			// A single object is wrapped in a one-element list, so callers always get a list.
			try {
				// Create an temp ArrayList to convert that to the desired
				List<SpaceRegistration> objectList = new ArrayList<>();

				// Convert the string to an item, and add that item to the ArrayList
				SpaceRegistration item = parser.fromJson(json, SpaceRegistration.class);
				objectList.add(item);

				return objectList;
			}
			catch (JsonSyntaxException exception) {
				// Log if there is a wrong call (or when someone forgot [ or ]).
				CrashReporter.logError(tag + "_getSpaceRegistrationFromJSON: Wrong call / different format \n" + objectString, new JsonSyntaxException(exception));
			}
		}

		// Return an empty array list
		return new ArrayList<>();
	}

	/**
	 * Get Surveys from a Single Object Or an Array of Objects
	 * in a way so that it returns an array list
	 *
	 * @param json = json
	 * @return ArrayList
	 */
	private ArrayList<Survey> getSurveyFromJSON(String json)
	{
		// Create instances of string reader and object parser
		Gson gs = new GsonBuilder().create();
		// readObject never returns null, so json is non-null here. Only the first character
		// selects a branch, so any other start, leading whitespace included, gives an empty list.
		StringReader jr = new StringReader(json);


		//#region Check if we need to return a array list or get a array list
		// -------------------------------------------------------------------------------------
		// On this region we check (or did check) if we expect a
		// array list or a single object. To handle this we use classes to convert
		// the string to an array list or single object with try and catch
		// -------------------------------------------------------------------------------------

		// Check if the json starts with an array symbol [
		// This is needed so we don't have to make useless call tries
		if (json.startsWith("[")) {
			try {
				// Define the desired type (List<Surveys>) at runtime for GSON
				Type desiredType = new TypeToken<List<Survey>>() {
				}.getType();

				return gs.fromJson(jr, desiredType);
			}
			catch (JsonSyntaxException ex) {

				// Log if there is a wrong call (or when someone forgot [ or ] ).
				CrashReporter.logError(tag + "_getSurveyFromJSON: Wrong call / different format \n" + json, new JsonSyntaxException(ex));
			}
		}

		// Check if the json starts with an object symbol {
		else if (json.startsWith("{")) {
			try {
				// Create an temp ArrayList to convert that to the desired
				// ArrayList type and then the do convert the object
				ArrayList<Survey> surveys = new ArrayList<>();

				// Convert the string to an item, and add that item to the ArrayList
				Survey item = gs.fromJson(jr, Survey.class);
				surveys.add(item);

				return surveys;
			}
			catch (JsonSyntaxException ex) {

				// Log if there is a wrong call (or when someone forgot [ or ]).
				CrashReporter.logError(tag + "_getSurveyFromJSON: Wrong call / different format \n" + json, new JsonSyntaxException(ex));
			}
		}
		//#endregion

		// Return an empty array list
		return new ArrayList<>();
	}

	private String readObject(String objectFileName)
	{
		objectFileName = objectFileName.replace("/", "");

		String object = "";
		try (FileInputStream fis = context.openFileInput(objectFileName);
			 ObjectInputStream is = new ObjectInputStream(fis))
		{

			// The cast matches writeObject, which stores a single String per file.
			object = (String) is.readObject();
		}
		catch (Exception ex)
		{
			// A missing file is normal and is not reported, and on first run no read error is
			// reported at all. This requires SharedPreferencesLocalStorage to be initialized
			// first.
			boolean isFirstTime = SharedPreferencesLocalStorage.getInstance().isFirstRun();
			if (!isFirstTime && !(ex instanceof FileNotFoundException)) {
				CrashReporter.logError(tag + "_readObject: Could not read filename: " + objectFileName + ", returning empty", new Throwable(ex));
			}
		}
		// Returns the empty string on any failure, never null.
		return object;
	}

	/**
	 * Creates the instance with the given context if it doesn't exist yet
	 *
	 * @param context = context
	 *
	 * @return FileLocalStorage
	 */
	public static FileLocalStorage setInstanceWithContext(Context context) {
		// Only the first context is kept. Later calls return the existing instance unchanged.
		if (instance == null) {
			instance = new FileLocalStorage(context);
		}

		return instance;
	}

	private void storeData(String data, String filename)
	{
		// Appends EXTENSION so that getData(filename) reads the same file.
		writeObject(data, filename + EXTENSION);
	}

	private void writeObject(String object, String objectFileName)
	{
		objectFileName = objectFileName.replace("/", "");

		try (FileOutputStream fos = context.openFileOutput(objectFileName, Context.MODE_PRIVATE);
			 ObjectOutputStream os = new ObjectOutputStream(fos))
		{
			os.writeObject(object);
		}
		catch (Exception ex)
		{
			// Write failures are reported but not thrown, so callers can't tell the data was not
			// saved.
			CrashReporter.logError(tag + "_writeObject: Could not write filename: " + objectFileName, new Throwable(ex));
		}
	}

	/**
	 * Only the survey file is removed; the check-in and config files stay.
	 */
	public void flush() {
		// Delete Surveys
		deleteFileWithFileName(resources.getString(R.string.terra_resource_surveys));
	}

	public String getCampusMapStringFromAssets()  {
		// Load from asset
		// retrieving campusmap to deserialize
		try (InputStream isbt = context.getAssets().open(resources.getString(R.string.campus_map_asset_json_file_name))) {
			byte[] buffer = new byte[isbt.available()];

			isbt.read(buffer);

			return new String(buffer, StandardCharsets.UTF_8);
		}
		catch (IOException ex) {
			CrashReporter.logError(tag + "_getCampusMapStringFromAssets() something went wrong", new Throwable(ex));
			// Returns null on failure, and callers must handle that.
			return null;
		}
	}

	//-----------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------
	public String getData(String filename)
	{
		return readObject(filename + EXTENSION);
	}

	public Config getNewConfig() {
		String data = getData(CONFIG);
		// Missing or unreadable config gives a Config over an empty map rather than null.
		if (data != null && !data.isEmpty()) {
			return new Gson().fromJson(data, Config.class);
		} else {
			return new Config(new HashMap<>()); // Empty data
		}
	}

	//region get* methods
	// ===================
	// public get* methods
	// ===================

	//#region App backend to localstorage functions
	//------------------------------------------------------
	//# App backend to local storage functions
	//------------------------------------------------------
	public List<SpaceRegistration> getSpaceRegistrations()
	{
		// The literal ".bin" equals EXTENSION. The name must match the one used by
		// replaceSpaceRegistrationList.
		return getSpaceRegistrationFromJSON(readObject(CHECK_IN_NOTIFICATIONS + ".bin"));
	}


	public List<Survey> getSurveys()
	{
		return getSurveyFromJSON(readObject(resources.getString(R.string.terra_resource_surveys) + EXTENSION));
	}
	//#endregion

	//#region set* methods
	//------------------------------------------------------
	// # set* methods
	//------------------------------------------------------
	public void replaceSpaceRegistrationList(List<SpaceRegistration> objectList) {
		Gson parser = new GsonBuilder().create();

		String objectListJsonString = parser.toJson(objectList);

		// Overwrites the whole file with the given list.
		writeObject(objectListJsonString, CHECK_IN_NOTIFICATIONS + ".bin");
	}

	public void replaceSurveys(List<Survey> objectList) {
		Gson parser = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

		String objectListJsonString = parser.toJson(objectList);

		writeObject(objectListJsonString, resources.getString(R.string.terra_resource_surveys) + EXTENSION);
	}

	public void storeNewConfig(Config config) {
		Gson gson = new Gson();
		String serializedData = gson.toJson(config);
		// Read back by getNewConfig through getData(CONFIG), which adds the same extension.
		storeData(serializedData, CONFIG);
	}
}
