/*
 * Holds the English and Spanish interface strings and builds the task reminder title from a
 * configured reminder delay. Both lookup methods read the same two-row table, so one index means
 * the same message in each language. The reminder title method fills a minutes placeholder and a
 * plural suffix into a per-language template.
 */
package general;

import java.util.concurrent.TimeUnit;

/*
	Add here the internationalization strings, take care of the indexes positions.
 */

public class Dictionary {

	/**
	 * In getTaskReminderSoonTitle "%" becomes the minute count and "@" the plural suffix, so 5
	 * minutes gives "Recuerda que tienes esta tarea en 5 minutos".
	 */
	private static final String task_reminder_title_soon_es = "Recuerda que tienes esta tarea en % minuto@";
	private static final String task_reminder_title_soon_en = "Remember you have this task in % minute@";
	private static final String task_reminder_title_now_es = "Recuerda que tienes esta tarea justo ahora";
	private static final String task_reminder_title_now_en = "Remember you have this task just now";

	private static final String task_reminder_text_es = "";
	private static final String task_reminder_text_en = "";
	
	/* 	THE DICTIONARY ARRAY
	[
		[ENGLISH TRANSLATIONS],
		[SPANISH TRANSLATIONS]
	]
	*/
	private static final String[][] dictionary = {
		{
			"The due date cannot be before today.", // 0
			"The start time cannot be before the time now.", // 1
			"The start time cannot be after the end time.", // 2
			"The end time cannot be before the start time.", // 3
			"Untitled task", // 4
			"Calendar", // 5
			"Language", // 6
			"English", // 7
			"Spanish", // 8
			"Your task title", // 9
			"Description", // 10
			"Due date", // 11
			"From", // 12
			"To", // 13
			"Activities", // 14
			"New Activity", // 15
			"Reminders", // 16
			"New Reminder", // 17
			"Create new activity", // 18
			"Title", // 19
			"Add", // 20
			"Add new reminder", // 21
			"Are you sure you want to delete this task?", // 22
			"Yes", // 23
			"Edit task", // 24
			"Delete task", // 25
			"Delete confirmation", // 26
			"Please type a title for the activity" // 27
		},
		{
			"La fecha de ejecución no puede ser antes de hoy.", // 0
			"La hora de inicio no puede ser antes que la hora actual.", // 1
			"La hora de inicio no puede ser después de la hora de fin.", // 2
			"La hora de fin no puede ser antes que la hora de inicio.", // 3
			"Tarea sin título", // 4
			"Calendario", // 5
			"Idioma", // 6
			"Inglés", // 7
			"Español", // 8
			"Título de la tarea", // 9
			"Descripción", // 10
			"Fecha de ejecución", // 11
			"Desde", // 12
			"Hasta", // 13
			"Actividades", // 14
			"Nueva Actividad", // 15
			"Recordatorios", // 16
			"Nuevo Recordatorio", // 17
			"Crear nueva actividad", // 18
			"Título", // 19
			"Agregar", // 20
			"Agregar nuevo recordatorio", // 21
			"¿Está seguro de que quiere borrar esta tarea?", // 22
			"Si", // 23
			"Editar tarea", // 24
			"Eliminar tarea", // 25
			"Confirmación de eliminación", // 26
			"Por favor coloque un título para la actividad" // 27
		}
	};

	/*
		There must be a method to get the values from the dictionary
	 */

	public static final String getDictionaryValue(int lang,int position){
		// lang is used directly as the row, 0 for English and 1 for Spanish; a row or position
		// outside the table throws ArrayIndexOutOfBoundsException.
		return dictionary[lang][position];
	}

	public static final String getDictionaryValue(String lang,int position){
		int language;
		// "en" maps to row 0, "es" to row 1, and any other code falls back to English; a null lang
		// makes the String switch throw NullPointerException.
		switch (lang){
			case "en":
				language = 0;
				break;
			case "es":
				language = 1;
				break;
			default:
				language = 0;
		}
		return dictionary[language][position];
	}

	/*
		There can be as many special methods as necessary
	 */

	public static final String getTaskReminderSoonTitle(String lang,String position){
		String value;
		// position is parsed as an index into Config's reminder values, and non-numeric text
		// throws NumberFormatException. The value is treated as milliseconds and truncated to
		// whole minutes, so 90000 gives 1 and 59999 gives 0.
		int pos = Integer.parseInt(position);
		long reminder_time_long = Config.getReminderValue(pos);
		long reminder_time_in_minutes = TimeUnit.MILLISECONDS.toMinutes(reminder_time_long);

		String plural = "s";

		// Only exactly one minute drops the "s"; zero minutes still reads "0 minutes".
		if (reminder_time_in_minutes == 1){
			plural = "";
		}

		// Any code other than "en" or "es" uses the English template, the same as the default row
		// in getDictionaryValue.
		switch (lang){
			case "en": // English
				value = task_reminder_title_soon_en.replace("%",reminder_time_in_minutes+"");
				value = value.replace("@",plural);
				break;
			case "es": // Spanish
				value = task_reminder_title_soon_es.replace("%",reminder_time_in_minutes+"");
				value = value.replace("@",plural);
				break;
			default: // English
				value = task_reminder_title_soon_en.replace("%",reminder_time_in_minutes+"");
				value = value.replace("@",plural);
		}
		return value;
	}
	
}
