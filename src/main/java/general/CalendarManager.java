/*
 * Keeps a Sunday-to-Saturday week window and turns dates into English or Spanish text. The
 * constructor moves today back to its Sunday as current_first_day, but week_days and
 * current_last_day stay empty until getWeekDays runs, so getNextWeekDays needs a prior getWeekDays
 * call. getWeekDays, getNextWeekDays and getPreviousWeekDays all go through reset_week_days, which
 * refills the seven dates and their day-of-month labels from current_first_day and records the
 * Saturday. The name tables turn Calendar's zero-based month and one-based day of week into words.
 */
package general;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarManager {
    private Date current_first_day;
    private Date current_last_day;
    /**
     * Dates of the current window, index 0 being Sunday and 6 Saturday.
     */
    private Date[] week_days = new Date[7];
    /**
     * Day-of-month numbers as strings, in the same order; getWeekDays returns this very array, so
     * a caller holding it sees every later refill.
     */
    private String[] display_week_days = new String[7];
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday comes first.
     */
    private String[] days_en = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
    private String[] days_es = {"Domingo","Lunes","Martes","Miercoles","Jueves","Viernes","Sabado"};
    /**
     * Indexed by the zero-based Calendar.MONTH value.
     */
    private String[] months_en = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    private String[] months_es = {"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"};
    /**
     * Month-first pattern used to drop milliseconds in formatForWeekDay and reset_week_days, and
     * by format.
     */
    private SimpleDateFormat df;

    private Calendar calendar;

    public CalendarManager() {
        df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        new GregorianCalendar();
        // This calendar is set once here and read only by getWeekOfYear, so the week number stays
        // that of the starting week after any navigation.
        calendar = GregorianCalendar.getInstance();
        current_first_day = formatForWeekDay( new Date() );
        calendar.setTime( current_first_day );
    }
    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * A null from_date keeps the current window and only rebuilds the arrays.
     */
    public String[] getWeekDays(Date from_date) {
        if (from_date != null)
            current_first_day = formatForWeekDay(from_date);
        reset_week_days();
        return display_week_days;
    }

    public String[] getNextWeekDays() {
        Calendar aux_calendar = Calendar.getInstance();
        // The stored Saturday plus one day is the next Sunday, which formatForWeekDay leaves
        // unchanged.
        aux_calendar.setTime(current_last_day);
        aux_calendar.add(Calendar.DAY_OF_MONTH, 1);
        return getWeekDays(aux_calendar.getTime());
    }

    public String[] getPreviousWeekDays() {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(current_first_day);
        // Seven days back from the window's Sunday is the previous Sunday.
        aux_calendar.add(Calendar.DAY_OF_MONTH, -7 );
        return getWeekDays(aux_calendar.getTime());
    }

    public Date[] getWeekDaysAsDate() {
        return week_days;
    }

    public Date getCurrentFirstDay() {
        return current_first_day;
    }

    /**
     * pos runs 0 to 6; slots are null until getWeekDays has run once.
     */
    public Date getWeekDay( int pos ) {
        return week_days[pos];
    }

    public String getWeekDayString( int pos ) {
        // Day-first, unlike the month-first df.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(week_days[pos]);
    }

    public int getDay( Date date_value ) {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(date_value);
        return aux_calendar.get(Calendar.DAY_OF_MONTH);
    }
    public int getMonth( Date date_value ) {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(date_value);
        return aux_calendar.get(Calendar.MONTH);
    }

    /**
     * month is zero-based (0 gives January or Enero); a language other than en or es gives an
     * empty string.
     */
    public String getMonthString( int month, String lang ) {
        String month_string = "";
        switch( lang ) {
            case "en":
                month_string = months_en[month];
            break;
            case "es":
                month_string = months_es[month];
            break;
        }
        return month_string;
    }

    public int getYear( Date date_value ) {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(date_value);
        return aux_calendar.get(Calendar.YEAR);
    }

    public String getHumanDate( Date date, String lang ) {
        String human_date = "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        switch( lang ) {
            case "es" :
                // Spanish puts the day number before the month joined by "de"; English puts the
                // month first and a comma before the year; dayOfWeek-1 maps Calendar's 1 to 7 onto
                // table indexes 0 to 6.
                human_date = days_es[dayOfWeek-1] + " " + c.get(Calendar.DAY_OF_MONTH) + " de " + months_es[month] + " de " + year;
            break;
            case "en" :
                human_date = days_en[dayOfWeek-1] + " " + months_en[month] + " " + c.get(Calendar.DAY_OF_MONTH) + ", " + year;
            break;
        }
        return human_date;
    }

    private void reset_week_days() {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(current_first_day);
        week_days[0] = current_first_day;
        display_week_days[0] = "" + aux_calendar.get(Calendar.DAY_OF_MONTH);
        for( int c = 1; c < week_days.length; c++ ) {
            // Adding a day rolls over month ends; a week starting on the 30th of a 31-day month
            // gets labels 30, 31, 1, 2, 3, 4, 5.
            aux_calendar.add(Calendar.DAY_OF_MONTH, 1);
            try {
                // The format-and-parse round trip drops milliseconds; on a ParseException the slot
                // keeps its old date and label.
                week_days[c] = df.parse( df.format(aux_calendar.getTime()) );
                display_week_days[c] = "" + aux_calendar.get(Calendar.DAY_OF_MONTH);
            } catch(ParseException pe) {
                pe.printStackTrace();
            }
        }
        // Saved so getNextWeekDays can step to the following Sunday.
        current_last_day = week_days[6];
    }

    public int getDayOfWeek( Date date ) {
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(date);
        int dayOfWeek = aux_calendar.get(Calendar.DAY_OF_WEEK);
        // Gives 0 for Sunday up to 6 for Saturday, matching the week_days positions and the name
        // tables.
        return (dayOfWeek - 1);
    }

    private Date formatForWeekDay( Date date ) {
        // Formatting and re-reading the date drops its milliseconds before the move back to
        // Sunday.
        Date date_formated = new Date( df.format(date) );
        Calendar aux_calendar = Calendar.getInstance();
        aux_calendar.setTime(date_formated);
        int dayOfWeek = aux_calendar.get(Calendar.DAY_OF_WEEK);
        // A Wednesday has DAY_OF_WEEK 4, so it moves 3 days back to Sunday; a Sunday (1) moves 0
        // days; the time of day is kept.
        aux_calendar.add(Calendar.DAY_OF_MONTH, -(dayOfWeek - 1));
        return aux_calendar.getTime();
    }

    public String format( Date date ) {
        return df.format(date);
    }
}
