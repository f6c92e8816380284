/*
 * Static integer arithmetic that turns dates into a day count and back, relying on Java's
 * truncating long division. Dates travel as int arrays {year, month, day} with 1-based months.
 * jdnToCivil and civilToJdn hand dates on either side of the 1582 switch to the Julian formulas.
 * jdnToPersian calls persianToJdn three times to locate the year start and the month start. The
 * today and weekday helpers use java.util.Calendar in the device's default time zone.
 */
package com.bririlix.tv;

import android.annotation.SuppressLint;

import java.util.Calendar;

// Gregorian / Julian / Persian calendar conversions via the Julian Day Number
public class DateConvert {
	/**
	 * Calendar months are 0-based, so one is added.
	 */
	public static final int[] get_milady() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return new int[] { year, month, day };
	}

	/**
	 * Dates up to 1582-10-14 go to julianToJdn. Later dates use the Gregorian formula: 2000-01-01
	 * gives 2483334 + 336 - 51 + 1 - 32075 = 2451545.
	 */
	public static final long civilToJdn(long year, long month, long day) {

		// dates after 1582-10-14 use the Gregorian calendar
		if (year > 1582 || (year == 1582 && month > 10)
				|| (year == 1582 && month == 10 && day > 14)) {
			return ((1461 * (year + 4800 + (month - 14) / 12)) / 4 + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12
					- (3 * ((year + 4900 + (month - 14) / 12) / 100)) / 4 + day - 32075);
		} else {
			return (julianToJdn(year, month, day));
		}
	}
	
	/**
	 * The time-of-day fields of the current instant are kept. The result is Calendar.DAY_OF_WEEK,
	 * where 1 is Sunday and 7 is Saturday.
	 */
	@SuppressLint("NewApi")
	public static int getDayOfWeek(int year, int month, int day){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.get(Calendar.DAY_OF_WEEK);
		
	}

	/**
	 * For example, 1582-10-04 gives 580594 - 11520 + 305 + 4 + 1729777 = 2299160.
	 */
	public static final long julianToJdn(long year, long month, long day) {

		return ((367 * year) -
          ((7 * (year + 5001 + ((month - 9) / 7))) / 4) +
          ((275 * month) / 9) + day + 1729777);
	}

	public static final int[] jdnToCivil(long jdn) {
		int year, month, day ;
		int r[] ;
		long temp;
		long temp2;

		// 2299160 is Julian 1582-10-04, so larger numbers decode as Gregorian dates and smaller
		// ones as Julian.
		if(jdn > 2299160){
			temp = jdn + 68569;
			temp2 = (4 * temp) / 146097;
			temp = temp - (146097 * temp2 + 3) / 4;
			year = (int) ((4000 * (temp + 1)) / 1461001);
			temp = temp - (1461 * year) / 4 + 31;
			// The month is first counted from March. The month/11 step then moves the last two
			// values to January and February of the following year.
			month = (int) ((80 * temp) / 2447);
			day = (int) (temp - (2447 * month) / 80);
			temp = month / 11;
			month = (int) (month + 2 - (12 * temp));
			year = (int) (100 * (temp2 - 49) + year + temp);
			r = new int[]{year,month,day};
		}else{
			r = jdnToJulian(jdn);
		}
		return r ;
	}

	public static final int[] jdnToJulian(long jdn) {
	        int year, month, day ;
	        int r[] ;

		    long i, j, k, l, n;

            {
                j = jdn + 1402;
                k = (j - 1) / 1461;
                l = j - 1461 * k;
                n = (l - 1) / 365 - l / 1461;
                i = l - 365 * n + 30;
                j = 80 * i / 2447;
                day = (int) (i - 2447 * j / 80);
                i = j / 11;
                month = (int) (j + 2 - 12 * i);
                year = (int) (4 * k + n + i - 4716);

                r = new int[] {year, month, day} ;
                return r ;
			}
        }




    private static final long floor(double real){
		return (long) Math.floor(real) ;
	}

	public static final int[] jdnToPersian(long julianDayNumber)
    {
	    int year, month, day ;
	    int r[] ;
        long cycle, cyear, ycycle, aux1, aux2, yday ;
        long depoch;
        // The days since Persian 475-01-01 are split into 2820-year cycles of 1029983 days. The
        // final day of a cycle, cyear 1029982, is handled apart as year 2820.
        depoch = julianDayNumber - persianToJdn(475, 1, 1);
        cycle = depoch / 1029983;
        cyear = depoch % 1029983;
        if (cyear == 1029982)
        {
            ycycle = 2820;
        }
        else
        {
            aux1 = cyear / 366;
            aux2 = cyear % 366;
            ycycle = floor(((2134 * aux1) + (2816 * aux2) + 2815) / 1028522.0) + aux1 + 1;
        }
        // There is no year 0, so non-positive results step down by one.
        year = (int)ycycle + (2820 * (int)cycle) + 474;
        if (year <= 0)
        {
            year--;
        }

        yday = (julianDayNumber - persianToJdn(year, 1, 1)) + 1;
        // Months 1 to 6 have 31 days, which puts day 186 at the end of month 6. Later months have
        // 30 days plus that 6-day offset, so yday 187 gives ceil(181/30) = 7.
        if (yday <= 186)
        {
            month = (int)Math.ceil(yday / 31.0);
        }
        else
        {
            month = (int)Math.ceil((yday - 6) / 30.0);
        }
        day = (int) (julianDayNumber - persianToJdn(year, month, 1)) + 1;
		r = new int[]{year,month,day};
		return r ;
    }

    public static final long persianToJdn(int year, int month, int day)
    {
        long epbase, epyear;
        long mdays;
        // Negative years are offset by 473 instead of 474, which matches the missing year 0 in
        // jdnToPersian.
        epbase = (year >= 0) ? year - 474 : year - 473;
        epyear =  474 + (epbase % 2820);

        // Month 8 starts after 7*30 + 6 = 216 days, which equals six 31-day months plus one 30-day
        // month.
        mdays = (month <= 7) ?
            ((month - 1) * 31) :
                (((month - 1) * 30) + 6);
        return day + mdays + ((epyear * 682) - 110) / 2816 + (epyear - 1) * 365 + (epbase / 2820) * 1029983 +
            1948320;
    }
}
