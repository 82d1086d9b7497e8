package timetable;

import com.velsazo.rocwestbrabant.R;

/**
 * Timetable search types. Each timetable_search sub-module of the config is looked up by name,
 * through reflection, as a static int field here holding the string resource of its label
 * (GeneralUtils.getResourceId).
 */
public final class TimetableSearchType {

	public static final int CLASS = R.string.timetable_search_type_class;
	public static final int TEACHER = R.string.timetable_search_type_teacher;
	public static final int ROOM = R.string.timetable_search_type_room;

	private TimetableSearchType() {
	}
}
