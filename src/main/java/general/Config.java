/*
 * Holds the app's fixed settings as static data behind static getters: the SQLite schema,
 * column-name lists for local and remote queries, per-extension colours, MIME types and media
 * categories, storage folders, server URLs and reminder choices. Little is computed at call time
 * beyond the case-folded map lookups and picking a reminder by index and language. The URLs are
 * built once, when the class loads, from a base address that a system property may replace. Arrays
 * and maps are handed out by reference, so a caller that changes one changes it for every other
 * caller.
 */
package general;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Config
{
	//SQLite querys to create all the tables of the DB
	private static final String[] create_querys =
	{
		"CREATE TABLE IF NOT EXISTS contact ( identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, owner INTEGER, name TEXT, lastname TEXT, email TEXT, cellphone TEXT, office_phone TEXT, organization TEXT, title TEXT, work_address TEXT);",
		"CREATE TABLE IF NOT EXISTS _group ( identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, owner INTEGER, name TEXT, type INTEGER);",
		"CREATE TABLE IF NOT EXISTS task (identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, owner INTEGER, name TEXT, description TEXT, due_date INTEGER, _from INTEGER, _to INTEGER, priority INTEGER, reminder TEXT, _repeat INTEGER, responsible INTEGER, notification_type INTEGER, status INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting (identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, owner INTEGER, name TEXT, location TEXT, due_date INTEGER, _from INTEGER, _to INTEGER, priority INTEGER, reminder TEXT, _repeat INTEGER, type INTEGER, notification_type INTEGER, status INTEGER);",
		"CREATE TABLE IF NOT EXISTS document (identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, owner INTEGER,type INTEGER, source TEXT, filename TEXT, extension TEXT, modified INTEGER);",
		"CREATE TABLE IF NOT EXISTS group_contact (_group INTEGER, contact INTEGER);",
		"CREATE TABLE IF NOT EXISTS task_contact (task INTEGER, contact INTEGER);",
		"CREATE TABLE IF NOT EXISTS task_document (task INTEGER, document INTEGER);",
		"CREATE TABLE IF NOT EXISTS task_meeting (task INTEGER, meeting INTEGER);",
		"CREATE TABLE IF NOT EXISTS task_activity (identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, task INTEGER, activity TEXT, responsible INTEGER, status INTEGER);",
		"CREATE TABLE IF NOT EXISTS task_activity_document (task INTEGER, task_activity INTEGER, document INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_contact (meeting INTEGER, contact INTEGER, role INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_agenda (meeting INTEGER, activity TEXT, responsible INTEGER, status INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_objective (meeting INTEGER, objective TEXT, status INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_material (meeting INTEGER, document INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_summary (meeting INTEGER, document INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_document (meeting INTEGER, document INTEGER);",
		"CREATE TABLE IF NOT EXISTS meeting_task (meeting INTEGER, task INTEGER);",
		"CREATE TABLE IF NOT EXISTS reminder ( identifier INTEGER PRIMARY KEY, remote_identifier INTEGER, entity INTEGER, entity_type INTEGER, time INTEGER);",
		"CREATE TABLE IF NOT EXISTS session (identifier INTEGER, code TEXT, firstname TEXT, lastname TEXT, email TEXT);",
		"CREATE TABLE IF NOT EXISTS changes (identifier INTEGER, _index INTEGER);"
	};
	//Session fields
	private static final String[] SESSION_FIELDS = {"identifier", "code", "firstname", "lastname", "email"};
	//Document fields
	private static final String[] DOCUMENT_FIELDS = {"identifier", "owner", "type", "source", "filename", "extension", "modified"};
	/**
	 * Same columns minus identifier. That column is the INTEGER PRIMARY KEY, so SQLite assigns it
	 * when an insert leaves it out.
	 */
	private static final String[] DOCUMENT_FIELDS_INSERT = {"owner", "type", "source", "filename", "extension", "modified"};
	//Task fields
	private static final String[] TASK_FIELDS = {"identifier", "remote_identifier", "owner", "name", "description", "due_date", "_from", "_to", "priority", "reminder", "_repeat", "responsible", "notification_type", "status"};
	/**
	 * Every TASK_FIELDS column except identifier, in the same order, so dropping the first entry
	 * of one list gives the other.
	 */
	private static final String[] TASK_FIELDS_INSERT = {"remote_identifier", "owner", "name", "description", "due_date", "_from", "_to", "priority", "reminder", "_repeat", "responsible", "notification_type", "status"};
	//Task activities fields
	private static final String[] TASK_ACTIVITIES_FIELDS = {"identifier", "remote_identifier", "task", "activity", "responsible", "status"};
	/**
	 * Likewise drops identifier from the activity columns and leaves the key to SQLite.
	 */
	private static final String[] TASK_ACTIVITIES_FIELDS_INSERT = {"remote_identifier", "task", "activity", "responsible", "status"};
	//Task contacts fields
	private static final String[] TASK_CONTACTS_FIELDS_INSERT = {"task", "contact"};
	//Task document fields
	private static final String[] TASK_DOCUMENT_FIELDS = {"task", "document"};
	//Changes history
	private static final String[] CHANGE_FIELDS = {"identifier", "_index"};
	//Remote task fields
	private static final String[][] REMOTE_TASK_INSERT = {{"name", "description", "due_date", "_from", "_to", "priority", "reminder", "_repeat", "responsible", "notification_type", "status"}, {"name", "description", "due_date", "from", "to", "priority", "reminder", "repeat", "responsible", "notification_type", "status"}};
	/**
	 * Row 0 names local columns and row 1 the matching request parameters, paired by index: _from
	 * is sent as from, _to as to and _repeat as repeat. The update pair puts remote_identifier
	 * first, and both rows of each pair have equal length. A column added to one row needs its
	 * partner at the same position in the other.
	 */
	private static final String[][] REMOTE_TASK_UPDATE = {{"remote_identifier", "name", "description", "due_date", "_from", "_to", "priority", "reminder", "_repeat", "responsible", "notification_type", "status"}, {"remote_identifier", "name", "description", "due_date", "from", "to", "priority", "reminder", "repeat", "responsible", "notification_type", "status"}};
	//Remote task activity fields
	private static final String[][] REMOTE_TASK_ACTIVITY_INSERT = {{"activity", "responsible", "status"}, {"param1", "param2", "param3"}};
	/**
	 * Same two-row layout for activities: activity, responsible and status travel as param1,
	 * param2 and param3, and on update remote_identifier travels as extra2.
	 */
	private static final String[][] REMOTE_TASK_ACTIVITY_UPDATE = {{"remote_identifier", "activity", "responsible", "status"}, {"extra2", "param1", "param2", "param3"}};
	//Reminder fields
	private static final String[] REMINDER_FIELDS_INSERT = {"remote_identifier", "entity", "entity_type", "time"};
	/**
	 * Reminder rows are read with identifier first, while the insert list above leaves it for
	 * SQLite to assign.
	 */
	private static final String[] REMINDER_FIELDS = {"identifier", "remote_identifier", "entity", "entity_type", "time"};
	//Colors for each type of file (based on its extension)
	public static final HashMap<String, String> extensions_colors = new HashMap<String, String>()
	{{
		// Double-brace initialisation: an anonymous HashMap subclass fills itself once at class
		// load. Keys are lower-case extensions without the dot, and each value is a hex colour
		// string shared by a family of extensions.
		put("3gp", "#673AB7");
		put("avi", "#673AB7");
		put("flv", "#673AB7");
		put("mov", "#673AB7");
		put("wmv", "#673AB7");
		put("mp4", "#673AB7");

		put("mp3", "#2196F3");
		put("wav", "#2196F3");

		put("jpg", "#E91E63");
		put("png", "#E91E63");
		put("psd", "#E91E63");
		put("gif", "#E91E63");
		put("bmp", "#E91E63");

		put("doc", "#3F51B5");
		put("docx", "#3F51B5");
		put("log", "#3F51B5");
		put("msg", "#3F51B5");
		put("txt", "#3F51B5");
		put("wps", "#3F51B5");

		put("csv", "#F44336"); put("pps", "#F44336"); put("ppt", "#F44336"); put("pptx", "#F44336"); put("xml", "#F44336");

		put("ai", "#9C27B0"); put("svg", "#9C27B0");

		put("pdf", "#827717");

		put("xls", "#009688"); put("xlsx", "#009688");

		put("db", "#0097A7"); put("sql", "#0097A7"); put("mdb", "#0097A7");

		put("asp", "#EF6C00"); put("css", "#EF6C00"); put("htm", "#EF6C00"); put("html", "#EF6C00"); put("js", "#EF6C00"); put("jsp", "#EF6C00"); put("php", "#EF6C00");

		put("otf", "#757575");
		put("ttf", "#757575");

		put("rar", "#795548");
		put("zip", "#795548");
		put("gz", "#795548");

		put("iso", "#FF5722");

		put("c", "#43A047"); put("cpp", "#43A047"); put("cs", "#43A047"); put("java", "#43A047"); put("py", "#43A047");
	}};

	/**
	 * Together the four category lists name every key of both maps except psd, and docs_exts
	 * gathers every key that is not image, audio or video.
	 */
	private static final String[] images_exts = {"jpg", "png", "gif", "bmp"};
	private static final String[] audio_exts = {"mp3", "wav"};
	private static final String[] video_exts = {"3gp", "avi", "flv", "mov", "wmv", "mp4"};
	private static final String[] docs_exts = {"doc", "docx", "log", "msg", "txt", "wps", "csv", "pps", "ppt", "pptx", "xml", "ai", "svg", "pdf", "xls", "xlsx", "db", "sql", "mdb", "asp", "css", "htm", "html", "js", "jsp", "php", "otf", "ttf", "rar", "zip", "gz", "iso", "c", "cpp", "cs", "java", "py"};

	public static final HashMap<String, String> extensions_mimes = new HashMap<String, String>()
	{{
		put("3gp", "video/*");
		put("avi", "video/*");
		put("flv", "video/*");
		put("mov", "video/*");
		put("wmv", "video/*");
		put("mp4", "video/*");

		put("mp3", "audio/*");
		put("wav", "audio/*");

		put("jpg", "image/*");
		put("png", "image/*");
		put("psd", "image/*");
		put("gif", "image/*");
		put("bmp", "image/*");

		put("doc", "application/msword");
		put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		put("log", "*/*");
		put("msg", "*/*");
		put("txt", "text/plain");
		put("wps", "application/vnd.ms-works");
		put("csv", "text/csv");
		put("pps", "application/vnd.ms-powerpoint");
		put("ppt", "application/vnd.ms-powerpoint");
		put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		put("xml", "application/xml");

		put("ai", "application/postscript");
		put("svg", "image/svg+xml");

		put("pdf", "application/pdf");

		put("xls", "application/vnd.ms-excel");
		put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

		put("db", "text/plain");
		put("sql", "text/plain");
		put("mdb", "application/x-msaccess");

		put("asp", "text/plain");
		put("css", "text/css");
		put("htm", "text/html");
		put("html", "text/html");
		put("js", "application/javascript");
		put("jsp", "text/plain");
		put("php", "text/plain");
		put("otf", "application/x-font-otf");
		put("ttf", "application/x-font-ttf");

		put("rar", "application/x-rar-compressed");
		put("zip", "application/zip");
		put("gz", "application/gzip");

		put("iso", "application/x-iso9660-image");

		put("c", "text/plain");
		put("cpp", "text/plain");
		put("cs", "text/plain");
		put("java", "text/plain");
		put("py", "text/plain");
	}};

	/**
	 * Storage folders are relative paths, each spelling out root_dir as its prefix, so renaming
	 * the root means editing every entry. Nothing here ties them to a base directory.
	 */
	private static final String root_dir = "Productivity";
	private static final String documents_dir = "Productivity/documents";
	private static final String images_dir = "Productivity/images";
	private static final String audios_dir = "Productivity/audios";
	private static final String videos_dir = "Productivity/videos";
	private static final String tmp_dir = "Productivity/tmp";
	private static final String temp_video = "temp_video.mp4";
	// The server's address; the productivity.endpoint system property points the app at another one.
	private static final String endpoint = System.getProperty("productivity.endpoint", "http://203.0.113.10/productivity/");
	/**
	 * Each URL is the endpoint with a path appended directly, so the base must end in a slash: a
	 * base ending in productivity/ gives productivity/login, and one without it gives
	 * productivitylogin. The joins run once at class load, so changing the property later has no
	 * effect.
	 */
	private static final String login_url = endpoint + "login";
	private static final String register_url = endpoint + "register";
	private static final String new_task_url = endpoint + "task/add";
	private static final String edit_task_url = endpoint + "task/edit";
	private static final String delete_task_url = endpoint + "task/delete";
	private static final String new_activity_url = endpoint + "task/activity/add";
	private static final String edit_activity_url = endpoint + "task/activity/edit";
	private static final String delete_activity_url = endpoint + "task/activity/delete";
	private static final String changes_url = endpoint + "changes";

	/**
	 * The two title arrays and reminders_equivalents are parallel and hold 14 entries each, so one
	 * index picks the same choice in all three. A new choice must go at the same position in all
	 * of them.
	 */
	private static final String[] reminders_titles_en = {"5 minutes after", "5 minutes before", "10 minutes before", "15 minutes before", "20 minutes before", "25 minutes before", "30 minutes before", "45 minutes before", "1 hour before", "2 hours before", "3 hours before", "12 hours before", "1 day before", "2 days before"};
	private static final String[] reminders_titles_es = {"5 minutos después", "5 minutos antes", "10 minutos antes", "15 minutos antes", "20 minutos antes", "25 minutos antes", "30 minutos antes", "45 minutos antes", "1 hora antes", "2 horas antes", "3 horas antes", "12 horas antes", "1 día antes", "2 días antes"};

	/**
	 * Offsets in milliseconds. Index 0, the only after choice, is stored negative (-300,000) and
	 * the rest are positive; for example, index 8 is 3,600,000 for 1 hour before.
	 */
	private static final long[] reminders_equivalents = {-TimeUnit.MINUTES.toMillis(5), TimeUnit.MINUTES.toMillis(5), TimeUnit.MINUTES.toMillis(10), TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(20), TimeUnit.MINUTES.toMillis(25), TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(45), TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(2), TimeUnit.HOURS.toMillis(3), TimeUnit.HOURS.toMillis(12), TimeUnit.DAYS.toMillis(1), TimeUnit.DAYS.toMillis(2)};

	/**
	 * Each statement uses IF NOT EXISTS, so running them all on every start is harmless, but they
	 * never alter a table that already exists, and a column added here does not reach an older
	 * database. The link tables have no key or unique constraint, so the same pair can be stored
	 * twice.
	 */
	public static final String[] getQuerys()
	{
		return create_querys;
	}

	/**
	 * These getters return the arrays themselves, not copies, so writing into a returned array
	 * alters the list every later query sees.
	 */
	public static final String[] getSessionFields()
	{
		return SESSION_FIELDS;
	}

	public static final String[] getDocumentFields()
	{
		return DOCUMENT_FIELDS;
	}

	public static final String[] getDocumentFieldsInsert()
	{
		return DOCUMENT_FIELDS_INSERT;
	}

	public static final String[] getTaskDocumentFields()
	{
		return TASK_DOCUMENT_FIELDS;
	}

	public static final String[] getTaskFields()
	{
		return TASK_FIELDS;
	}

	public static final String[] getTaskFieldsInsert()
	{
		return TASK_FIELDS_INSERT;
	}

	public static final String[] getTaskActivitiesFields()
	{
		return TASK_ACTIVITIES_FIELDS;
	}

	public static final String[] getTaskActivitiesFieldsInsert()
	{
		return TASK_ACTIVITIES_FIELDS_INSERT;
	}

	public static final String[] getTaskContactsFieldsInsert()
	{
		return TASK_CONTACTS_FIELDS_INSERT;
	}

	public static final String[] getChangesFields()
	{
		return CHANGE_FIELDS;
	}

	public static final String[] getReminderFieldsInsert()
	{
		return REMINDER_FIELDS_INSERT;
	}

	public static final String[] getReminderFields()
	{
		return REMINDER_FIELDS;
	}

	public static final String[][] getRemoteTaskFieldsInsert()
	{
		return REMOTE_TASK_INSERT;
	}

	public static final String[][] getRemoteTaskFieldsUpdate()
	{
		return REMOTE_TASK_UPDATE;
	}

	public static final String[][] getRemoteTaskActivityFieldsInsert()
	{
		return REMOTE_TASK_ACTIVITY_INSERT;
	}

	public static final String[][] getRemoteTaskActivityFieldsUpdate()
	{
		return REMOTE_TASK_ACTIVITY_UPDATE;
	}

	/**
	 * Lower-cases the argument before lookup, so JPG and jpg find the same colour. A name with its
	 * dot, or any unlisted extension, gives null, and a null argument throws NullPointerException.
	 */
	public static final String getExtensionColor(String extension)
	{
		return extensions_colors.get(extension.toLowerCase());
	}

	public static final String[] getImagesExtensions()
	{
		return images_exts;
	}

	public static final String[] getAudioExtensions()
	{
		return audio_exts;
	}

	public static final String[] getVideoExtensions()
	{
		return video_exts;
	}

	public static final String[] getDocumentsExtensions()
	{
		return docs_exts;
	}

	/**
	 * Same case folding as getExtensionColor: TXT gives text/plain, and anything unlisted gives
	 * null.
	 */
	public static final String getExtensionMIME(String extension)
	{
		return extensions_mimes.get(extension.toLowerCase());
	}

	public static final String getRootDir()
	{
		return root_dir;
	}

	public static final String getDocumentsDir()
	{
		return documents_dir;
	}

	public static final String getImagesDir()
	{
		return images_dir;
	}

	public static final String getAudiosDir()
	{
		return audios_dir;
	}

	public static final String getVideosDir()
	{
		return videos_dir;
	}

	public static final String getTmpDir()
	{
		return tmp_dir;
	}

	public static final String getTempVideoName()
	{
		return temp_video;
	}

	public static final String getEndpoint()
	{
		return endpoint;
	}

	public static final String getLoginUrl()
	{
		return login_url;
	}

	public static final String getRegisterUrl()
	{
		return register_url;
	}

	public static final String getNewTaskUrl()
	{
		return new_task_url;
	}

	public static final String getEditTaskUrl()
	{
		return edit_task_url;
	}

	public static final String getDeleteTaskUrl()
	{
		return delete_task_url;
	}

	public static final String getNewActivityUrl()
	{
		return new_activity_url;
	}

	public static final String getEditActivityUrl()
	{
		return edit_activity_url;
	}

	public static final String getDeleteActivityUrl()
	{
		return delete_activity_url;
	}

	public static final String getChangesUrl()
	{
		return changes_url;
	}

	/**
	 * Only the exact string es selects Spanish. Every other value, ES included, falls back to
	 * English, and a null lang throws.
	 */
	public static final String[] getRemindersTitles(String lang)
	{
		String[] return_values = reminders_titles_en;
		if(lang.equals("es"))
			return_values = reminders_titles_es;
		return return_values;
	}

	/**
	 * No bounds check: pos must lie in 0 to 13, the same index as the titles, or the array access
	 * throws.
	 */
	public static final long getReminderValue(int pos)
	{
		return reminders_equivalents[pos];
	}

	/**
	 * Same fallback as a switch: es gives Spanish, and en or anything else gives English. For
	 * example, pos 1 with es gives 5 minutos antes, and a null lang throws NullPointerException.
	 */
	public static final String getReminderTitle(int pos, String lang)
	{
		String return_value = "";
		switch(lang)
		{
			case "en": return_value = reminders_titles_en[pos]; break;
			case "es": return_value = reminders_titles_es[pos]; break;
			default: return_value = reminders_titles_en[pos]; break;
		}
		return return_value;
	}
}
