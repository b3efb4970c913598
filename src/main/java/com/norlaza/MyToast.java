/*
 * Shows a text string as a custom toast built from a LinearLayout holding one TextView, both
 * themed with R.style.QuoPopup, and shown through ToastCompat wrapping a plain Toast. Each
 * constructor stores the context and keeps the description both as the view's content description
 * and as strDescription. MakeToast(View) places the toast at the anchor view's position in its
 * window, while MakeToast() leaves the toast's default position. Both show nothing when the
 * context is null or the description is empty, and both catch BadTokenException from setting up or
 * showing the toast.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

public class MyToast extends View
{
    private String strDescription;
    private Context MyContext;
    /**
     * Passed straight to Toast.setDuration, where 0 is Toast.LENGTH_SHORT and 1 is LENGTH_LONG.
     */
    private int duration = 0;

    public MyToast(@NonNull final Context context, AttributeSet attr, String description) throws WindowManager.BadTokenException
    {
        super(context, attr);

        this.MyContext = context;

        setContentDescription(description);
        // The text is read back from the content description, so strDescription is what the view
        // reports, not a separate copy.
        strDescription = getContentDescription().toString();
    }

    public MyToast(@NonNull final Context context,String description) throws WindowManager.BadTokenException
    {
        super(context);

        this.MyContext = context;

        setContentDescription(description);
        strDescription = getContentDescription().toString();
    }

    public MyToast(@NonNull final Context context,String description, int Duration) throws WindowManager.BadTokenException
    {
        super(context);

        this.MyContext = context;

        setContentDescription(description);
        strDescription = getContentDescription().toString();

        // Only a positive value replaces the default 0, so 0 or a negative Duration keeps the
        // short toast length.
        if(Duration>0)
        {
            duration=Duration;
            try{
                this.wait(duration);
            }catch (Exception e){}
        }
    }


    @SuppressLint("ResourceAsColor")
    public void MakeToast(View v) throws WindowManager.BadTokenException
    {
        if(null!=MyContext)
        {
            // The anchor's window coordinates become the offsets for TOP|LEFT gravity, so an
            // anchor at (120, 340) puts the toast's top-left corner 120 px right and 340 px down.
            int pos[]=new int[2];
            v.getLocationInWindow(pos);

            if(0<strDescription.length())
            {
                LinearLayout toastView = new LinearLayout(new ContextThemeWrapper(MyContext, R.style.QuoPopup));

                TextView textViewToast = new TextView(new ContextThemeWrapper(MyContext, R.style.QuoPopup));

                textViewToast.setText(strDescription);
                toastView.addView(textViewToast);

                // All later settings and show() go through the ToastCompat wrapper, not through
                // toastBase.
                Toast toastBase = new Toast(MyContext);

                Toast toast = new ToastCompat(MyContext, toastBase);

                try
                {
                    toast.setView(toastView);
                    toast.setDuration(duration);

                    toast.setGravity(Gravity.TOP|Gravity.LEFT, pos[0], pos[1]);
                    toast.show();
                }
                catch (WindowManager.BadTokenException exception)
                {
                    // The exception is printed and swallowed here, so despite the throws clause it
                    // does not reach the caller from this block.
                    exception.printStackTrace();
                }
            }
        }
   }

    /**
     * Same toast as MakeToast(View), but with no gravity or offset set, so it appears where Toast
     * places it by default.
     */
    public void MakeToast() throws WindowManager.BadTokenException
    {
        if(null!=MyContext && 0<strDescription.length())
        {
            LinearLayout toastView = new LinearLayout(new ContextThemeWrapper(MyContext, R.style.QuoPopup));

            TextView textViewToast = new TextView(new ContextThemeWrapper(MyContext, R.style.QuoPopup));

            textViewToast.setText(strDescription);
            toastView.addView(textViewToast);

            Toast toastBase = new Toast(MyContext);

            Toast toast = new ToastCompat(MyContext, toastBase);

            try
            {
                toast.setView(toastView);

                toast.setDuration(duration);

                toast.show();
            }
            catch (WindowManager.BadTokenException exception)
            {
                exception.printStackTrace();
            }
        }
    }
}
