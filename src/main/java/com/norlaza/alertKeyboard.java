/*
 * Gathers static helpers for on-screen input and dates. editViewKeyboard builds a cryptoKeyboard
 * for an EditText, picks the text or date layout from the mode, and keeps it in a static field.
 * The two cases overloads turn a list of strings into an array. isLeapYear parses a year string,
 * widens two- and three-digit years to four digits and applies the Gregorian leap rule. iMode is
 * shared static state, overwritten on each editViewKeyboard call.
 */
package com.norlaza;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class alertKeyboard
{
    /**
     * Mode values compared with iMode; 3 is skipped, and only iText changes behaviour in the code
     * here.
     */
    static public int iDay = 0;
    static public int iMonth = 1;
    static public int iYear = 2;
    static public int iDate = 4;
    static public int iPrs = 5;
    static public int iText = 6;
    static public int iMode = -1;

    /**
     * Holds only the keyboard from the latest editViewKeyboard call; each call replaces it.
     */
    private static cryptoKeyboard keyboard = null;

    @Override
    protected void finalize() throws Throwable
    {
        System.gc();
        super.finalize();
    }

    static public cryptoKeyboard editViewKeyboard(Context context, View v, KeyboardView kView, int mode)
    {
        iMode = mode;

        // Only iText gets the full text layout; every other mode, including the date parts, gets
        // the date layout.
        int resKeyboard = (iText==iMode)? R.xml.total_keyboard : R.xml.date;

        keyboard = new cryptoKeyboard(context, kView, resKeyboard);

        // The flag is tested by bit, so it matches also when combined with a class.
        if(0!=(((EditText) v).getInputType()&InputType.TYPE_TEXT_FLAG_MULTI_LINE) || iText==iMode)
            keyboard.prepareKeyboardToMultiLine();

        // Called only when the default locale's language is "ru", with the cyrillic layout
        // resource and the same view.
        if ("ru".equals(Locale.getDefault().getLanguage()))
            keyboard.keyboardUpdate(R.xml.cyrillic, v);

        // v must be an EditText, or the casts here and above throw ClassCastException.
        keyboard.registerEditText(-1, (EditText) v);

        return keyboard;
    }

    /**
     * Returns null, not an empty array, for a null or empty list, so callers must check for null;
     * an ArrayList argument picks this overload as the more specific one.
     */
    static public String[] cases(ArrayList<String> variants)
    {
          String [] strCases;

          if(null==variants || variants.isEmpty())
          {
              strCases = null;
          }else
              {
                strCases = new String[variants.size()] ;

                for(int i=0; i< variants.size(); i++)
                  strCases[i] = variants.get(i);
              }

          return(strCases);
    }

    static public boolean isLeapYear(String strYear)
    {
        boolean bLeapYear = false;

        try
        {
            if(null!=strYear && 0< strYear.length())
            {
                // Parsing as a double accepts "2024" and "2024.0" alike; a non-numeric string
                // throws, and the catch below turns that into false.
                double dYear = Double.parseDouble(strYear);


                // Two-digit years below 20 go to 2000s and the rest to 1900s: "19" → 2019, "20" →
                // 1920; three-digit years below 200 map to 2000 onward, so "150" → 2050; larger
                // values stay as they are.
                if(100. > dYear)  // двузначный год
                {
                    if(20. > dYear)
                        dYear += 2000.;    // определение тысячелетия (от 1900 до 2100)
                    else
                        dYear += 1900.;

                }else if (200. > dYear)  // трехзначный год
                        dYear = dYear - 100. + 2000.;// определение тысячелетия (от 2000)


                    // A zero fractional part of year/4 means divisible by 4, e.g. 2024 / 4 = 506.0
                    // gives true, 2023 / 4 = 505.75 gives false.
                    bLeapYear = (0. == (dYear / 4. - (int) (dYear / 4.)));

                    // A year divisible by 4 but not by 100 stays leap; one divisible by 100 must
                    // also divide by 400, so 1900 gives false and 2000 (or "00") gives true.
                    if(bLeapYear && 0. != (dYear / 100. - (int) (dYear / 100.)))
                    {
                        bLeapYear = true;
                    }
                    else if(bLeapYear)
                    {
                        bLeapYear = (0. == (dYear / 400. - (int) (dYear / 400.)));
                    }
            }
        } catch (Throwable e)
        {
            // Null, empty and unparsable strings all end as false, as does any other failure.
            bLeapYear = false;
        }

        return(bLeapYear);
    }

    /**
     * Same conversion for any List, with null returned for null or empty input.
     */
    static public String[] cases(List<String> variants)
    {
        String [] strCases;

        if(null==variants || variants.isEmpty())
        {
            strCases = null;
        }else
        {
            strCases = new String[variants.size()] ;

            for(int i=0; i< variants.size(); i++)
                strCases[i] = variants.get(i);
        }

        return(strCases);
    }
}
