/*
 * Wraps one Date and renders or splits it. getAsString formats it with a pattern that setFormat
 * may change, getDateAsTimeStamp re-reads that text, and the day, month and year getters read
 * fields from a local Calendar.
 */
package general;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDate
{
	private Date mDate;
	private String mFormat = "MM/dd/yyyy";

	public CustomDate(Date date)
	{
		mDate = date;
	}

	public Date get()
	{
		return mDate;
	}

	public void setFormat(String format)
	{
		mFormat = format;
	}

	public String getAsString()
	{
		return new SimpleDateFormat(mFormat).format(mDate);
	}

	/**
	 * Round-trips through the formatted text, so with the default pattern the time of day is
	 * dropped and the result is local midnight of that day.
	 */
	public long getDateAsTimeStamp()
	{
		String date = getAsString();
		return (new Date(date)).getTime();
	}

	public String getHumanDate(String lang)
	{
		CalendarManager calendar_manager = new CalendarManager();
		String date_time = calendar_manager.getHumanDate(mDate, lang);

		return date_time;
	}

	public int getDay()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		// Calendar.MONTH counts from zero, so January gives 0.
		return c.get(Calendar.MONTH);
	}

	public int getYear()
	{
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		return c.get(Calendar.YEAR);
	}
}
