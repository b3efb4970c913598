/*
 * Shows a date title and a menu listing which charts, weight and temperature, have enough data for
 * the selected day, and renders those charts into bitmaps away from the main thread. onCreateView
 * stores the context and views in static fields and calls reset, which reads calendarFragment's
 * current date and rebuilds the menu adapter. compGraphics adds a spinner, starts a thread that
 * waits, calls makeGraphics and posts the bitmap to a Handler that puts it in the ImageView or
 * shows a noDates text. makeGraphics changes the static ConceptioDeMente.modeParent for its run
 * and puts it back, and is synchronized so two render threads cannot interleave that change.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.ArrowKeyMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Views and context are static, so reset and compGraphics work without an instance.
 * They only reach the views of the latest onCreateView.
 */
public class chartFragment extends Fragment
{
    /**
     * Replaced with a new adapter on each reset that gets a title.
     */
    public static RecyclerView.Adapter<recyclerAdapter.viewHolder> recyclerAdapter = null;

    private static RecyclerView recyclerMenu = null;

    private static TextView tvDateTitle = null;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    private static Context chartContext = null;

    /**
     * View id given to the temporary text view, so the Handler in compGraphics can find and remove
     * it in the same parent.
     */
    private static int tempId = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.chart, container, false);

            // With a null container the views are not stored and reset is not called; the inflated
            // view is still returned.
            if(null!=container)
                {
                    chartContext = container.getContext();

                    tvDateTitle = (TextView) view.findViewById(R.id.date_title);

                    recyclerMenu = (RecyclerView) view.findViewById(R.id.recyclerView);

                    recyclerMenu.setHasFixedSize(true);

                    // use a linear layout manager
                    recyclerMenu.setLayoutManager(new LinearLayoutManager(chartContext));

                    reset(chartContext);
                }

            return view;
        }

    public static void reset(Context context)
    {
        // Does nothing until onCreateView has stored both views, so calling it earlier is
        // harmless.
        if(null!=context && null!=recyclerMenu && null!=tvDateTitle)
        {
            String strTitle = "";

            // A null title leaves the title, background and menu exactly as they were.
            strTitle = calendarFragment.getDateTitle(context);

            if (null!=strTitle)
            {
                tvDateTitle.setText(strTitle);

                // The "now" background marks the title only when the selected date equals
                // calendarFragment.NOW.
                if (calendarFragment.NOW == calendarFragment.currentDate)
                    tvDateTitle.setBackgroundResource(R.drawable.selected_day_now);
                else
                    tvDateTitle.setBackgroundResource(R.drawable.selected_day);

                List<String> list = new ArrayList<>();

                 // Rows are offered only in diary mode, for a date inside the observation period
                 // and no later than NOW plus half of monthLong; otherwise the list stays empty.
                 if (settingsFragment.bModeDiary && calendarFragment.IsDateInObservationPeriod(context, calendarFragment.currentDate) && (calendarFragment.NOW + ConceptioDeMente.monthLong / 2) >= calendarFragment.currentDate)
                 {
                     // A chart row needs at least two dates for its mask, so null or a single date
                     // adds nothing; rows come in the order weight, then temperature.
                     int iDates [] = lifeDiagramFragment.getDatesByMasq(context, "wgt");

                     if (null != iDates && 1 < iDates.length)
                         list.add(context.getString(R.string.weight));

                     iDates = lifeDiagramFragment.getDatesByMasq(context, "tmp");

                     if (null != iDates && 1 < iDates.length)
                         list.add(context.getString(R.string.temperature));
                 }

                // An empty list replaces the adapter too, so no rows stay from another day.
                if (null!=list)
                {
                    // The new adapter owns this list; nothing else keeps a reference to it.
                    recyclerAdapter = new recyclerAdapter(list);

                    if(null!=recyclerAdapter)
                        recyclerMenu.setAdapter(recyclerAdapter);
                }
            }
        }
    }

    /**
     * Renders one chart at screen size and returns it, or null when context is null or the weight
     * or temperature data has fewer than two columns.
     */
    @SuppressLint("WrongCall")
    public static synchronized Bitmap makeGraphics(Context context, int mnsDay, int mnsFirstDay, int mode, int parent_mode)
    {
        Bitmap bitmap = null;

        if(null!=context)
        {
            diaLife dia = null;

            // The saved modeParent is restored on each path after this: the null-diagram return,
            // after drawing, and when a display size is not positive.
            int saveMode = ConceptioDeMente.modeParent;
            ConceptioDeMente.modeParent = parent_mode;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // In landscape the width is halved minus 5, e.g. 1920 → 955; the height is always the
            // full display height.
            int bitmap_width = windowManager.getDefaultDisplay().getWidth();

            if (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation)
            {
                bitmap_width = bitmap_width / 2 - 5;
            }

            int bitmap_height = windowManager.getDefaultDisplay().getHeight();

            if (0 < bitmap_width && 0 < bitmap_height)
            {
                // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 1920 display gives 8,294,400
                // bytes per call.
                bitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                // Unlike modeParent, modeGraphics is left at the new mode after the call returns.
                ConceptioDeMente.modeGraphics = mode;

                // Only the weight and temperature modes draw anything; any other mode returns the
                // blank bitmap.
                if (ConceptioDeMente.iMode_Weight == mode || ConceptioDeMente.iMode_Temperature == mode)
                {
                    float[][] diagram = null;

                    if (ConceptioDeMente.iMode_Weight == mode)
                        diagram = healthFragment.getDiagram(context, mnsDay, mnsFirstDay, "wgt");
                    else
                        diagram = healthFragment.getDiagram(context, mnsDay, mnsFirstDay, "tmp");

                    // The diagram needs at least two columns in its first row; otherwise null
                    // comes back and compGraphics shows the noDates text instead.
                    if (null!=diagram && 1 < diagram[0].length)
                        dia = new diaLife(context, mnsDay, mnsFirstDay, diagram, mode);
                    else
                    {
                        ConceptioDeMente.modeParent = saveMode;
                        return null;
                    }

                    // onDraw is called directly on the offscreen canvas, which is why the
                    // WrongCall lint check is suppressed above.
                    dia.onDraw(canvas);
                }

                canvas.save();

                ConceptioDeMente.modeParent = saveMode;
            }else
                ConceptioDeMente.modeParent = saveMode;
        }

        return(bitmap);
    }

    @SuppressLint("HandlerLeak")
    public static void compGraphics(final Context context, final ImageView iv, final int mnsDay, final int mnsFirstDay, final int iMode, final int parent_mode)
    {
        // Runs only when both day values are non-zero and mnsFirstDay is greater than mnsDay, e.g.
        // (5, 12) renders but (12, 5) does nothing, not even the spinner.
        if(null!=iv && 0!=mnsDay && 0!=mnsFirstDay && mnsFirstDay>mnsDay)
        {
            final View spinnerView = View.inflate(context, R.layout.spinner, null);

            // The spinner is added with RelativeLayout rules, so the ImageView's parent is
            // expected to be a RelativeLayout for the top-right placement to apply.
            final ViewGroup vg = (ViewGroup) iv.getParent();

            if(null!=vg)
                {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    vg.addView(spinnerView, params);

                    // new Handler() binds to the calling thread's Looper, so compGraphics must be
                    // called from a thread with a Looper, and the view changes below run on that
                    // thread.
                    @SuppressLint("HandlerLeak") final Handler handler = new Handler()
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            Bitmap bitmap = (Bitmap) msg.obj;

                            // The spinner goes away first, whether or not a bitmap came back.
                            if(null!=vg)
                                vg.removeView(spinnerView);

                            if (null != bitmap)
                            {
                                // A noDates text left from an earlier call is removed before the
                                // chart is shown.
                                if(null!=vg.findViewById(tempId))
                                    vg.removeView(vg.findViewById(tempId));

                                iv.setImageBitmap(bitmap);
                            }
                            else if(null==vg.findViewById(tempId))
                            {
                                // One noDates text at a time, so the removal above clears it.
                                putTemporalText(context, vg, context.getString(R.string.noDates));
                            }

                            super.handleMessage(msg);
                        }
                    };

                    // Rendering runs off the calling thread; only the Handler touches the views.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Waits timeToSleep milliseconds first; an interruption just cuts
                                // the wait short and rendering still happens.
                                sleep(ConceptioDeMente.timeToSleep);
                            } catch (Exception e)
                            {
                            }

                            // Each call's own result goes to its handler in the message.
                            handler.obtainMessage(0, makeGraphics(context, mnsDay, mnsFirstDay, iMode, parent_mode)).sendToTarget();
                        }
                    }.start();
                }
        }
    }

    /**
     * Gives the straight-line distance in dp, e.g. (0, 0) to (30, 40) is 50 px, which is 25 dp at
     * density 2.0.
     */
    public static float distance(Context context, float x1, float y1, float x2, float y2)
    {
        float x = x1 - x2;
        float y = y1 - y2;
        float distanceInPx = (float)Math.sqrt(x * x + y * y);

        return (pxToDp(context, distanceInPx));
    }

    /**
     * Divides by display density, e.g. 300 px at density 3.0 is 100 dp.
     */
    public static float pxToDp(Context context, float px)
    {
        Resources res = context.getResources();
        return px / res.getDisplayMetrics().density;
    }

    /**
     * Adds a centered text box that scrolls up to 20 lines and removes itself when tapped; it does
     * not check for an existing one, so callers test for tempId first.
     */
    public static void putTemporalText(Context context, final ViewGroup vg, String strText)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);

        // The fixed id is what lets compGraphics find this view and remove it before showing a
        // chart.
        tv.setId(tempId);

        tv.setBackgroundResource(R.drawable.text_allert);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        tv.setLayoutParams(params);

        tv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tv.setMaxLines(20);
        tv.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        TextViewCompat.setTextAppearance(tv, R.style.QuoText);
        tv.setText(strText);

        tv.setClickable(true);

        // Tapping removes the text from vg, so the user can dismiss the message without a chart
        // being drawn.
        tv.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                vg.removeView(v);
            }
        });

        vg.addView(tv);
    }
}
