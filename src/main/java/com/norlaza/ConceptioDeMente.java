/*
 * Static helpers for date arithmetic on day numbers, private and public file storage, palette
 * switching and number formatting for charts. A day number counts from 1 January 1901 as day 1:
 * getDate turns a "day/month/year" string into one, and getYear, getMonth, getDay and
 * getCorrectDate turn it back by rescanning whole years from 1901, with leap years decided by
 * alertKeyboard.isLeapYear. Private files go through openFile and createAndSaveInNewFile. The
 * archive helpers work in the dialogs.FILE_ARCHIVING_PATH folder of public external storage, and
 * readAllDatesPublicFile recovers day numbers from dates embedded in archive file names.
 * setPalette and the mode fields change static state seen by every caller of the class.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apart from iMode, every member is static, so the palette and mode fields act as process-wide
 * state shared by all callers.
 */
public class ConceptioDeMente {
    protected static PopupWindow quoPopup;

    /**
     * Day numbers count from 1 January of startYear + 1, so "1/1/1901" is day 1, and day 0 falls
     * back into startYear itself.
     */
    public static int startYear = 1900;
    public static int yearLong = 365;
    public static int leapYearLong = 366;
    public static int monthLong = 30;
    /**
     * Computed once at class initialisation from yearLong, giving 365 here and 365 * 20 = 7300 for
     * defaultPlustStart; later changes to yearLong do not update them.
     */
    public static int maxTimeLong = yearLong;
    public static int needDate = 0;
    public static int defaultPlustStart = yearLong * 20;

    public static int probability = 0;
    public static int reper = 0;

    /**
     * Mode codes are not consecutive (8, 7, 6 and 9 follow 3), so compare against these constants
     * rather than treating them as ranges or array indexes.
     */
    public static int iMode_nothing = 0;
    public static int iMode_probability = 1;
    public static int iMode_blood_age = 2;
    public static int iMode_biorhythm = 3;
    public static int iMode_ovulation = 8;
    public static int iMode_fertility = 7;
    public static int iMode_Weight = 6;
    public static int iMode_Temperature = 9;


    public static int modeGraphics = iMode_nothing;
    public static int modeParent = iMode_nothing;

    /**
     * These two values also label row 2 of the chart arrays handled by glasseExp; any other label
     * there counts as neither.
     */
    public static int boy = 1;
    public static int girl = 2;
    public static int bloodGroupOfChild = -1;

    protected static boolean bModeContextPopup = false;
    public static int timeToSleep = 2 * 1000;
    public static int requestCode = 0;

    /**
     * Names of app-private files: FILE_SETTINGS is read as text by getValueFromSettingsByMasque,
     * while FILE_TODAY and FILE_REMIND are opened as databases together with the matching version
     * constants below.
     */
    public static String FILENAME = "smth";
    public static String FILE_REMIND = "remind";
    public static String FILE_SETTINGS = "settings";
    public static String FILE_TODAY = "today";
    public static int FILE_TODAY_VERSION = 1;
    public static int FILE_REMIND_VERSION = 1;




    public static int iMotherOnly = 4;
    public static int iFatherOnly = 5;
    public static int iBoth = 6;


    /**
     * Digit set used by readAllDatesPublicFile to test single characters with indexOf.
     */
    public static String numbers = "0123456789";

    public static int palette = 0;


    /**
     * These fields start out equal to palettes[0]; setPalette overwrites all eight at once.
     */
    public static int deepBackground = R.color.myColorYellowDirty;
    public static int background = R.color.myColorYellow;
    public static int textColorRegular = R.color.myColorBrownLight;
    public static int textColorTitle = R.color.myColorBrown;
    public static int boy_color = R.color.myColorBlue;
    public static int girl_color = R.color.myColorRed;
    public static int colorButton = R.color.myColorGreen;
    public static int colorButtonGradient = R.color.myColorGreenLight;

    /**
     * Built at class initialisation from the current field values, with indexes 0 to 7 in the same
     * order as each row of palettes.
     */
    public static int [] colors = {deepBackground, background,
                                        textColorRegular, textColorTitle,
                                        boy_color, girl_color,
                                        colorButton, colorButtonGradient};

    /**
     * Four rows, each holding eight colour resource ids in the order deep background, background,
     * regular text, title text, boy, girl, button, button gradient.
     */
    public static int [][] palettes = {
            {
                    R.color.myColorYellowDirty, R.color.myColorYellow,
                    R.color.myColorBrownLight, R.color.myColorBrown,
                    R.color.myColorBlue, R.color.myColorRed,
                    R.color.myColorGreen, R.color.myColorGreenLight
            },
            {
                    R.color.violet_plus, R.color.violet_light,
                    R.color.myColorVioletDark, R.color.myColorMagentaDark,
                    R.color.myColorBlueDark, R.color.myColorRedDark,
                    R.color.myColorVioletDark, R.color.myColorViolet
            },
            {
                    R.color.pastel_blue, R.color.pastel_green,
                    R.color.myColorVioletDark, R.color.myColorGreenDark,
                    R.color.myColorBlueBlue, R.color.myColorMagenta,
                    R.color.pastel_red, R.color.pastel_magenta
            },
            {
                    R.color.silvestris_grey, R.color.silvestris_light_grey,
                    R.color.silvestris_deep_blue, R.color.purple_grey,
                    R.color.myColorBlueLight, R.color.myColorMagenta,
                    R.color.silvestris_deep_blue, R.color.silvestris_grey_blue
            },
    };


    /**
     * Per-instance mode, unlike the static modeGraphics and modeParent; starts at iMode_nothing.
     */
    protected int iMode = iMode_nothing;

    /**
     * palette must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException at the
     * palettes lookup, after the palette field has already been set.
     */
    public static void setPalette(int palette) {
        ConceptioDeMente.palette = palette;
        // colors now refers to the palettes row itself, not a copy, so writing into colors would
        // change the stored palette.
        colors = palettes[ConceptioDeMente.palette];

        deepBackground = colors[0];
        background = colors[1];

        textColorRegular = colors[2];
        textColorTitle = colors[3];

        boy_color = colors[4];
        girl_color = colors[5];

        colorButton = colors[6];
        colorButtonGradient = colors[7];
    }



    /**
     * Converts "day/month/year" into a day number by adding whole years from 1901 up to the year
     * before, then whole months of the given year, then the day. For "5/2/1901" no year is added,
     * January adds 31 and the day adds 5, giving 36. Years up to 1900 add no whole years, and the
     * day is not checked against the month length.
     */
    public static int getDate(String strDate) {
        int year = getYear(strDate);
        int month = getMonth(strDate);
        int day = getDay(strDate);

        int date = 0;

        // Leap years are whatever alertKeyboard.isLeapYear reports for the year passed as a
        // string.
        for (int y = startYear + 1; y < year; y++) {
            if (alertKeyboard.isLeapYear("" + y))
                date += leapYearLong;
            else
                date += yearLong;
        }


        for (int m = 1; m < month; m++)
            date += getNumberOfDaysInMonth(year, m);

        date += day;

        return date;
    }

    /**
     * Validation happens only when an EditText is given. A zero month or day (fewer than two
     * slashes, an empty field or a value out of range) sets the error text and returns 0. With a
     * null EditText the string goes straight to getDate.
     */
    public static int getDate(Context context, EditText et, String strDate) {
        int month = getMonth(strDate);
        int day = getDay(strDate);

        if (et != null) {
            if (0 == month || 0 == day) {
                et.setError(context.getString(R.string.errorDate));
                return 0;
            }
        }

        return getDate(strDate);
    }

    /**
     * Needs at least two slashes, and the year is everything after the last one. An empty year
     * gives 0, and text that does not parse as an int gives the fallback 2016, so "1/2/abc" yields
     * 2016 while "1/2/" yields 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static int getYear(String strDate) {
        if (-1 == strDate.indexOf('/') || strDate.indexOf('/') == strDate.lastIndexOf('/'))
            return 0;

        String strYear = strDate.substring(strDate.lastIndexOf('/') + 1);

        int year = 0;
        if (strYear != null && strYear.length() > 0) {
            year = 2016;
            try{
                year = Integer.parseInt(strYear);
            } catch (NumberFormatException e) {}
        }
        return year;
    }

    /**
     * Subtracts whole year lengths starting at 1901 until the remainder is no longer positive,
     * then steps back one year. Day 36 goes negative after 1901, so the loop ends at 1902 and 1901
     * is returned. A day equal to 1901's full length reaches exactly 0 and still maps to 1901. Day
     * 0 or below skips the loop and returns 1900.
     */
    public static int getYear(int date) {
        int year = startYear + 1;
        while (date > 0) {
            date -= alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;
            year++;
        }
        year--;
        date += alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;
        return year;
    }

    public static String Year(int date) {
        return "" + getYear(date);
    }

    /**
     * Takes the text between the first and second slash. Empty text gives 0, unparseable text
     * falls back to 1, and anything outside 1 to 12 becomes 0, so "5/13/2000" yields 0 and
     * "5/x/2000" yields 1.
     */
    public static int getMonth(String strDate) {
        if (-1 == strDate.indexOf('/') || strDate.indexOf('/') == strDate.lastIndexOf('/'))
            return 0;

        String strMonth = strDate.substring(strDate.indexOf('/')+1);
                strMonth = strMonth.substring(0, strMonth.indexOf('/'));

        int month = 0;
        if (strMonth != null && strMonth.length() > 0) {
            month = 1;
            try{
                month = Integer.parseInt(strMonth);
            } catch (NumberFormatException e) {}
        }

        if (month <= 0 || 12 < month) {
            month = 0;
        }
        return month;
    }

    /**
     * Repeats the year scan of getYear(int) and adds back the last year's length to get the day
     * within that year. It then subtracts month lengths the same way. For day 36 the remainder is
     * 36: January leaves 5 and February goes negative, so the result is 2.
     */
    public static int getMonth(int date) {
        int year = startYear + 1;
        while (date > 0) {
            date -= alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;
            year++;
        }
        year--;
        date += alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;

        int month = 1;
        while (date > 0) {
            date -= getNumberOfDaysInMonth(year, month);
            month++;
        }
        month--;
        date += getNumberOfDaysInMonth(year, month);

        // Reached only when the day within the year is still not positive, which takes an input
        // well below zero; such input is reported as December.
        if (month <= 0)
            month = 12;

        return month;
    }

    public static String Month(int date) {
        return "" + getMonth(date);
    }

    /**
     * Uses the same month lengths as getNumberOfDaysInMonth, but reads them from a
     * "day/month/year" string; a month parsed as 0 falls through to 31.
     */
    public static int getDaysInMonth(String strDate) {
        int month = getMonth(strDate);
        int year = getYear(strDate);

        if (2 == month) {
            return alertKeyboard.isLeapYear("" + year) ? 29 : 28;
        } else if (4 == month) {
            return 30;
        } else if (6 == month) {
            return 30;
        } else if (9 == month) {
            return 30;
        } else if (11 == month) {
            return 30;
        }
        return 31;
    }

    /**
     * Takes the text before the first slash, provided the string has at least two slashes. Empty
     * text gives 0, unparseable text falls back to 1, and values outside 1 to 31 become 0. The
     * month's real length is not checked, so "31/2/2001" yields 31.
     */
    public static int getDay(String strDate) {
        if (-1 == strDate.indexOf('/') || strDate.indexOf('/') == strDate.lastIndexOf('/'))
            return 0;

        String strDay = strDate.substring(0, strDate.indexOf('/'));
        int day = 0;
        if (strDay != null && strDay.length() > 0) {
            day = 1;
            try{
                day = Integer.parseInt(strDay);
            } catch (NumberFormatException e) {}
        }
        if (day <= 0 || 31 < day) {
            day = 0;
        }
        return day;
    }

    /**
     * Runs the same two scans as getMonth(int); what remains after adding back the last month's
     * length is the day of that month. Day 36 leaves 5 after January and goes negative in
     * February, so adding February back gives 5.
     */
    public static int getDay(int date) {
        int year = startYear + 1;
        while (date > 0) {
            date -= alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;
            year++;
        }
        year--;
        date += alertKeyboard.isLeapYear("" + year) ? leapYearLong : yearLong;

        int month = 1;
        while (date > 0) {
            date -= getNumberOfDaysInMonth(year, month);
            month++;
        }
        month--;
        date += getNumberOfDaysInMonth(year, month);

        // Fallbacks for a non-positive day within the year, mirroring the December rule in
        // getMonth(int).
        if (month <= 0) {
            year--;
            month = 12;
        }
        if (date <= 0) {
            month--;
            date = getNumberOfDaysInMonth(year, month);

        }
        return date;
    }

    public static String Day(int date) {
        return "" + getDay(date);
    }

    /**
     * Inverse of getDate, so day 36 becomes "5/2/1901". The "day/month/year" text is built from
     * three separate conversions, and each rescans the years from 1901, so the cost grows with the
     * distance from 1901.
     */
    public static String getCorrectDate(int date) {
        String strDate = "";

        int year = getYear(date), month = getMonth(date), day = getDay(date);

        // Guards for zero results: a zero day borrows the previous month with day 31, and a month
        // at or below zero wraps into the previous year. The block below then clamps 31 and 30 to
        // the real month length.
        if (0 == month) {
            month = 12;
            year--;
        }
        if (0 == day) {
            month--;
            day = 31;
        }

        if (month <= 0) {
            year--;
            month += 12;
        }

        // Clamping example: day 31 with month 4 becomes 30, and 30 or 31 in February becomes 29 or
        // 28, as alertKeyboard.isLeapYear decides.
        if (31 == day) {
            if (2 == month) {
                if (alertKeyboard.isLeapYear("" + year))
                    day = 29;
                else
                    day = 28;
            } else if (4 == month) {
                day = 30;
            } else if (6 == month) {
                day = 30;
            } else if (9 == month) {
                day = 30;
            } else if (11 == month) {
                day = 30;
            }
        } else if (30 == day) {
            if (2 == month) {
                if (alertKeyboard.isLeapYear("" + year))
                    day = 29;
                else
                    day = 28;
            }
        }

        strDate = day + "/" + month + "/" + year;
        return strDate;
    }

    /**
     * Only months 2, 4, 6, 9 and 11 are special; every other value, including 0 or 13, gets 31.
     */
    public static int getNumberOfDaysInMonth(int year, int month) {
        if (2 == month)
            return alertKeyboard.isLeapYear("" + year) ? 29 : 28;
        if (4 == month)
            return 30;
        if (6 == month)
            return 30;
        if (9 == month)
            return 30;
        if (11 == month)
            return 30;
        return 31;
    }

    /**
     * Reads a file from the app's private storage. With a null strReper the whole file comes back
     * with every line followed by "\n", so a non-empty file always ends in a newline. Any failure,
     * including a missing file, is printed and yields "", so the result is never null.
     */
    public static String openFile(Context importContext, String fileName, String strReper) {
        String strFile = "";
        try (InputStream inputstream = importContext.openFileInput(fileName)) {
            if (inputstream != null) {
                InputStreamReader isr = new InputStreamReader(inputstream);
                BufferedReader reader = new BufferedReader(isr);
                StringBuffer buffer = new StringBuffer();
                String str;
                boolean bNext = false;
                while ((str = reader.readLine()) != null) {
                    if (null != strReper) {
                        int indexOfReper = str.indexOf(strReper);
                        // readLine strips line breaks, so the search for "\n" + strReper always
                        // gives -1. The test therefore reduces to: skip a line that does not begin
                        // with strReper, unless a record is already open (bNext).
                        if (-1 == indexOfReper
                                || str.indexOf("\n" + strReper) != indexOfReper - 1
                            )
                            if (!bNext) continue;
                    }

                    if (null != strReper) {
                        // A record ends on the line holding calendarFragment.strEndRemind. If that
                        // line also holds strReper, it is cut from strReper through the end
                        // marker, while a continuation line is kept whole. Without the marker
                        // bNext stays true and the following lines are taken too.
                        int endRemind = str.indexOf(calendarFragment.strEndRemind);
                        if (-1 != endRemind
                                && (endRemind > str.indexOf(strReper)
                                    || -1 == str.indexOf(strReper)
                                    )
                                ) {
                            if (-1 != str.indexOf(strReper))
                                str = str.substring(str.indexOf(strReper), endRemind + calendarFragment.strEndRemind.length());
                            bNext = false;
                        }
                        else bNext = true;
                    }

                    buffer.append(str + "\n");

                    // Only the first matching record is returned; if its end marker never appears,
                    // reading runs to the end of the file.
                    if (null != strReper && !bNext) break;
                }
                strFile = buffer.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return strFile;
    }

    /**
     * True only when the private file exists and openFile reads at least one line from it, so an
     * empty file counts as absent. Read errors are swallowed, and nothing in the body throws the
     * declared IOException.
     */
    public static boolean isExistFile(Context importContext, String strPath) throws IOException{
        boolean bExist = false;

        File f = importContext.getFileStreamPath(strPath);
        if (f.exists()) {
            String strFromFile;
            try {
                strFromFile = openFile(importContext, strPath, null);
                if (strFromFile != null && !strFromFile.isEmpty()) {
                    bExist = true;
                }
            } catch (Exception e2) {
            }
        }

        return bExist;
    }

    /**
     * Writes content as name.extension in the archive folder, creating the folder if needed.
     * FileOutputStream without append replaces any earlier content, and the bytes use the platform
     * default charset. An IOException is printed and otherwise ignored, so callers get no failure
     * signal.
     */
    public static void writeToPublicFile(String fileName, String content, String strExtension) {
        try {
            File root = new File(
                    Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                            .getAbsolutePath());
            if (!root.exists()) {
                root.mkdirs();
            }
            File reportFile = new File(root, fileName + "." + strExtension);
            if (!reportFile.exists()) {
                reportFile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(reportFile)) {
                fos.write(content.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute paths of archive entries whose path ends with strMasq, or of all
     * entries when strMasq is null. The result is null when the folder is missing or empty, but an
     * empty list when entries exist and none match.
     */
    public static List<String> readAllPublicFiles(String strMasq) {
        List<String> fileNames = null;

        File root = new File(
                Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                        .getAbsolutePath());
        if (root.exists()) {
            File [] list = root.listFiles();
            if (null != list && list.length > 0) {
                fileNames = new ArrayList<String>();
                for (int i = 0; i < list.length; i++) {
                    String strName = list[i].getAbsolutePath();
                    if (null == strMasq ||
                            strName.endsWith(strMasq)) {
                        fileNames.add(strName);
                    }
                }
            }
        }

        return fileNames;
    }

    /**
     * Only the first file named fileNameToDelete plus "." + strExtension is handled. True is
     * returned only when that file went away.
     */
    public static boolean deleteExternalFile(Context context, String fileNameToDelete, String strExtension) {
        // The match needs the exact name fileNameToDelete + "." + strExtension; a null name never
        // matches.
        String strMasq = "." + strExtension;

        File root = new File(
                Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                        .getAbsolutePath());
        if (root.exists()) {
            File [] list = root.listFiles();
            if (null != list && list.length > 0) {

                for (int i = 0; i < list.length; i++) {
                    String strName = list[i].getName();
                    if (strName.endsWith(strMasq)) {
                        if (null != fileNameToDelete
                                && strName.equals(fileNameToDelete + strMasq)) {
                            deleteFile(context, list[i].getAbsolutePath());

                            // Existence is checked after deleteFile, which may have emptied the
                            // file rather than removed it; in that case false is returned.
                            return !list[i].exists();
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Removes, or empties via deleteFile, every archive entry with the given extension except
     * fileNameToSave.extension; passing null keeps nothing. Entries with other extensions are
     * untouched.
     */
    public static void clearAllFilesExcept(Context context, String fileNameToSave, String strExtension) {
        String strMasq = "." + strExtension;

        File root = new File(
                Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                        .getAbsolutePath());
        if (root.exists()) {
            File [] list = root.listFiles();
            if (null != list && list.length > 0) {

                for (int i = 0; i < list.length; i++) {
                    String strName = list[i].getName();
                    if (strName.endsWith(strMasq)) {
                        if ( (null == fileNameToSave) ||
                             !strName.equals(fileNameToSave + strMasq)) {
                            deleteFile(context, list[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects dates encoded in archive file names. A name must end with fileName.extension (or
     * just .extension when fileName is null) and contain '_'. For "x_5_2_1901_foo.arh" with
     * fileName "foo" and extension "arh" the steps below yield "5/2/1901", which is day 36.
     * Duplicates are dropped and the result is sorted ascending; it is null when the folder is
     * missing or no name qualifies.
     */
    public static int [] readAllDatesPublicFile(Context context, String fileName, String strExtension) {
        dialogs.verifyStoragePermissions(dialogs.unwrap(context));

        int [] dates = null;

        String strMasq = null;
        if (null != fileName) {
            strMasq = fileName + "." + strExtension;
        }
        else strMasq = "." + strExtension;

        File root = new File(
                Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                .getAbsolutePath());
        if (!root.exists()) {
            return dates;
        }

        File [] list = root.listFiles();
        if (null != list && list.length > 0) {
            List<String> strDates = new ArrayList<String>();
            for (int i = 0; i < list.length; i++) {
                String strName = list[i].getName();
                if (strName.endsWith(strMasq)) {
                    if (-1 < strName.indexOf('_')) {
                        String strDate;
                        try {
                            strDate = strName.substring(strName.indexOf('_') + 1);
                            // The remainder after the first '_' needs at least two more
                            // underscores to hold day, month and year; otherwise the name is
                            // ignored.
                            if (-1 == strDate.indexOf('_')
                                    || strDate.lastIndexOf('_') == strDate.indexOf('_')) {
                                strDate = null;
                            } else {
                                // skip to the first digit, then take the run of digits and underscores
                                int j = 0;
                                // If no digit follows the first '_', or the digit run reaches the
                                // end of the string, charAt throws; the catch below turns that
                                // into a skipped name.
                                while (-1 == numbers.indexOf(strDate.charAt(j))) {
                                    j++;
                                }
                                strDate = strDate.substring(j);

                                j = 0;
                                while (-1 != numbers.indexOf(strDate.charAt(j)) || '_' == strDate.charAt(j)) {
                                    j++;
                                }
                                strDate = strDate.substring(0, j);

                                // The run can end with an underscore that separates the date from
                                // later text, as in "5_2_1901_foo".
                                if ('_' == strDate.charAt(strDate.length() - 1)) {
                                    strDate = strDate.substring(0, strDate.length() - 1);
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            strDate = null;
                        }

                        if (null != strDate && strDate.length() > 0) {
                            while (-1 != strDate.indexOf('_')) {
                                strDate = strDate.substring(0, strDate.indexOf('_')) + '/' +
                                        strDate.substring(strDate.indexOf('_') + 1);
                            }

                            if (!strDates.contains(strDate)) {
                                strDates.add(strDate);
                            }
                        }
                    }
                }
            }
            if (null != strDates && strDates.size() > 0) {
                dates = new int[strDates.size()];
                for (int i = 0; i < dates.length; i++) {
                    // Dates go through getDate unvalidated, so a malformed part such as a month of
                    // 13 simply adds no months.
                    dates[i] = getDate(strDates.get(i));
                }
            }
        }
        if (null != dates) {
            Arrays.sort(dates);
        }

        return dates;
    }

	
    /**
     * Reads fileName.arh from the archive folder; here the extension is fixed, unlike in the write
     * and delete helpers. Lines are joined with no separator, so line breaks in the file are lost.
     * Returns null when the folder or file is missing or reading fails.
     */
    public static String readFromPublicFile(Context context, String fileName) {
        dialogs.verifyStoragePermissions(dialogs.unwrap(context));

        FileInputStream fis = null;
        StringBuffer content = new StringBuffer("");
		File reportFile;
		File root;
        root = new File(
                Environment.getExternalStoragePublicDirectory(dialogs.FILE_ARCHIVING_PATH)
                        .getAbsolutePath());
        if (!root.exists()) {
            return null;
        }
        reportFile = new File(root, fileName + ".arh");
        if (!reportFile.exists()) {
            return null;
        }


        try {
            fis = new FileInputStream(reportFile);
        } catch (FileNotFoundException e1) {
            return null;
        }

        // Closing the InputStreamReader also closes fis.
        try (InputStreamReader isr = new InputStreamReader(fis)) {
            String readString = "";
            BufferedReader buffreader = new BufferedReader(isr);
            readString = buffreader.readLine();
            while (readString != null) {
                content.append(readString);
                readString = buffreader.readLine();
            }
        } catch (IOException ie) {
            return null;
        }

        return content.toString();
    }



    /**
     * openFile never returns null, so the delete is always tried. A failed delete empties the
     * file instead.
     */
    public static void deleteFile(Context context, String strFileName) {
        // new File(strFileName) treats the argument as a filesystem path, which is why the archive
        // helpers pass absolute paths.
        String strFromFile = openFile(context, strFileName, null);
        if (null != strFromFile) {
            File aFile = new File(strFileName);
            if (!aFile.delete()) {
                try {
                    new FileOutputStream(aFile).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the content of a private file with strText in the platform default charset;
     * MODE_PRIVATE overwrites rather than appends. Returns true after a successful write. Any
     * IOException, including one from opening the file, gives false.
     */
    public static boolean createAndSaveInNewFile(Context importContext, String pathFile, String strText) {
        boolean bIsWrite = false;
        try (FileOutputStream fos = importContext.openFileOutput(pathFile, Context.MODE_PRIVATE)) {
            fos.write(strText.getBytes());
            fos.close();
            bIsWrite = true;
        } catch (IOException ioe){
            return bIsWrite;
        }

        return bIsWrite;
    }

    /**
     * Settings lines are read as key//value. The value is the text after the first occurrence of
     * strMasque + "//" up to the next newline, returned as a String inside an Object; with
     * "palette//2" stored, the masque "palette" gives "2". A missing file or key gives null.
     * openFile ends each line with "\n", so a found key always has a terminator.
     */
    public static Object getValueFromSettingsByMasque(Context importContext,
                                                      String strMasque) {
        String strFile = openFile(importContext, ConceptioDeMente.FILE_SETTINGS, null);
        if (null != strFile && strFile.length() > 0
                && -1 != strFile.lastIndexOf(strMasque + "//")) {
            int i = strFile.lastIndexOf(strMasque + "//");
            while (i >= 0) {
                if ('\n' == strFile.charAt(i)) break;
                i--;
            }
            strFile = strFile.substring(strFile.indexOf(strMasque + "//") + (strMasque + "//").length());
            if (-1 != strFile.indexOf("\n")) {
                return strFile.substring(0, strFile.indexOf("\n"));
            }
        }

        return null;
    }

    /**
     * Converts the day number with getCorrectDate and wraps it with the message in a Remind whose
     * first argument is -1. The Remind goes to sqlRemindBase.updateRemind on the FILE_REMIND
     * database, which is closed afterwards. getCorrectDate always returns a string, so the result
     * is true whenever strMessage is non-null.
     */
    public static boolean saveToConceptioCalendar(Context context, String strMessage, int date) {
        boolean bSaved = false;
        if (null != strMessage) {
            String strDate = getCorrectDate(date);
            if (null != strDate) {

                Remind remind = new Remind(-1, strDate, strMessage);
                sqlRemindBase remindBase = new sqlRemindBase(
                        context, FILE_REMIND, null, FILE_REMIND_VERSION);

                remindBase.updateRemind(remind);
                remindBase.close();

                bSaved = true;
            }
        }

        return bSaved;
    }

    /**
     * Only FILE_TODAY and FILE_REMIND are recognised; any other name, or an empty column, returns
     * null. Each value of the "date" column is cast to String, parsed as "day/month/year" by
     * getDate, and the array is sorted ascending. Unlike readAllDatesPublicFile, this keeps
     * duplicates.
     */
    public static int [] datesFromFile(Context importContext, String strFileName) {
        int [] dates = null;

        List<Object> objects = null;
        if (FILE_TODAY.equals(strFileName)) {
            sqlDatabase db = new sqlDatabase(importContext, FILE_TODAY, null, FILE_TODAY_VERSION);
            objects = db.getValuesFromColumn("date");
            db.close();
        } else if (FILE_REMIND.equals(strFileName)) {
            sqlRemindBase remindBase = new sqlRemindBase(
                    importContext, FILE_REMIND, null, FILE_REMIND_VERSION);
            objects = remindBase.getValuesFromColumn("date");
            remindBase.close();
        }

        if (null != objects && objects.size() > 0) {
            dates = new int[objects.size()];
            for (int iObject = 0; iObject < objects.size(); iObject++) {
                dates[iObject] = getDate((String)objects.get(iObject));
            }
        }

        if (null != dates)
            Arrays.sort(dates);

        return dates;
    }

    /**
     * Normal density with variance dissp (not the standard deviation) and mean mediana, scaled by
     * 100, with 2.71828 used for e. At x equal to mediana and dissp 1 the exponent is 0, giving
     * 100 / sqrt(2π), about 39.9. dissp must be positive: 0 divides by zero.
     */
    public static float Gauss(float x, float dissp, float mediana) {
        double degr = -1 * (Math.pow((x - mediana), 2) / (2 * dissp));
        double y = (1 / ((Math.sqrt(dissp) *
                Math.sqrt(2 * Math.PI))) * Math.pow (2.71828, degr));

        y *= 100;
        return (float) y;
    }

    /**
     * dia needs at least three rows, with rows 1 and 2 at least as long as row 0. Row 0 holds x
     * values, row 1 a percentage, and row 2 a boy or girl label saying whom the percentage refers
     * to. Each point becomes a chance for the requested gender: 100 - p for the other label, 50
     * for any other label. Any gender other than girl selects the boy series.
     */
    public static float[][] glasseExp(float[][] dia, int gender) {
        float smoothing = 0.3f;

        float[][] diaBoy = new float[3][dia[0].length];
        float[][] diaGirl = new float[3][dia[0].length];
        for (int i = 0; i < diaBoy[0].length; i++) {
            diaBoy[0][i] = dia[0][i];
            diaGirl[0][i] = dia[0][i];
            diaBoy[2][i] = boy;
            diaGirl[2][i] = girl;
            if (boy == dia[2][i]) {
                diaBoy[1][i] = dia[1][i];
                diaGirl[1][i] = 100 - dia[1][i];
            } else {
                if (girl == dia[2][i]) {
                    diaBoy[1][i] = 100 - dia[1][i];
                    diaGirl[1][i] = dia[1][i];
                } else {
                    diaBoy[1][i] = 50.0f;
                    diaGirl[1][i] = 50.0f;
                }
            }
        }

        float[][] glasse = new float[3][dia[0].length];
        if (girl != gender)
            diaGirl = diaBoy;
        for (int i = 0; i < diaGirl[0].length; i++) {
            glasse[0][i] = diaGirl[0][i];
            glasse[2][i] = diaGirl[2][i];
            if (0 == i)
                glasse[1][i] = diaGirl[1][i];
            else {
                // Exponential smoothing with weight 0.3 on the new point, truncated to int at each
                // step. A boy series of 80, 60 gives 80, then (int)(0.3 * 60 + 0.7 * 80) = 74.
                glasse[1][i] = (int) (diaGirl[1][i] * smoothing + (1 - smoothing) * glasse[1][i-1]);
            }
        }

        return glasse;
    }


    /**
     * Rounds to one decimal with DecimalFormat's default HALF_EVEN rounding. A comma decimal
     * separator from the locale is replaced by '.', so 2.46f gives "2.5" in every locale. Whole
     * results carry no separator, so 3.0f gives "3".
     */
    static String rounding(float f) {
        DecimalFormat decimal = new DecimalFormat("#.#");
        String strF = decimal.format(f);
        int index = strF.indexOf('.');
        if (-1 == index)
            index = strF.indexOf(',');
        if (-1 != index) {
            strF = strF.substring(0, index) + "." + strF.substring(index + 1);
        }

        return strF;
    }

    /**
     * Rounds d to at most afterComma decimals and returns it through Double, so whole results
     * carry ".0": with 2, 3.001 gives "3.0" and 3.14159 gives "3.14". An afterComma of 0 or less
     * formats as an integer, and zero short-cuts to "0".
     */
    static String roundDecimals(double d, int afterComma) {
        String strD;

        if (0 != d) {
            String strFormat = "#.";
            for (int iN = 1; iN <= afterComma; iN++) {
                strFormat += "#";
            }
            if (strFormat.endsWith("."))
                strFormat = "#";
            DecimalFormat dFormat = new DecimalFormat(strFormat);

            try {
                strD = "" + Double.valueOf(dFormat.format(d));
            } catch (NumberFormatException e) {
                strD = "" + d;
                if (-1 != strD.indexOf('.')
                        && strD.length() > strD.indexOf('.') + afterComma + 1)
                    strD = strD.substring(0, strD.indexOf('.') + afterComma + 1);
                if (strD.endsWith("."))
                    strD = strD.substring(0, strD.length() - 1);
            }
        } else {
            strD = "0";
        }

        return strD;
    }

    /**
     * Parses the text from roundDecimals back to float; if that fails, d itself is cast without
     * rounding.
     */
    static float rounding(double d, int numberAfter) {
        String strNumber = roundDecimals(d, numberAfter);

        float f;
        try {
            f = (float) Double.parseDouble(strNumber);
        } catch (NumberFormatException e){
            f = (float) d;
        }

        return f;


    }
}
