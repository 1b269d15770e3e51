/*
 * Keeps a clock time as a day string plus hour and minute, built from a CustomDate, a millisecond
 * timestamp or given parts. The hour stays in 24-hour form (0 to 23). The 12-hour getters derive
 * the shown hour and AM/PM from it, and convertHour24ByMeridian turns a 12-hour entry back into
 * that form. getAsTimeStamp joins day and time and parses them with mFormat, whose date part must
 * match the day string.
 */
package general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomTime
{
	private String mFormat = "MM/dd/yyyy HH:mm:ss";
	private String mDay;
	private int mHour;
	private int mMinute;

	/**
	 * mDay takes the CustomDate's own pattern, so a date with a changed format can leave
	 * getAsTimeStamp unable to parse.
	 */
	public CustomTime(CustomDate date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date.get());
		mDay = date.getAsString();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	public CustomTime(Long time)
	{
		Date from = new Date(time);
		mDay = new SimpleDateFormat("MM/dd/yyyy").format(from);
		String h = new SimpleDateFormat("HH").format(from);
		String m = new SimpleDateFormat("mm").format(from);
		mHour = Integer.parseInt(h);
		mMinute = Integer.parseInt(m);
	}

	public CustomTime(String day, int hour, int minute)
	{
		mDay = day;
		mHour = hour;
		mMinute = minute;
	}

	public void setFormat(String format)
	{
		mFormat = format;
	}

	public String getAsString12()
	{
		String minute = "" + mMinute;
		if(minute.length() == 1)
			minute = "0" + minute;
		return getHour12() + ":" + minute + " " + getMeridians();
	}

	public String getAsString24()
	{
		String minute = "" + mMinute;
		if(minute.length() == 1)
			minute = "0" + minute;
		return mHour + ":" + minute;
	}

	public long getAsTimeStamp()
	{
		long time;

		try
		{
			// The minute is not padded here: 9 and 5 give 9:5:00. SimpleDateFormat parsing ignores
			// the digit count when separators divide fields, so this still parses. A mismatch with
			// mFormat yields -1.
			String date = mDay + " " + getAsString24Simple() + ":00";
			Date d = new SimpleDateFormat(mFormat).parse(date);
			time = d.getTime();
		}
		catch(ParseException e)
		{
			e.printStackTrace();
			time = - 1;
		}

		return time;
	}

	public int getHour12()
	{
		int hour = mHour;
		if(hour > 12)
			hour = mHour - 12;
		else if(hour == 0)
			hour = 12;
		return hour;
	}

	public String getMeridians()
	{
		String md;
		// Integer division splits the day: 0 to 11 give AM and 12 to 23 give PM, so 12 is PM and
		// getHour12 shows it as 12.
		if(mHour / 12 == 0)
			md = "AM";
		else
			md = "PM";
		return md;
	}

	public void convertHour24ByMeridian(String meridian)
	{
		switch(meridian)
		{
			// AM turns 12 into 0, and PM adds 12 to hours 1 to 11. Any other string leaves the
			// hour unchanged.
			case "AM": if(mHour == 12) mHour = 0; break;
			case "PM": if(mHour < 12) mHour = mHour + 12; break;
		}
	}

	public int getHour()
	{
		return mHour;
	}

	public int getMinutes()
	{
		return mMinute;
	}

	public String getAsString24Simple()
	{
		return mHour + ":" + mMinute;
	}

	public String getAsString12Simple()
	{
		String minute = "" + mMinute;
		if(minute.length() == 1)
			minute = "0" + minute;
		return getHour12() + ":" + minute;
	}
}
