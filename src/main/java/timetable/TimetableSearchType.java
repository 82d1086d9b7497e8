package timetable;

/**
 * Timetable search types. Each timetable_search sub-module of the config is looked up by name,
 * through reflection, as a static int field here holding the string resource of its label
 * (GeneralUtils.getResourceId); no field is named by the code yet.
 */
public final class TimetableSearchType {

	private TimetableSearchType() {
	}
}
