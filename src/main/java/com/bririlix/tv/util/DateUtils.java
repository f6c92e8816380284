/*
 * Converts between Julian day numbers and Gregorian, Julian and Persian (Jalali) calendar dates
 * using integer arithmetic. Dates are passed as year, month and day and returned as an array in
 * that order. gregorianToJdn and jdnToGregorian switch to the Julian formulas for dates before the
 * reform cutoff, and the Persian methods call each other to locate year and month starts.
 */
package com.bririlix.tv.util;

public class DateUtils {
    public static long gregorianToJdn(long year, long month, long day) {
        // dates before the Gregorian reform use the Julian calendar
        if (year <= 1582 && (year != 1582 || month <= 10) && (year != 1582 || month != 10 || day <= 14)) {
            return julianToJdn(year, month, day);
        }

        // Java division truncates toward zero, so (month - 14) / 12 is -1 for January and February
        // and 0 otherwise; for 2000-01-01 the terms give -32074 + 2483334 + 336 - 51 = 2451545.
        return day - 32075 + (1461 * (year + 4800L + (month - 14) / 12)) / 4 + (367 * (month - 2L - 12 * ((month - 14) / 12))) / 12 - (3 * ((year + 4900L + (month - 14) / 12) / 100)) / 4;
    }

    private static long floorToLong(double value) {
        return (long) Math.floor(value);
    }

    public static int[] jdnToGregorian(long jdn) {
        // Day numbers from 2299161 on use the Gregorian formulas and earlier ones are read as
        // Julian dates; for 2451545 the steps give n 68, i 99, j 11 and the result {2000, 1, 1}.
        if (jdn > 2299160) {
            long x = jdn + 68569;
            long n = (4 * x) / 146097;
            x = x - (146097 * n + 3) / 4;
            long i = (4000 * (x + 1)) / 1461001;
            x = x - (1461 * i) / 4 + 31;
            long j = (80 * x) / 2447;
            int d = (int) (x - (2447 * j) / 80);
            x = j / 11;
            int year = (int) (100 * (n - 49) + i + x);
            int month = (int) (j + 2 - 12 * x);
            return new int[]{year, month, d};
        } else {
            return jdnToJulian(jdn);
        }
    }

    public static int[] jdnToJulian(long jdn) {
        long x = jdn + 1402;
        long z = (x - 1) / 1461;
        long y = x - 1461 * z;
        long w = ((y - 1) / 365) - (y / 1461);
        x = y - (365 * w) + 30;
        long v = (80 * x) / 2447;
        int d = (int) (x - (2447 * v) / 80);
        x = v / 11;

        int year = (int) (z * 4 + w + x - 4716);
        int month = (int) (v + 2 - 12 * x);
        return new int[]{year, month, d};
    }

    // Persian (Jalali) date from a Julian day number, based on the 2820-year cycle
    public static int[] jdnToPersian(long jdn) {
        long cycleDays = 1029983;
        long cycleYear;
        // Days are counted from Persian year 475, month 1, day 1, the start of a 2820-year cycle
        // of 1029983 days.
        long days = jdn - persianToJdn(475, 1, 1);
        long cycles = days / cycleDays;
        long cycleDay = days % cycleDays;
        // The last day of a cycle is forced to year 2820 of it, since the general formula below
        // does not reach that year.
        if (cycleDay == cycleDays - 1) {
            cycleYear = 2820;
        } else {
            cycleYear = cycleDay / 366 + 1 +
                    floorToLong((2134 * (cycleDay / 366) + (2816 * (cycleDay % 366)) + (2815)) / 1028522.0);
        }

        long y = cycleYear + cycles * 2820 + 474;
        // A result of zero or less is moved down by one, so there is no year zero.
        if (y <= 0) {
            y = y - 1;
        }

        long dayOfYear = jdn - persianToJdn((int) y, 1, 1) + 1;
        int m;
        // Days 1 to 186 fall in the six 31-day months, so day 186 is month 6; day 187 gives
        // ceil(181 / 30) = 7.
        if (dayOfYear <= 6 * 31) {
            m = (int) Math.ceil((double) dayOfYear / 31);
        } else {
            m = (int) Math.ceil((double) (dayOfYear - 6) / 30);
        }

        int d = (int) (jdn - persianToJdn((int) y, m, 1)) + 1;
        return new int[]{(int) y, m, d};
    }

    public static long julianToJdn(long year, long month, long day) {
        return 367 * year - (7 * (year + 5001 + (month - 9) / 7)) / 4 + (275 * month) / 9 + day + 1729777l;
    }

    public static long persianToJdn(int y, int m, int d) {
        long PERSIAN_EPOCH = 1948320l;
        long cycleDays = 1029983;
        long epochBase;
        long monthDays;
        long year;
        if (y >= 0) {
            epochBase = y - 474;
        } else {
            epochBase = y - 473;
        }

        // The remainder keeps the sign of epochBase, so year 1 gives epochBase -473 and year 1
        // again, with epochBase / 2820 equal to 0.
        year = epochBase % 2820 + 474;
        // the first six months have 31 days, the rest 30
        if (m <= 7) {
            // Month 7 starts after 6 * 31 = 186 days, and month 8 after 30 * 7 + 6 = 216 days.
            monthDays = (31 * (m - 1));
        } else {
            monthDays = (30 * (m - 1) + 6);
        }

        // For 1/1/1 every term but d and the epoch is zero, giving 1948321.
        return d + monthDays + (682 * year - 110) / 2816 + (year - 1) * 365 + (epochBase / 2820) * cycleDays + PERSIAN_EPOCH;
    }

}
