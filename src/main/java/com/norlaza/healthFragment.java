/*
 * Keeps the health record of one day as a 27-digit string in static state, lets the user edit it
 * through popups of seek bars and radio buttons, and turns it, together with the pregnancy week,
 * into warnings, advice, trimester colours and weight-norm charts. Tapping a group label sets
 * currentBox and opens getBoxesMenu or getRadioMenu. When a seek-bar touch ends, a digit is
 * written into code through setCodeToPosition, and the popup's save button then fixes the group
 * flag and calls saveToday and reset. readTodayFile loads code, bleeding, weight, temperature and
 * feeling from the database row of a date, and reset mirrors code into the check boxes and labels.
 * getAnalytics merges analytics and pregnancy_analytics for calendarFragment.currentDate into the
 * text behind the floating save button, and that text also decides whether the button shows.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is static, so each instance of the fragment and each static helper read and write
 * the same code, bleeding kind and view references. The view created last replaces the references
 * of any earlier one.
 */
public class healthFragment extends Fragment {
    // Keys of the stored values
    public static final String masqCode = "hlh";
    public static final String masqFeeling = "fln";
    public static final String masqWeight = "wgt";
    public static final String masqTemperature = "tmp";
    public static final String masqWeightMode = "mwg";
    public static final String masqTemperatureMode = "mtm";
    public static final String masqPregnancy = "prg";
    public static final String masqPregnancy_finished = "pfn";
    /**
     * Holds the four keys that getValueByMasque answers; the mode and pregnancy keys are not among
     * them.
     */
    public static final String[] allMasques = new String[]{masqWeight, masqTemperature, masqCode, masqFeeling};
    // positions in code
    public static String code = "000000000000000000000000000";
    /**
     * code holds one digit per position. Group flags sit at headaches 0, dermatology 3, edema 7,
     * gastro 14 and cardio 20. After each flag comes one intensity from 0 to 4 per symptom, in the
     * order that the group's label click lists them: headaches 1..2, dermatology 4..6, edema
     * 8..13, gastro 15..19, cardio 21..24. Position 25 holds the discharge kind (0..6) and 26 its
     * intensity. Each group ends where the next one starts, and the last group ends at
     * code.length().
     */
    public static int headaches = 0;
    public static int dermatology = 3;
    public static int edema = 7;
    public static int gastro = 14;
    public static int cardio = 20;
    public static int spotting_bleeding = 25;
    private static TextView tvDateTitle;
    private static CheckBox cbHeadaches;
    private static TextView tvHeadaches;
    private static CheckBox cbDermatology;
    private static TextView tvDermatology;
    private static CheckBox cbEdema;
    private static TextView tvEdema;
    private static CheckBox cbGastroenteric_discomfort;
    private static TextView tvGastro;
    private static CheckBox cbCardiopneumatic_vascular;
    private static TextView tvCardio;
    private static CheckBox cbSpotting_bleeding;
    private static TextView tvBleeding;
    /**
     * Holds the six group labels. reset fills it, and getBoxesMenu does nothing while it is null,
     * so popups open only after a full reset has run.
     */
    private static TextView[] views = null;
    private static View mainView;
    /**
     * The check box of the group whose popup was opened last. getActivePartOfCode maps it to the
     * group's first position, so each position a seek bar writes depends on it being set before
     * the popup is built.
     */
    private static CheckBox currentBox = null;
    /**
     * The popup currently added to relativeLayout, one field for each kind of popup. It is removed
     * before a new popup of the same kind is inflated, so only one of each is on screen.
     */
    private static View boxesView = null;
    private static View radioView = null;
    private static RelativeLayout relativeLayout = null;
    /**
     * The id of the first seek bar in a popup; later bars get idCB+1, idCB+2 and so on.
     * getPositionInCode subtracts it again, so these ids must stay consecutive.
     */
    public static int idCB = 1011;
    /**
     * The id of the first radio button. Button k gets idRB+k, and picking it gives kind k+1, so
     * kind 0 means that no kind was chosen.
     */
    private static int idRB = 10;
    // intensity levels
    public static int miscarriage = -2;
    public static int canceled = -1;
    /**
     * The intensity levels are also the digits stored in code and the seek-bar progress. very_rich
     * (4) is the bar maximum, so each stored intensity is a single digit.
     */
    public static int nothing = 0;
    public static int weak = 1;
    public static int mid = 2;
    public static int rich = 3;
    public static int very_rich = 4;
    /**
     * The kinds of the first and fifth radio buttons (watery, and with blood). analytics and
     * pregnancy_analytics test for them.
     */
    private static int bleeding_watery = 1;
    private static int bleeding_with_blood = 5;
    /**
     * The discharge kind held in memory. readTodayFile loads it from position 25, radio changes
     * set it before anything is written, and onSaveClick copies it into the bleeding flag.
     */
    public static int bleeding = nothing;
    public static ImageView floatButton = null;
    public static TextView tvFloatButton = null;
    private static TextView tvRecommendations = null;
    /**
     * Shared by all instances. onCreateView sets it after its own reset, and setUserVisibleHint
     * runs reset only while it is false.
     */
    private static boolean isFragmentLoaded = false;

    /**
     * Taken from the container in onCreateView and used by every listener built there. It stays
     * set after that view is gone.
     */
    private static Context healthContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.health, container, false);
        // Keeps the layout inflated last. The label listeners look up headaches_layout through it
        // for the hint calls.
        mainView = view;

        // Without a container nothing is wired, and the bare layout is returned; the static view
        // fields keep whatever an earlier view left in them.
        if (null != container) {

            // relativeLayout becomes the parent that every popup is added to and removed from;
            // healthContext becomes the context used by every listener below.
            relativeLayout = (RelativeLayout) view.findViewById(R.id.RL);
            healthContext = container.getContext();

            List<String> fragments = new ArrayList();
            fragments.add("editFragment");
            fragments.add("feelingFragment");
            fragments.add("calendarFragment");

            tvDateTitle = (TextView) view.findViewById(R.id.date_title);

            cbHeadaches = (CheckBox) view.findViewById(R.id.headaches);
            tvHeadaches = (TextView) view.findViewById(R.id.tvHeadaches);
            // Each label opens its group's popup. It clears the hint, marks the group in
            // currentBox, clears the highlight of every label and highlights itself. It then
            // builds one bar and one text per symptom in code order, so bar i writes to group
            // start + 1 + i.
            tvHeadaches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every label clears the hint on headaches_layout, which is the view that
                    // reset passes to activeHint, whichever group is opened.
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    // currentBox must be set before getBoxesMenu runs, because the positions the
                    // bars read and write and the later save are worked out from it.
                    currentBox = cbHeadaches;
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    SeekBar[] headache = new SeekBar[2];
                    TextView[] tvHeadache = new TextView[2];
                    headache[0] = new SeekBar(healthContext);
                    tvHeadache[0] = new TextView(healthContext);
                    tvHeadache[0].setText(healthContext.getString(R.string.migraines));
                    headache[1] = new SeekBar(healthContext);
                    tvHeadache[1] = new TextView(healthContext);
                    tvHeadache[1].setText(healthContext.getString(R.string.dizziness));
                    // The two bars map to position 1 (migraines) and position 2 (dizziness).
                    getBoxesMenu(healthContext, headache, tvHeadache,
                            (ViewGroup) view.findViewById(R.id.headaches_layout));
                }
            });
            // A box is shown only while its group flag is set (see reset), so a click on it
            // normally unchecks it. Positions 0..2 are then zeroed one at a time, with each call
            // saving the code, and the box hides while the label turns italic.
            cbHeadaches.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbHeadaches.isChecked()) {
                        for (int i = headaches; i < dermatology; i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        v.setVisibility(View.GONE);
                        tvHeadaches.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvHeadaches.setTypeface(null, Typeface.BOLD);
                }
            });

            cbDermatology = (CheckBox) view.findViewById(R.id.dermatology);
            tvDermatology = (TextView) view.findViewById(R.id.tvDermatology);
            tvDermatology.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    currentBox = cbDermatology;
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    // The three bars write position 4 (itchiness), 5 (irritation) and 6 (rashes).
                    TextView[] tvDerma = new TextView[3];
                    tvDerma[0] = new TextView(healthContext);
                    tvDerma[0].setText(healthContext.getString(R.string.itchiness));
                    tvDerma[1] = new TextView(healthContext);
                    tvDerma[1].setText(healthContext.getString(R.string.irritation));
                    tvDerma[2] = new TextView(healthContext);
                    tvDerma[2].setText(healthContext.getString(R.string.rashes));
                    SeekBar[] derma = new SeekBar[]{new SeekBar(healthContext), new SeekBar(healthContext), new SeekBar(healthContext)};
                    getBoxesMenu(healthContext, derma, tvDerma, (LinearLayout) view.findViewById(R.id.derma_layout));
                }
            });
            // Unchecking zeroes positions 3..6: the flag and its three intensities.
            cbDermatology.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbDermatology.isChecked()) {
                        for (int i = dermatology; i < edema; i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        v.setVisibility(View.GONE);
                        tvDermatology.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvDermatology.setTypeface(null, Typeface.BOLD);
                }
            });

            cbEdema = (CheckBox) view.findViewById(R.id.edema);
            tvEdema = (TextView) view.findViewById(R.id.tvEdema);
            tvEdema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    currentBox = cbEdema;
                    // The six bars write positions 8..13 in switch order. edema+1 is breast
                    // sensitivity and edema+6 is pelvic pain, which pregnancy_correction and
                    // pregnancy_analytics rely on.
                    TextView[] tvEdem = new TextView[6];
                    SeekBar[] edem = new SeekBar[6];
                    for (int i = 0; i < edem.length; i++) {
                        edem[i] = new SeekBar(healthContext);
                        tvEdem[i] = new TextView(healthContext);
                        int idString = -1;
                        switch (i) {
                            case 0:
                                idString = R.string.breast_sensitivity;
                                break;
                            case 1:
                                idString = R.string.bloating;
                                break;
                            case 2:
                                idString = R.string.night_sweats;
                                break;
                            case 3:
                                idString = R.string.body_aches;
                                break;
                            case 4:
                                idString = R.string.hot_flashes;
                                break;
                            case 5:
                                idString = R.string.pelvic_pain;
                                break;
                        }
                        // idString stays -1 only for an index the switch does not list; the loop
                        // bound of 6 covers exactly cases 0..5.
                        if (-1 != idString) tvEdem[i].setText(healthContext.getString(idString));
                    }
                    getBoxesMenu(healthContext, edem, tvEdem, (LinearLayout) view.findViewById(R.id.edema_layout));
                }
            });
            // Unchecking zeroes positions 7..13.
            cbEdema.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbEdema.isChecked()) {
                        for (int i = edema; i < gastro; i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        v.setVisibility(View.GONE);
                        tvEdema.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvEdema.setTypeface(null, Typeface.BOLD);
                }
            });

            cbGastroenteric_discomfort = (CheckBox) view.findViewById(R.id.gastroenteric_discomfort);
            tvGastro = (TextView) view.findViewById(R.id.tvGastro);
            tvGastro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    currentBox = cbGastroenteric_discomfort;
                    // The five bars write 15 (constipation), 16 (queasiness), 17 (abdominal
                    // cramps), 18 (dyspepsia) and 19 (gas).
                    TextView[] tvGastros = new TextView[5];
                    SeekBar[] gastros = new SeekBar[5];
                    for (int i = 0; i < gastros.length; i++) {
                        tvGastros[i] = new TextView(healthContext);
                        gastros[i] = new SeekBar(healthContext);
                        int idString = -1;
                        switch (i) {
                            case 0:
                                idString = R.string.constipation;
                                break;
                            case 1:
                                idString = R.string.queasiness;
                                break;
                            case 2:
                                idString = R.string.abdominal_cramps;
                                break;
                            case 3:
                                idString = R.string.dyspepsia;
                                break;
                            case 4:
                                idString = R.string.gas;
                                break;
                        }
                        if (-1 != idString) tvGastros[i].setText(healthContext.getString(idString));
                    }
                    getBoxesMenu(healthContext, gastros, tvGastros, (LinearLayout) view.findViewById(R.id.gastro_layout));
                }
            });
            // Unchecking zeroes positions 14..19.
            cbGastroenteric_discomfort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbGastroenteric_discomfort.isChecked()) {
                        for (int i = gastro; i < cardio; i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        v.setVisibility(View.GONE);
                        tvGastro.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvGastro.setTypeface(null, Typeface.BOLD);
                }
            });

            cbCardiopneumatic_vascular = (CheckBox) view.findViewById(R.id.cardiopneumatic_vascular);
            tvCardio = (TextView) view.findViewById(R.id.tvCardio);
            tvCardio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    currentBox = cbCardiopneumatic_vascular;
                    // The four bars write 21 (heart pain), 22 (unstable blood pressure), 23 (heavy
                    // breathing) and 24 (fingers stupor).
                    TextView[] tvHearts = new TextView[4];
                    SeekBar[] hearts = new SeekBar[4];
                    for (int i = 0; i < hearts.length; i++) {
                        tvHearts[i] = new TextView(healthContext);
                        hearts[i] = new SeekBar(healthContext);
                        int idString = -1;
                        switch (i) {
                            case 0:
                                idString = R.string.heart_pain;
                                break;
                            case 1:
                                idString = R.string.unstable_blood_pressure;
                                break;
                            case 2:
                                idString = R.string.heavy_breathing;
                                break;
                            case 3:
                                idString = R.string.fingers_stupor;
                                break;
                        }
                        if (-1 != idString) tvHearts[i].setText(healthContext.getString(idString));
                    }
                    getBoxesMenu(healthContext, hearts, tvHearts, (LinearLayout) view.findViewById(R.id.cardio_layout));
                }
            });
            // Unchecking zeroes positions 20..24.
            cbCardiopneumatic_vascular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbCardiopneumatic_vascular.isChecked()) {
                        for (int i = cardio; i < spotting_bleeding; i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        v.setVisibility(View.GONE);
                        tvCardio.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvCardio.setTypeface(null, Typeface.BOLD);
                }
            });

            cbSpotting_bleeding = (CheckBox) view.findViewById(R.id.spotting_bleeding);
            tvBleeding = (TextView) view.findViewById(R.id.tvBleeding);
            tvBleeding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.clearHint(mainView.findViewById(R.id.headaches_layout));
                    normalizeAllTV();
                    v.setBackgroundColor(healthContext.getResources().getColor(R.color.myColorYellowLight));
                    currentBox = cbSpotting_bleeding;
                    // The bleeding group uses six radio buttons for the kind instead of seek bars.
                    // Button i stands for kind i+1, stored at position 25; the popup's own seek
                    // bar gives the intensity at 26.
                    RadioButton[] rbBleed = new RadioButton[6];
                    for (int i = 0; i < rbBleed.length; i++) {
                        rbBleed[i] = new RadioButton(healthContext);
                        int idString = -1;
                        switch (i) {
                            case 0:
                                idString = R.string.watery;
                                break;
                            case 1:
                                idString = R.string.egg_white;
                                break;
                            case 2:
                                idString = R.string.cottage_cheese;
                                break;
                            case 3:
                                idString = R.string.green;
                                break;
                            case 4:
                                idString = R.string.with_blood;
                                break;
                            case 5:
                                idString = R.string.foul_smelling;
                                break;
                        }
                        if (-1 != idString) rbBleed[i].setText(healthContext.getString(idString));
                    }
                    getRadioMenu(healthContext, rbBleed, (LinearLayout) view.findViewById(R.id.bleeding_layout));
                }
            });
            // Unchecking zeroes position 25 to the end of code and also clears the kind in memory,
            // since analytics reads bleeding rather than code.
            cbSpotting_bleeding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!cbSpotting_bleeding.isChecked()) {
                        for (int i = spotting_bleeding; i < code.length(); i++)
                            code = setCodeToPosition(healthContext, i, "0", code);
                        bleeding = nothing;
                        v.setVisibility(View.GONE);
                        tvBleeding.setTypeface(null, Typeface.ITALIC);
                    } else
                        tvBleeding.setTypeface(null, Typeface.BOLD);
                }
            });

            // The tag and the click listener make this image the save button for the whole day;
            // onSaveClickListener stores code and reports the analytics.
            floatButton = (ImageView) view.findViewById(R.id.floatButton);
            floatButton.setClickable(true);
            floatButton.setTag("fab");
            floatButton.setOnClickListener(new onSaveClickListener());
            tvFloatButton = (TextView) view.findViewById(R.id.tvFloatButton);
            // The caption passes its click on, so both views save the same way.
            tvFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floatButton.performClick();
                }
            });
            // reset fills the boxes from code and builds views, which the popups need before they
            // can open.
            reset(healthContext, null);
            isFragmentLoaded = true;
        }
        return view;
    }

    /**
     * Saves the day on screen and reports on it. A toast shows the button's content description; a
     * BadTokenException from a window that is gone is only logged. saveToday then runs for
     * calendarFragment.currentDate, and the getAnalytics text, or health_ok when that is null,
     * goes to PregPager.messageAbout. Both save views are then hidden until
     * setVisibilityForFloatButton shows them again.
     */
    public static class onSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                new MyToast(v.getContext(), v.getContentDescription().toString()).MakeToast(v);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            saveToday(v.getContext(), calendarFragment.currentDate);

            SpannableStringBuilder span = getAnalytics(v.getContext());
            if (null == span)
                span = new SpannableStringBuilder(v.getContext().getString(R.string.health_ok));
            PregPager.messageAbout(v.getContext(), null, span.toString());
            floatButton.setVisibility(View.GONE);
            tvFloatButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the first reset when the page becomes visible after a context was captured but
        // before the static flag was set.
        if (isVisibleToUser && !isFragmentLoaded && healthContext != null) {
            reset(healthContext, null);
            isFragmentLoaded = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        System.gc();
        super.finalize();
    }

    /**
     * Mirrors the static state into the views for calendarFragment.currentDate. With vSpecial
     * equal to tvDateTitle, only the title is refreshed. With null, the title and its today
     * background are refreshed, and each box is checked, shown and enabled only when its flag is
     * set, with the label bold or italic to match. The save button and the label array follow. A
     * null title from getDateTitle ends the method before any box is touched.
     */
    @SuppressLint("NewApi")
    public static void reset(Context context, View vSpecial) {
        if (null != context) {
            if (null != tvDateTitle && (null == vSpecial || tvDateTitle == vSpecial)) {
                String strTitle = calendarFragment.getDateTitle(context);
                if (null == strTitle) return;
                tvDateTitle.setText(strTitle);
            }

            if (null != tvDateTitle) {

                if (null == vSpecial) {

                    String strTitle = calendarFragment.getDateTitle(context);
                    if (null == strTitle) return;
                    tvDateTitle.setText(strTitle);
                    // The title background marks whether the day on screen is NOW.
                    if (calendarFragment.NOW == calendarFragment.currentDate) {
                        tvDateTitle.setBackgroundResource(R.drawable.selected_day_now);
                    } else {
                        tvDateTitle.setBackgroundResource(R.drawable.selected_day);
                    }

                    if (null != tvRecommendations)
                        ((ViewGroup)floatButton.getParent()).removeView(tvRecommendations);

                    if (null != cbHeadaches) {
                        // A flag of '1' means that some symptom of the group has an intensity
                        // above 0, the way onSaveClick and pregnancy_correction set it. Checked,
                        // visible and enabled always follow the flag together.
                        cbHeadaches.setChecked('1' == code.charAt(headaches));
                        tvHeadaches.setTypeface(null, ('1' == code.charAt(headaches)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbHeadaches.setVisibility(cbHeadaches.isChecked() ? View.VISIBLE : View.GONE);
                        cbHeadaches.setEnabled(cbHeadaches.isChecked());
                    }

                    if (null != cbDermatology) {
                        cbDermatology.setChecked('1' == code.charAt(dermatology));
                        tvDermatology.setTypeface(null, ('1' == code.charAt(dermatology)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbDermatology.setVisibility(cbDermatology.isChecked() ? View.VISIBLE : View.GONE);
                        cbDermatology.setEnabled(cbDermatology.isChecked());
                    }

                    if (null != cbEdema) {
                        cbEdema.setChecked('1' == code.charAt(edema));
                        tvEdema.setTypeface(null, ('1' == code.charAt(edema)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbEdema.setVisibility(cbEdema.isChecked() ? View.VISIBLE : View.GONE);
                        cbEdema.setEnabled(cbEdema.isChecked());
                    }

                    if (null != cbGastroenteric_discomfort) {
                        cbGastroenteric_discomfort.setChecked('1' == code.charAt(gastro));
                        tvGastro.setTypeface(null, ('1' == code.charAt(gastro)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbGastroenteric_discomfort.setVisibility(cbGastroenteric_discomfort.isChecked() ? View.VISIBLE : View.GONE);
                        cbGastroenteric_discomfort.setEnabled(cbGastroenteric_discomfort.isChecked());
                    }

                    if (null != cbCardiopneumatic_vascular) {
                        cbCardiopneumatic_vascular.setChecked('1' == code.charAt(cardio));
                        tvCardio.setTypeface(null, ('1' == code.charAt(cardio)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbCardiopneumatic_vascular.setVisibility(cbCardiopneumatic_vascular.isChecked() ? View.VISIBLE : View.GONE);
                        cbCardiopneumatic_vascular.setEnabled(cbCardiopneumatic_vascular.isChecked());
                    }

                    if (null != cbSpotting_bleeding) {
                        // The bleeding flag holds the kind 1..6 rather than '1', so any digit
                        // other than '0' counts as set.
                        cbSpotting_bleeding.setChecked('0' != code.charAt(spotting_bleeding));
                        tvBleeding.setTypeface(null, ('0' != code.charAt(spotting_bleeding)) ? Typeface.BOLD : Typeface.ITALIC);
                        cbSpotting_bleeding.setVisibility(cbSpotting_bleeding.isChecked() ? View.VISIBLE : View.GONE);
                        cbSpotting_bleeding.setEnabled(cbSpotting_bleeding.isChecked());
                    }

                }

                if (null == vSpecial) {
                    // Save-button visibility and the label array are refreshed only on a full
                    // reset, and views must exist before any popup can open.
                    setVisibilityForFloatButton(context);

                    if (null != tvHeadaches) {

                        // The order here does not matter to the readers of views: getBoxesMenu,
                        // getRadioMenu and onSaveClick only enable or disable every element.
                        views = new TextView[]{tvHeadaches, tvDermatology, tvEdema, tvGastro, tvCardio, tvBleeding};
                        dialogs.activeHint(context, mainView.findViewById(R.id.headaches_layout));
                    }
                }

            }
        }
    }

    /**
     * Hides the save views only when saving would change nothing and there is nothing to say: code
     * equals the stored health code for the day on screen, the feeling matches the stored feeling,
     * and getAnalytics gives no text. A missing row makes getCodeForDate return null, so equals
     * fails and the views stay visible. The whole check is skipped while PregPager.bFirstTime is
     * set.
     */
    public static void setVisibilityForFloatButton(Context context) {
        if (PregPager.bFirstTime)
            return;

        SpannableStringBuilder span = getAnalytics(context);
        int visibility = View.VISIBLE;
        // The feeling goes through StringFromBinaryToInt and back through Integer.toBinaryString.
        // getCodeForDate applies toBinaryString to the stored int, so both sides are compared in
        // the same form.
        if ((code.equals(getCodeForDate(context, calendarFragment.currentDate, masqCode)))
                && (Integer.toBinaryString(calendarFragment.StringFromBinaryToInt(feelingFragment.feeling)).equals(getCodeForDate(context, calendarFragment.currentDate, masqFeeling)))
                && (null == span || 0 >= span.length()))
            visibility = View.GONE;

        dialogs.setVisibilityFor(floatButton, visibility);
        dialogs.setVisibilityFor(tvFloatButton, visibility);
    }

    /**
     * Removes the highlight from all six labels before the clicked one is marked. It reads the
     * shared healthContext, so it works only after onCreateView has set it.
     */
    private void normalizeAllTV() {
        tvHeadaches.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
        tvDermatology.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
        tvEdema.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
        tvGastro.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
        tvCardio.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
        tvBleeding.setBackgroundColor(healthContext.getResources().getColor(android.R.color.transparent));
    }

    /**
     * Shows the popup's save button only while at least one bar is above nothing (0).
     */
    public static void setSaveVisible(SeekBar[] cases, ImageButton ibSave) {
        boolean bVisible = isThereSomething(cases);
        ibSave.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops at the first bar whose progress is above 0; an empty array gives false.
     */
    private static boolean isThereSomething(SeekBar[] cases) {
        boolean found = false;
        for (SeekBar aCase : cases) {
            if (nothing < aCase.getProgress()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Builds the seek-bar popup for the group in currentBox and adds it, centred, to
     * relativeLayout. Bar i gets id idCB+i, reads its start value from code at getPositionInCode
     * and writes back there when a touch ends, so code changes before save is pressed. Save then
     * fixes the group flag; close only removes the popup and sets the group's box from the bars.
     * All labels stay disabled while the popup is open.
     */
    private static void getBoxesMenu(final Context context, final SeekBar[] cases, final TextView[] tvs, final ViewGroup vg) {
        if (null != views) {
            // This local shadows the mainView field: here it is relativeLayout, the parent that
            // the popup is added to and removed from.
            final ViewGroup mainView = relativeLayout;
            if (null != boxesView)
                mainView.removeView(boxesView);

            boxesView = View.inflate(context, R.layout.group, null);
            final ImageButton ibSave = (ImageButton) boxesView.findViewById(R.id.save);
            ibSave.setOnClickListener(new onSaveClick(context, mainView, boxesView));
            ImageButton ibClose = (ImageButton) boxesView.findViewById(R.id.close);
            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainView.removeView(boxesView);
                    View view;
                    // Close sets the first CheckBox child of the group layout to whether any bar
                    // is above 0. code keeps the values the bars have already written.
                    for (int i = 0; i < vg.getChildCount(); i++) {
                        view = vg.getChildAt(i);
                        if (view instanceof CheckBox) {
                            ((CheckBox)view).setChecked(isThereSomething(cases));
                            break;
                        }
                    }
                    for (int j = 0; j < views.length; j++) views[j].setEnabled(true);
                }
            });

            // Disabling every label stops a second popup from opening over this one until save or
            // close enables them again.
            for (int i = 0; i < views.length; i++) views[i].setEnabled(false);

            // Runs before the bars get their stored values, so save starts hidden. Setting those
            // values later fires onProgressChanged, which shows save again when one of them is
            // above 0.
            setSaveVisible(cases, ibSave);

            RelativeLayout boxesLayout = (RelativeLayout) boxesView.findViewById(R.id.rlGroup);
            ((TextView) boxesLayout.findViewById(R.id.title)).setText(vg.getContentDescription());
            int currentId = R.id.title;
            for (int i = 0; i < cases.length; i++) {
                final SeekBar seekBar = cases[i];
                final int boxIndex = i;
                // Each bar starts with the default drawable; setBackgroundForSeekBar below
                // recolours it from the stored value.
                new seekBox(context, false).setProgressDrawable(context, seekBar, R.drawable.seek_default);
                seekBar.setThumb(context.getResources().getDrawable(R.drawable.thumb_oval));
                seekBar.setMax(very_rich);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // The digit is written only when the finger lifts, not while dragging;
                        // onProgressChanged only recolours the bar and toggles save.
                        int progress = seekBar.getProgress();
                        // The toast names the level reached; progress 0 shows no toast. A
                        // BadTokenException from a window that is gone is only logged.
                        try {
                            if (very_rich <= progress) {
                                new MyToast(context, context.getString(R.string.very_rich, 1)).MakeToast(bar);
                            } else if (rich <= progress) {
                                new MyToast(context, context.getString(R.string.rich, 1)).MakeToast(bar);
                            } else if (mid <= progress) {
                                new MyToast(context, context.getString(R.string.mid, 1)).MakeToast(bar);
                            } else if (weak <= progress) {
                                new MyToast(context, context.getString(R.string.weak, 1)).MakeToast(bar);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }

                        // When tvs is null or shorter than the bar list, no label is restyled.
                        if (null != tvs && boxIndex < tvs.length) {
                            tvs[boxIndex].setTypeface(null, (nothing < progress) ? Typeface.BOLD : Typeface.ITALIC);
                        }
                        // The bar's id was set when the popup was built, so the position is group
                        // start + 1 + bar index, and the range check stops a bad id from reaching
                        // setCodeToPosition. Example: the second dermatology bar, id 1012, gives 3
                        // + 1012 - 1011 + 1 = 5, irritation.
                        int pos = getPositionInCode(seekBar);
                        if (0 <= pos && code.length() > pos)
                            code = setCodeToPosition(context, pos, "" + progress, code);
                        setSaveVisible(cases, ibSave);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        setBackgroundForSeekBar(context, progress, seekBar);
                        setSaveVisible(cases, ibSave);
                    }
                });
                // Each bar is 200 by 35 pixels and sits below the previous one, with the first
                // below the title, and 50 pixels apart.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 35);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.BELOW, currentId);
                params.setMargins(0, 50, 0, 0);
                boxesLayout.addView(seekBar, params);
                // currentId goes from the title to idCB, then idCB+1 and so on. The params above
                // were made with the previous id, so the layout chain runs title, bar 0, bar 1.
                if (R.id.title == currentId)
                    currentId = idCB;
                else
                    currentId++;

                // The id is set after addView but before getPositionInCode reads it on the next
                // line and at every later touch.
                seekBar.setId(currentId);
                // A value outside 0..4, such as a digit above 4, leaves the bar's progress unset
                // while the colour still follows the value; a non-digit reads as 0.
                int value = getCodeFromPosition(getPositionInCode(seekBar));
                setBackgroundForSeekBar(context, value, seekBar);
                if (0 <= value && very_rich >= value) seekBar.setProgress(value);

                if (null != tvs) {
                    // The text of bar i is aligned right on the same row as its bar, and starts
                    // bold when the stored value is above 0.
                    TextView tv = tvs[i];
                    TextViewCompat.setTextAppearance(tv, R.style.additionalText);
                    tvs[i].setTypeface(null, (nothing < cases[i].getProgress()) ? Typeface.BOLD : Typeface.ITALIC);
                    tvs[i].setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
                    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tvParams.addRule(RelativeLayout.ALIGN_TOP, currentId);

                    boxesLayout.addView(tv, tvParams);
                }
            }

            RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ps.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The box popup is centred; the radio popup sits at the bottom instead.
            mainView.addView(boxesView, ps);
        }
    }

    /**
     * Builds the bleeding popup: six radio buttons for the kind and one seek bar for the
     * intensity, at the bottom of relativeLayout. The chosen kind is held in bleeding, and kind
     * and intensity are written to positions 25 and 26 together only when a touch on the bar ends.
     * It reads views directly, so a full reset must have run first.
     */
    private static void getRadioMenu(final Context context, final RadioButton[] cases, final ViewGroup vg) {
        final ViewGroup mainView = relativeLayout;
        if (null != radioView)
            mainView.removeView(radioView);

        radioView = View.inflate(context, R.layout.group, null);
        for (int i = 0; i < views.length; i++) views[i].setEnabled(false);
        final ImageButton ibSave = (ImageButton) radioView.findViewById(R.id.save);
        ibSave.setOnClickListener(new onSaveClick(context, mainView, radioView));
        ImageButton ibClose = (ImageButton) radioView.findViewById(R.id.close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kind and intensity were already written into code when the touch ended, so the
                // kind in memory and the box go back to the kind in code.
                bleeding = getCodeFromPosition(spotting_bleeding);
                cbSpotting_bleeding.setChecked(bleeding > 0);
                mainView.removeView(radioView);
                for (int i = 0; i < views.length; i++) views[i].setEnabled(true);
            }
        });

        ((TextView) radioView.findViewById(R.id.title)).setText(vg.getContentDescription());
        RadioGroup rg = (RadioGroup) radioView.findViewById(R.id.group_bleeding);
        rg.setVisibility(View.VISIBLE);
        // The seek bar comes from the inflated layout, not from an array passed in, and is placed
        // below the radio group.
        final SeekBar seekBar = (SeekBar) radioView.findViewById(R.id.seekBar);
        seekBar.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(200, 35);
        seekBarParams.addRule(RelativeLayout.BELOW, rg.getId());
        seekBarParams.setMargins(0, 30, 0, 30);
        seekBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        seekBar.setLayoutParams(seekBarParams);
        seekBar.setMax(very_rich);
        // The bar starts at the stored intensity at position 26.
        int value = getCodeFromPosition(spotting_bleeding + 1);
        seekBar.setProgress(value);
        setBackgroundForSeekBar(context, value, seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = seekBar.getProgress();
                int valueBleeding;
                // valueBleeding snaps progress to a level, and with a maximum of 4 it equals
                // progress. At 0 the kind in memory is cleared too, so kind and intensity are both
                // written as 0.
                if (very_rich <= progress) {
                    try {
                        new MyToast(context, context.getString(R.string.very_rich, 1)).MakeToast(bar);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    valueBleeding = very_rich;
                } else if (rich <= progress) {
                    try {
                        new MyToast(context, context.getString(R.string.rich, 1)).MakeToast(bar);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    valueBleeding = rich;
                } else if (mid <= progress) {
                    try {
                        new MyToast(context, context.getString(R.string.mid, 1)).MakeToast(bar);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    valueBleeding = mid;
                } else if (weak <= progress) {
                    try {
                        new MyToast(context, context.getString(R.string.weak, 1)).MakeToast(bar);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    valueBleeding = weak;
                } else {
                    valueBleeding = nothing;
                    bleeding = nothing;
                }

                // bleeding kind goes to the group position, its intensity right after it
                int pos = getActivePartOfCode();
                code = setCodeToPosition(context, pos, "" + bleeding, code);
                code = setCodeToPosition(context, pos + 1, "" + valueBleeding, code);
                // Save shows only while the intensity is above 0, the same rule that
                // onProgressChanged uses.
                ibSave.setVisibility((0 < progress) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                setBackgroundForSeekBar(context, progress, seekBar);
                ibSave.setVisibility((0 < progress) ? View.VISIBLE : View.GONE);
            }
        });

        ibSave.setVisibility((0 < value) ? View.VISIBLE : View.GONE);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The kind comes from the button id: id 12 gives 12 - 10 + 1 = 3, cottage cheese.
                // Picking the kind already stored restores its intensity from position 26; any
                // other kind starts the bar at 0.
                bleeding = checkedId - idRB + 1;
                if (bleeding == getCodeFromPosition(spotting_bleeding))
                    seekBar.setProgress(getCodeFromPosition(spotting_bleeding + 1));
                else
                    seekBar.setProgress(0);
            }
        });

        int currentId = idRB;
        // Ids run from idRB to idRB+5 in array order and are set before the buttons are added, so
        // rg.check can find them.
        for (RadioButton _case : cases) {
            _case.setId(currentId);
            _case.setButtonDrawable(context.getResources().getDrawable(R.drawable.radiobutton_design));
            _case.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            TextViewCompat.setTextAppearance(_case, R.style.additionalText);
            _case.setTextColor(context.getResources().getColor(R.color.myColorVioletDark));
            _case.setPadding(30, 0, 0, 0);
            _case.setCompoundDrawablePadding(20);
            RelativeLayout.LayoutParams _params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            _params.setMargins(0, 50, 0, 0);
            rg.addView(_case, _params);
            currentId++;
        }

        RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Checking a button fires the listener set above. With no stored kind the first button is
        // checked, so bleeding becomes 1 in memory and the bar goes to 0, since kind 0 in code
        // does not match. With kind k, button idRB+k-1 is checked and the bar shows the stored
        // intensity.
        if (nothing == bleeding)
            rg.check(idRB);
        else
            rg.check(idRB + bleeding - 1);

        ps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainView.addView(radioView, ps);
    }

    /**
     * Maps a level to a drawable: 4 or more gives red, 3 dark magenta, 2 magenta, 1 pastel
     * magenta, and anything below 1 the default. seekBox gets false only for the default.
     */
    public static void setBackgroundForSeekBar(final Context context, int progress, final SeekBar seekBar) {
        if (very_rich <= progress) {
            new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_red);
        } else if (rich <= progress) {
            new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_magenta_dark);
        } else if (mid <= progress) {
            new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_magenta);
        } else if (weak <= progress) {
            new seekBox(context, true).setProgressDrawable(context, seekBar, R.drawable.seek_pastel_magenta);
        } else {
            new seekBox(context, false).setProgressDrawable(context, seekBar, R.drawable.seek_default);
        }
    }

    /**
     * Finishes a popup. It removes the popup, enables the labels again and sets the flag of the
     * group in currentBox from that group's intensities, then saves the day and runs a full reset.
     */
    private static class onSaveClick implements View.OnClickListener {
        /**
         * These three fields are static, so each new listener overwrites them for all listeners; a
         * save click acts on the popup and parent passed most recently.
         */
        private static Context context;
        private static ViewGroup viewGroup;
        private static View viewTemp;

        private onSaveClick(Context context, ViewGroup vg, View v) {
            onSaveClick.context = context;
            onSaveClick.viewGroup = vg;
            onSaveClick.viewTemp = v;
        }

        @Override
        public void onClick(View v) {
            viewGroup.removeView(viewTemp);
            int i;
            for (i = 0; i < views.length; i++) views[i].setEnabled(true);
            // iStart and iEnd bound the group, from its flag up to the next group's flag, or to
            // the end of code for bleeding.
            int iStart = -1;
            if (cbHeadaches == currentBox) {
                iStart = headaches;
            } else if (cbDermatology == currentBox) {
                iStart = dermatology;
            } else if (cbEdema == currentBox) {
                iStart = edema;
            } else if (cbGastroenteric_discomfort == currentBox) {
                iStart = gastro;
            } else if (cbCardiopneumatic_vascular == currentBox) {
                iStart = cardio;
            } else if (cbSpotting_bleeding == currentBox) {
                iStart = spotting_bleeding;
            }
            if (-1 != iStart) {
                int iEnd = code.length();
                if (cbHeadaches == currentBox) {
                    iEnd = dermatology;
                } else if (cbDermatology == currentBox) {
                    iEnd = edema;
                } else if (cbEdema == currentBox) {
                    iEnd = gastro;
                } else if (cbGastroenteric_discomfort == currentBox) {
                    iEnd = cardio;
                } else if (cbCardiopneumatic_vascular == currentBox) {
                    iEnd = spotting_bleeding;
                }
                // Scans the intensities after the flag. The first non-zero one sets the flag and
                // checks the box; reaching the last position with only zeros clears both. For
                // headaches with code starting 002, i=1 reads '0', then i=2 reads '2', so position
                // 0 becomes '1'. The bleeding group scans only position 26, and its flag becomes
                // the kind in bleeding instead of '1'.
                for (i = iStart + 1; i < iEnd; i++) {
                    if ('0' != code.charAt(i)) {
                        currentBox.setChecked(true);
                        currentBox.setEnabled(true);
                        code = setCodeToPosition(context, iStart, (spotting_bleeding == iStart) ? ("" + bleeding) : "1", code);
                        break;
                    }
                    if (i == iEnd - 1) {
                        currentBox.setChecked(false);
                        currentBox.setEnabled(false);
                        code = setCodeToPosition(context, iStart, "0", code);
                    }
                }
            }
            // saveToday writes the whole day, and reset redraws the boxes from the flag just set.
            saveToday(context, calendarFragment.currentDate);
            reset(v.getContext(), null);
        }
    }

    /**
     * Maps currentBox to its group's first position, and gives -1 when currentBox matches none of
     * the six boxes.
     */
    private static int getActivePartOfCode() {
        int pos = -1;
        if (cbHeadaches == currentBox) {
            pos = headaches;
        } else if (cbDermatology == currentBox) {
            pos = dermatology;
        } else if (cbEdema == currentBox) {
            pos = edema;
        } else if (cbGastroenteric_discomfort == currentBox) {
            pos = gastro;
        } else if (cbCardiopneumatic_vascular == currentBox) {
            pos = cardio;
        } else if (cbSpotting_bleeding == currentBox) {
            pos = spotting_bleeding;
        }
        return pos;
    }

    /**
     * Pads the binary form with leading zeros to at least 27 characters, the length of code.
     * Example: 5 gives 24 zeros followed by 101. Longer results are left as they are.
     */
    public static String getCodeFromInt(int value) {
        String strCode = Integer.toBinaryString(value);
        if (null != strCode) {
            while (spotting_bleeding + 2 > strCode.length()) strCode = "0" + strCode;
        }
        return strCode;
    }

    // seek bar ids start at idCB; the first position of a group holds its flag
    private static int getPositionInCode(View view) {
        // Example: the third edema bar, id idCB+2, gives 7 + 2 + 1 = 10, night sweats.
        int idTitle = 1;
        return getActivePartOfCode() + view.getId() - idCB + idTitle;
    }

    /**
     * Every edit from the UI goes through this overload, and the check-box listeners call it once
     * per position while zeroing a group.
     */
    public static String setCodeToPosition(Context context, int pos, CharSequence toPos, String strCode) {
        // The changed code is handed to saveEntryCurrent for the day on screen.
        String strReturn = setCodeToPosition(pos, toPos, strCode);
        calendarFragment.saveEntryCurrent(context, calendarFragment.currentDate, masqCode, strReturn);
        return strReturn;
    }

    private static String setCodeToPosition(int pos, CharSequence toPos, String strCode) {
        // Replaces exactly one character at pos. pos must lie in 0..length-1, or substring throws
        // StringIndexOutOfBoundsException. toPos of more than one character lengthens the string
        // and moves every later position.
        return strCode.substring(0, pos) + toPos + strCode.substring(pos + 1);
    }

    /**
     * Reads one digit of code. A character that is not a digit yields 0, and a pos outside code
     * throws from charAt.
     */
    public static int getCodeFromPosition(int pos) {
        String str = "" + code.charAt(pos);
        int val = 0;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    /**
     * True when the symptom diff places after the group start pos has a digit other than '0'. diff
     * 0 is the first symptom, because pos itself is the flag. Example: isSymptomExists(gastro, 1)
     * reads position 16, queasiness.
     */
    static boolean isSymptomExists(int pos, int diff) {
        return '0' != code.charAt(pos + diff + 1);
    }

    /**
     * The day range counts as pregnancy when a start is set (above 0), nStart is on or after it
     * and nEnd is before pregnancy_finished; context is not used.
     */
    public static boolean isPregnancyTime(Context context, int nStart, int nEnd) {
        return (nothing < settingsFragment.pregnancy && nStart >= settingsFragment.pregnancy
                && nEnd < settingsFragment.pregnancy_finished);
    }

    /**
     * Joins lines without repeating them. The result is unchanged when strAdd is null, str is null
     * or str already contains strAdd. It is replaced by strAdd when strAdd contains str, which
     * includes an empty str. Otherwise strAdd is appended after a newline, unless str already ends
     * in one. Examples: A and B give A, newline, B; A and AB give AB; AB and B stay AB.
     */
    private static String addText(String str, String strAdd) {
        String strReturn = str;
        if (null != strAdd && null != strReturn && !strReturn.contains(strAdd)) {
            if (null != strReturn && strAdd.contains(strReturn))
                strReturn = strAdd;
            else {
                if (0 < strReturn.length() && '\n' != strReturn.charAt(strReturn.length() - 1))
                    strReturn += "\n";
                strReturn += strAdd;
            }
        }
        return strReturn;
    }

    /**
     * Builds the tab-indented list of symptoms expected in a pregnancy week, each with an
     * intensity name; it is null before week 4. Weeks 4..10 list early symptoms, and from week 6
     * add dyspepsia and rashes plus a general-estimate block. Later weeks scale breast
     * sensitivity, pelvic pain and constipation with the week and add more symptoms from weeks 13,
     * 14 and 15. Discharge is always listed as cottage cheese, weak.
     */
    public static String getPregnancySymptoms(Context context, int week) {
        String strSymptoms = null;
        if (4 <= week) {
            strSymptoms = "";
            String strIntens;
            if (4 <= week && 10 >= week) {
                strSymptoms += "\t" + context.getString(R.string.breast_sensitivity) + " (" + context.getString(R.string.weak) + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.pelvic_pain) + " (" + context.getString(R.string.weak) + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.queasiness) + " (" + context.getString(R.string.weak) + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.spotting_bleeding) + " (" + context.getString(R.string.cottage_cheese) + " - " + context.getString(R.string.weak) + ")" + "\n";
                // From week 6 the intensity is rich at week 8, mid at week 9 and weak otherwise.
                if (6 <= week) {
                    if (8 == week)
                        strIntens = context.getString(R.string.rich);
                    else if (9 == week)
                        strIntens = context.getString(R.string.mid);
                    else
                        strIntens = context.getString(R.string.weak);
                    strSymptoms += "\t" + context.getString(R.string.dyspepsia) + " (" + strIntens + ")" + "\n";
                    strSymptoms += "\t" + context.getString(R.string.rashes) + " (" + strIntens + ")" + "\n";
                    strSymptoms += context.getString(R.string.general_estimate) + ":\n";
                    strSymptoms += "\t" + context.getString(R.string.tiredness) + "\n";
                    strSymptoms += "\t" + context.getString(R.string.depressive) + "\n";
                    strSymptoms += "\t" + context.getString(R.string.exhausted) + "\n";
                }
            } else {
                // From week 11 the intensity is weak before 17, mid from 17 to 22, rich from 23 to
                // 32 and very rich from 33.
                if (33 <= week)
                    strIntens = context.getString(R.string.very_rich);
                else if (23 <= week)
                    strIntens = context.getString(R.string.rich);
                else if (17 <= week)
                    strIntens = context.getString(R.string.mid);
                else
                    strIntens = context.getString(R.string.weak);
                strSymptoms += "\t" + context.getString(R.string.breast_sensitivity) + " (" + strIntens + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.pelvic_pain) + " (" + strIntens + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.constipation) + " (" + strIntens + ")" + "\n";
                strSymptoms += "\t" + context.getString(R.string.spotting_bleeding) + " (" + context.getString(R.string.cottage_cheese) + " - " + context.getString(R.string.weak) + ")" + "\n";
                // Only week 12 adds the calm and happy estimate.
                if (12 == week) {
                    strSymptoms += context.getString(R.string.general_estimate) + ":\n";
                    strSymptoms += "\t" + context.getString(R.string.calm) + "\n";
                    strSymptoms += "\t" + context.getString(R.string.happy) + "\n";
                }
                if (13 <= week) {
                    strSymptoms += "\t" + context.getString(R.string.unstable_blood_pressure) + " (" + strIntens + ")" + "\n";
                    if (14 <= week) {
                        strSymptoms += "\t" + context.getString(R.string.night_sweats) + " (" + strIntens + ")" + "\n";
                        strSymptoms += "\t" + context.getString(R.string.body_aches) + " (" + strIntens + ")" + "\n";
                        strSymptoms += "\t" + context.getString(R.string.heavy_breathing) + " (" + strIntens + ")" + "\n";
                        if (15 <= week) {
                            strSymptoms += "\t" + context.getString(R.string.dizziness) + " (" + strIntens + ")" + "\n";
                            strSymptoms += "\t" + context.getString(R.string.fingers_stupor) + " (" + strIntens + ")" + "\n";
                        }
                        strSymptoms += context.getString(R.string.general_estimate) + ":\n";
                        strSymptoms += "\t" + context.getString(R.string.tiredness) + "\n";
                        strSymptoms += "\t" + context.getString(R.string.depressive) + "\n";
                        strSymptoms += "\t" + context.getString(R.string.exhausted) + "\n";
                        strSymptoms += "\t" + context.getString(R.string.unhappy) + "\n";
                    }
                }
            }
        }
        return strSymptoms;
    }

    /**
     * Weeks up to 8 are the embryonal stage and later ones fetal; a week of 0 or less also counts
     * as embryonal.
     */
    public static String phasePregnancy(Context context, int week) {
        String strReturn;
        if (8 >= week)
            strReturn = context.getString(R.string.embryonal_stage);
        else
            strReturn = context.getString(R.string.fetal_stage);
        return strReturn;
    }

    /**
     * Returns null before week 4, otherwise an empty string or a newline followed by the week's
     * text.
     */
    public static String detailsPregnancy(Context context, int week) {
        String strReturn = null;
        if (4 <= week) {
            strReturn = "";
            int id = R.string.week_4;
            // The text is the string resource week - 4 ids past R.string.week_4, with the week
            // capped at 43, so week 50 uses the same text as week 43.
            String str = context.getString(id + Math.min(43, week) - 4);
            if (null != str && 0 < str.length())
                strReturn += "\n" + str;
        }
        return strReturn;
    }

    /**
     * Builds a health code and a feeling string for the date from the pregnancy week and stores
     * both. Intensity steps are rich at 8, mid at 9 and weak otherwise in weeks 4..10, and weak,
     * mid from 17, rich from 23, very rich from 33 later on. Only the row of date is stored; the
     * code, discharge kind and row of the day on screen are left as they are.
     */
    public static boolean pregnancy_correction(Context context, int date) {
        boolean res = false;
        String health = "000000000000000000000000000";
        String feeling = "0000000000000000000000000000";
        // The week is that of date, the day the entry is written for. Example: 35 days after the
        // pregnancy start gives 1 + 35/7 = 6.
        int week = 1 + (date - settingsFragment.pregnancy) / 7;
        // Before week 4 nothing is stored and false is returned, so readTodayFile does not reload.
        if (4 <= week) {
            if (4 <= week && 10 >= week) {
                // Both groups get their flag set, so their boxes show the values written below.
                int[] pos = {edema, gastro};
                for (int p : pos)
                    health = setCodeToPosition(p, "1", health);
                // breast sensitivity
                health = setCodeToPosition(edema + 1, (8 == week) ? ("" + rich) : ((9 == week) ? ("" + mid) : ("" + weak)), health);
                // pelvic pain
                health = setCodeToPosition(edema + 6, "" + weak, health);
                // queasiness
                health = setCodeToPosition(gastro + 2, (8 == week) ? ("" + rich) : ((9 == week) ? ("" + mid) : ("" + weak)), health);
                // start bleeding: 3 is the third radio choice, cottage cheese
                health = setCodeToPosition(spotting_bleeding, "3", health);
                // Early weeks store the discharge intensity as mid; from week 11 it is weak.
                health = setCodeToPosition(spotting_bleeding + 1, "" + mid, health);
                // The feeling string has 28 characters of 0 and 1; week 4 sets character 11.
                if (4 == week) feeling = feeling.substring(0, 11) + '1' + feeling.substring(12);
                if (6 <= week) {
                    // dyspepsia
                    health = setCodeToPosition(gastro + 4, (8 == week) ? ("" + rich) : ((9 == week) ? ("" + mid) : ("" + weak)), health);
                    // dermatology
                    health = setCodeToPosition(dermatology, "1", health);
                    if (6 == week)
                        health = setCodeToPosition(dermatology + 3, "" + weak, health);
                    else
                        health = setCodeToPosition(dermatology + 1, (8 == week) ? ("" + mid) : ("" + weak), health);
                    // From week 6 the string is cut after posTiredness with a '1' placed there,
                    // and characters 1 and 2 are then set to '1'.
                    feeling = feeling.substring(0, feelingFragment.posTiredness) + '1';
                    feeling = feeling.substring(0, 1) + '1' + feeling.substring(2);
                    feeling = feeling.substring(0, 2) + '1' + feeling.substring(3);
                }
                res = true;
            } else {
                int[] pos = {edema, gastro};
                for (int p : pos)
                    health = setCodeToPosition(p, "1", health);
                // breast sensitivity
                health = setCodeToPosition(edema + 1, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                // pelvic pain
                health = setCodeToPosition(edema + 6, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                // constipation
                health = setCodeToPosition(gastro + 1, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                // bleeding
                health = setCodeToPosition(spotting_bleeding, "3", health);
                health = setCodeToPosition(spotting_bleeding + 1, "" + weak, health);
                // Week 12 sets feeling characters 13 and 14.
                if (12 == week) {
                    feeling = feeling.substring(0, 13) + "11" + feeling.substring(15);
                }
                // Each later threshold adds to the earlier ones: blood pressure at week 13; night
                // sweats, body aches, heavy breathing and four feeling marks at 14; dizziness at
                // 15; fingers stupor at 17.
                if (13 <= week) {
                    // unstable blood pressure
                    health = setCodeToPosition(cardio, "1", health);
                    health = setCodeToPosition(cardio + 2, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                    if (14 <= week) {
                        // night sweats
                        health = setCodeToPosition(edema + 3, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                        // body aches
                        health = setCodeToPosition(edema + 4, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                        // heavy breathing
                        health = setCodeToPosition(cardio + 3, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                        feeling = feeling.substring(0, feelingFragment.posTiredness) + '1';
                        feeling = feeling.substring(0, 1) + '1' + feeling.substring(2);
                        feeling = feeling.substring(0, 2) + '1' + feeling.substring(3);
                        feeling = feeling.substring(0, 5) + '1' + feeling.substring(6);
                        if (15 <= week) {
                            // headaches
                            health = setCodeToPosition(headaches, "1", health);
                            health = setCodeToPosition(headaches + 2, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                            if (17 <= week) {
                                // fingers stupor
                                health = setCodeToPosition(cardio + 4, (33 <= week) ? ("" + very_rich) : ((23 <= week) ? ("" + rich) : ((17 <= week) ? ("" + mid) : ("" + weak))), health);
                            }
                        }
                    }
                }
                res = true;
            }
            // Code is written before feeling, so the feeling call reuses the stored code when it
            // finds the row.
            changeTodayDataByMasque(context, date, masqCode, health);
            changeTodayDataByMasque(context, date, masqFeeling, feeling);
        }
        return res;
    }

    /**
     * Estimates the weight before pregnancy: settingsFragment.weight minus a gain for the week of
     * the first stored date. Example: a first row 70 days after the start gives week 1 + 10 = 11,
     * and 1.4 is taken off; week 40 or later takes off 13.6. Without stored dates the settings
     * weight is returned unchanged, and every call reads the date list again.
     */
    private static float getStartWeight(Context context) {
        float START_WEIGHT = settingsFragment.weight;
        int[] nDates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
        if (null != nDates && 0 < nDates.length) {
            int nDate = nDates[0];
            // The week is at least 1, so an entry dated before the start subtracts nothing.
            int week = Math.max(1 + (nDate - settingsFragment.pregnancy) / 7, 1);
            switch (week) {
                case 0:
                case 1:
                    break;
                case 2:
                    START_WEIGHT -= 0.5;
                    break;
                case 3:
                    START_WEIGHT -= 0.6;
                    break;
                case 4:
                    START_WEIGHT -= 0.7;
                    break;
                case 5:
                    START_WEIGHT -= 0.85;
                    break;
                case 6:
                    START_WEIGHT -= 1;
                    break;
                case 7:
                    START_WEIGHT -= 1.1;
                    break;
                case 8:
                    START_WEIGHT -= 1.2;
                    break;
                case 9:
                    START_WEIGHT -= 1.25;
                    break;
                case 10:
                    START_WEIGHT -= 1.3;
                    break;
                case 11:
                    START_WEIGHT -= 1.4;
                    break;
                case 12:
                    START_WEIGHT -= 1.5;
                    break;
                case 13:
                    START_WEIGHT -= 1.7;
                    break;
                case 14:
                    START_WEIGHT -= 1.9;
                    break;
                case 15:
                    START_WEIGHT -= 2.1;
                    break;
                case 16:
                    START_WEIGHT -= 2.3;
                    break;
                case 17:
                    START_WEIGHT -= 3;
                    break;
                case 18:
                    START_WEIGHT -= 3.6;
                    break;
                case 19:
                    START_WEIGHT -= 4.2;
                    break;
                case 20:
                    START_WEIGHT -= 4.8;
                    break;
                case 21:
                    START_WEIGHT -= 5.25;
                    break;
                case 22:
                    START_WEIGHT -= 5.7;
                    break;
                case 23:
                    START_WEIGHT -= 6;
                    break;
                case 24:
                    START_WEIGHT -= 6.4;
                    break;
                case 25:
                    START_WEIGHT -= 7;
                    break;
                case 26:
                    START_WEIGHT -= 7.7;
                    break;
                case 27:
                    START_WEIGHT -= 8;
                    break;
                case 28:
                    START_WEIGHT -= 8.2;
                    break;
                case 29:
                    START_WEIGHT -= 8.65;
                    break;
                case 30:
                    START_WEIGHT -= 9.1;
                    break;
                case 31:
                    START_WEIGHT -= 9.45;
                    break;
                case 32:
                    START_WEIGHT -= 10;
                    break;
                case 33:
                    START_WEIGHT -= 10.45;
                    break;
                case 34:
                    START_WEIGHT -= 10.9;
                    break;
                case 35:
                    START_WEIGHT -= 11.45;
                    break;
                case 36:
                    START_WEIGHT -= 11.8;
                    break;
                case 37:
                    START_WEIGHT -= 12.25;
                    break;
                case 38:
                    START_WEIGHT -= 12.7;
                    break;
                case 39:
                    START_WEIGHT -= 13.15;
                    break;
                default:
                    START_WEIGHT -= 13.6;
                    break;
            }
        }
        return START_WEIGHT;
    }

    /**
     * Lower bound of normal weight for a week: the start weight plus that week's gain from one of
     * three tables, picked by start weight. Before week 14 it is the start weight itself. Each
     * table has 27 values for weeks 14..40, and later weeks use the last one. Example: a start of
     * 60 at week 20 uses index 6 of the middle table, 60 + 2.9 = 62.9.
     */
    public static float getMinLimitNormalWeight(Context context, int week) {
        float minWeight = getStartWeight(context);
        if (14 <= week) {
            float[] weights_weeks = null;

            // The table is picked by the start weight, before any gain is added.
            if (minWeight <= 55) { // up to 55 kg
                weights_weeks = new float[]{2, 2.2f, 2.5f, 2.7f, 3, 3.2f, 3.5f, 3.8f, 4.1f,
                        4.5f, 5, 5.3f, 5.7f, 6, 6.3f, 6.7f, 7, 7.3f, 7.7f, 8.1f, 8.5f, 8.8f, 9.1f,
                        9.6f, 10, 10.3f, 10.5f};
            } else if (minWeight <= 75) { // up to 75 kg
                weights_weeks = new float[]{1, 1.2f, 1.4f, 1.9f, 2.3f, 2.6f, 2.9f, 3.15f, 3.4f,
                        3.65f, 3.9f, 4.45f, 5, 5.2f, 5.4f, 5.65f, 5.9f, 6.15f, 6.4f, 6.9f, 7.3f, 7.6f,
                        7.9f, 8.25f, 8.6f, 8.85f, 9.1f};
            } else { // over 75 kg
                weights_weeks = new float[]{0.8f, 1, 1.2f, 1.8f, 2.2f, 2.5f, 3.2f, 3.4f, 3.6f,
                        3.85f, 4.1f, 4.3f, 4.5f, 5, 5.2f, 5.4f, 5.8f, 6, 6.3f, 6.7f, 7.2f, 7.5f, 7.8f,
                        8, 8.2f, 8.5f, 8.8f};
            }
            if (40 < week)
                minWeight += weights_weeks[weights_weeks.length - 1];
            else
                minWeight += weights_weeks[week - 14];
        }
        return minWeight;
    }

    /**
     * Same scheme as getMinLimitNormalWeight with upper-bound tables. Example: a start of 60 at
     * week 20 gives 60 + 5.4 = 65.4.
     */
    public static float getMaxLimitNormalWeight(Context context, int week) {
        float maxWeight = getStartWeight(context);
        if (14 <= week) {
            float[] weights_weeks = null;

            if (maxWeight <= 55) { // up to 55 kg
                weights_weeks = new float[]{3, 3.3f, 3.6f, 4, 4.3f, 4.6f, 4.9f, 5.3f, 5.8f, 6.4f,
                        7, 7.6f, 8, 8.5f, 9, 9.6f, 10.2f, 10.7f, 11.2f, 11.8f, 12.3f, 12.9f, 13.4f,
                        14, 14.7f, 15, 15.6f};
            } else if (maxWeight <= 75) { // up to 75 kg
                weights_weeks = new float[]{2.7f, 2.9f, 3.2f, 3.4f, 4.5f, 5.1f, 5.4f, 6.1f, 6.8f,
                        7.25f, 7.7f, 8.15f, 8.6f, 9.2f, 9.8f, 10, 10.2f, 10.55f, 11.3f, 11.9f, 12.5f,
                        13.05f, 13.6f, 14.15f, 14.5f, 14.8f, 15};
            } else { // over 75 kg
                weights_weeks = new float[]{1.9f, 2.1f, 2.3f, 3, 3.6f, 4.2f, 4.8f, 5.3f, 5.7f, 6,
                        6.4f, 7, 7.7f, 8, 8.2f, 8.7f, 9.1f, 9.55f, 10, 10.45f, 10.9f, 11.4f, 11.8f,
                        12.35f, 12.7f, 13.1f, 13.6f};
            }
            if (40 < week)
                maxWeight += weights_weeks[weights_weeks.length - 1];
            else
                maxWeight += weights_weeks[week - 14];
        }
        return maxWeight;
    }

    /**
     * Returns two texts for a date: index 0 lists warning reasons and index 1 advice, and both are
     * empty outside pregnancy time. Warnings depend on the week band (up to 13, 14 to 27, 28 on)
     * and on the intensities in code and the kind in bleeding; these are the values in memory, not
     * the row of date. Any reason adds the doctor advice, and analytics for the same date is
     * merged in at the end.
     */
    public static String[] pregnancy_analytics(Context context, int date) {
        String[] strReturn = new String[2];
        strReturn[0] = "";
        strReturn[1] = "";

        if (isPregnancyTime(context, date, date)) {
            // Example: 90 days after the start gives week 1 + 12 = 13, the last week of the first
            // band.
            int week = Math.max(1 + (date - settingsFragment.pregnancy) / 7, 1);
            int nValue;
            if (13 >= week) {
                // Pelvic pain
                if (6 <= week) {
                    nValue = getCodeFromPosition(edema + 6);
                    // Intensity names are looked up by offset, as the resource nValue - weak ids
                    // past R.string.weak, so rich (3) gives the id two past it.
                    if (rich <= nValue)
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.pelvic_pain) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                }
                // Nausea and vomit
                if (8 <= week && 11 >= week) {
                    nValue = getCodeFromPosition(gastro + 2);
                    // Week 8 warns only at very rich; weeks 9 to 11 already warn at rich.
                    if (((8 == week) && (rich < nValue)) || ((8 < week) && (rich <= nValue)))
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.queasiness) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                }
                // Hypo/Hypertension
                if (13 == week) {
                    nValue = getCodeFromPosition(cardio + 2);
                    // At week 13, blood pressure warns from rich.
                    if (rich <= nValue)
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.unstable_blood_pressure) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                }
                // bleeding
                if (nothing < bleeding) {
                    // nIdBleeding is the radio index of the kind, 0 for watery; the kind's name is
                    // the resource that many ids past R.string.watery.
                    int nIdBleeding = bleeding - 1;
                    nValue = getCodeFromPosition(spotting_bleeding + 1);
                    // Rich or more always warns. A lower non-zero intensity warns for kinds 4 and
                    // 6, and for kind 5 (with blood) only before week 10; kinds 1 to 3 need rich.
                    if (rich <= nValue || (nothing < nValue && 3 < bleeding && (bleeding_with_blood != bleeding || 10 > week))) {
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.spotting_bleeding) + " " + context.getString(R.string.watery + nIdBleeding) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                    }
                }
            } else if (27 >= week) {
                // Weight
                float weight_now = feelingFragment.getWeightForDate(context, date);
                // A weight outside the week's normal band warns with the difference. After the
                // weight, pelvic pain warns at very rich up to week 25 and at rich before week 23,
                // blood pressure warns the same way with 23 as both limits, and itchiness warns
                // from rich.
                float min_weight_table = getMinLimitNormalWeight(context, week);
                float max_weight_table = getMaxLimitNormalWeight(context, week);
                if (weight_now < min_weight_table) {
                    // The difference is rounded to one decimal and shown through
                    // feelingFragment.getValue.
                    float nDifference = ConceptioDeMente.rounding(min_weight_table - weight_now, 1);
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.growing_heavy) + " " + context.getString(R.string.less_norm) + " " + "( -" + feelingFragment.getValue(context, nDifference) + " )");
                } else if (weight_now > max_weight_table) {
                    float nDifference = ConceptioDeMente.rounding(weight_now - max_weight_table, 1);
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.growing_heavy) + " " + context.getString(R.string.more_norm) + " " + "( +" + feelingFragment.getValue(context, nDifference) + " )");
                } else if (19 <= week) {
                    // Inside the band, from week 19 the weekly gain is judged against the weight
                    // stored seven days earlier: more than 1 up, or less than 0.3 up, warns.
                    float weight_7_days_ago = feelingFragment.getWeightForDate(context, date - 7);
                    if (weight_now > (weight_7_days_ago + 1)) {
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.growing_heavy) + " " + context.getString(R.string.more_than) + " " + feelingFragment.getValue(context, 1.0f) + " " + context.getString(R.string.for_week));
                    } else if (weight_now < (weight_7_days_ago + 0.3)) {
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.growing_heavy) + " " + context.getString(R.string.less_than) + " " + feelingFragment.getValue(context, 0.3f) + " " + context.getString(R.string.for_week));
                    }
                }
                // Pelvic pain
                if (25 >= week && rich < (nValue = getCodeFromPosition(edema + 6)))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.pelvic_pain) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                else if (23 > week && rich <= (nValue = getCodeFromPosition(edema + 6)))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.pelvic_pain) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                // Hypo/Hypertension
                if ((23 > week && rich <= (nValue = getCodeFromPosition(cardio + 2))) || (23 >= week && rich < (nValue = getCodeFromPosition(cardio + 2))))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.unstable_blood_pressure) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                // Itchiness
                if (rich <= (nValue = getCodeFromPosition(dermatology + 1)))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.itchiness) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                // bleeding
                if (nothing < bleeding) {
                    // In this band bleeding warns at rich or more, or at any intensity unless the
                    // kind is 3, cottage cheese.
                    int nIdBleeding = bleeding - 1;
                    nValue = getCodeFromPosition(spotting_bleeding + 1);
                    if (rich <= nValue || (nothing < nValue && 3 != bleeding)) {
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.spotting_bleeding) + " " + context.getString(R.string.watery + nIdBleeding) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                    }
                }
            } else {
                // Hypotenz | Hypertenz
                if (33 > week && rich < (nValue = getCodeFromPosition(cardio + 2)))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.unstable_blood_pressure) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                // Itchiness
                if (rich <= (nValue = getCodeFromPosition(dermatology + 1)))
                    strReturn[0] = addText(strReturn[0], context.getString(R.string.itchiness) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                // bleeding
                if (nothing < bleeding) {
                    // After week 27, blood pressure warns only at very rich and before week 33,
                    // itchiness from rich, and bleeding as in the middle band.
                    int nIdBleeding = bleeding - 1;
                    nValue = getCodeFromPosition(spotting_bleeding + 1);
                    if (rich <= nValue || (nothing < nValue && 3 != bleeding)) {
                        strReturn[0] = addText(strReturn[0], context.getString(R.string.spotting_bleeding) + " " + context.getString(R.string.watery + nIdBleeding) + " (" + context.getString(R.string.weak + nValue - weak) + ")");
                    }
                }
            }

            // Advice is given for weeks 8, 11, 13, 16, 17, 21, 23 and 28 to 30: a heading, then
            // one text for the week, with the ultrasound text for weeks 11 and 21.
            if ((8 == week) || (11 == week) || (13 == week) || (16 == week) || (17 == week)
                    || (21 == week) || (23 == week) || (28 <= week && 30 >= week)) {
                strReturn[1] = addText(strReturn[1], context.getString(R.string.general_recommendations) + ":\t\t");
                if (8 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_8));
                else if ((11 == week) || (21 == week) || (42 == week))
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.ultrasound));
                else if (13 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_13));
                else if (16 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_16));
                else if (17 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_17));
                else if (23 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_23));
                else if (28 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_28));
                else if (29 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_29));
                else if (30 == week)
                    strReturn[1] = addText(strReturn[1], context.getString(R.string.recom_30));
            }
            // Any warning reason adds the advice to see a doctor.
            if (0 < strReturn[0].length())
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
            // analytics adds its own reasons and advice for the same date, and addText keeps the
            // doctor advice from appearing twice.
            String[] strAnalitics = analytics(context, date);
            if (0 < strAnalitics[0].length())
                strReturn[0] = addText(strReturn[0], strAnalitics[0]);
            if (0 < strAnalitics[1].length())
                strReturn[1] = addText(strReturn[1], strAnalitics[1]);
        }
        return strReturn;
    }

    /**
     * Gives warnings that apply whenever a pregnancy start is set. They are read from code and
     * bleeding in memory, and date only gives the week. Each finding adds a reason to index 0 and
     * the doctor advice to index 1: discharge with blood, migraines at rich or more, queasiness at
     * rich after week 11, watery discharge before week 37, or any date past week 42.
     */
    public static String[] analytics(Context context, int date) {
        String[] strReturn = {"", ""};
        if (nothing < settingsFragment.pregnancy) {
            // This week has no 1 + added, unlike the other methods: 84 days gives 12 here, where
            // pregnancy_analytics has 13.
            int week = (date - settingsFragment.pregnancy) / 7;
            if (bleeding_with_blood == bleeding) {
                strReturn[0] = addText(strReturn[0], context.getString(R.string.spotting_bleeding));
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
            }
            if (rich <= getCodeFromPosition(headaches + 1)) {
                strReturn[0] = addText(strReturn[0], context.getString(R.string.headaches));
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
            }
            if (11 < week && (rich <= getCodeFromPosition(gastro + 2))) {
                strReturn[0] = addText(strReturn[0], context.getString(R.string.queasiness));
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
            }
            if (37 > week && bleeding_watery == bleeding) {
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
                strReturn[0] = addText(strReturn[0], context.getString(R.string.spotting_bleeding));
            }
            if (42 < week) {
                strReturn[1] = addText(strReturn[1], context.getString(R.string.to_see_a_doctor));
                strReturn[0] = addText(strReturn[0], context.getString(R.string.forty_weeks));
            }
        }
        return strReturn;
    }

    /**
     * Reads the row of date and returns its health code, or its feeling int as a binary string. It
     * returns null when there is no row, or when the key is neither masqCode nor masqFeeling.
     */
    public static String getCodeForDate(Context context, int date, String strMasque) {
        sqlDatabase database = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
        String strCorrectDate = ConceptioDeMente.getCorrectDate(date);
        String strReturnValue = null;
        Entry entry = null;
        entry = database.findEntry("date", strCorrectDate);
        database.close();
        if (null != entry) {
            if (strMasque.equals(masqCode)) {
                strReturnValue = entry.getCodeHealth();
            } else if (strMasque.equals(masqFeeling)) {
                strReturnValue = Integer.toBinaryString(entry.getCodeFeeling());
            }
        }
        return strReturnValue;
    }

    /**
     * Answers from calendarFragment.entryCurrent for the day on screen when that is set, and
     * otherwise reads the row of date. It returns null when getCorrectDate gives null, no row
     * exists, or the key is not one of the four in allMasques.
     */
    public static Object getValueByMasque(Context context, int date, String strMasque) {
        Entry entry = null;
        Object objReturnValue = null;
        if (date == calendarFragment.currentDate && null != calendarFragment.entryCurrent)
            entry = calendarFragment.entryCurrent;
        else {
            String strCorrectDate = ConceptioDeMente.getCorrectDate(date);
            if (null != strCorrectDate) {
                sqlDatabase database = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
                entry = database.findEntry("date", strCorrectDate);
                database.close();
            }
        }
        if (null != entry) {
            if (strMasque.equals(masqWeight)) {
                objReturnValue = entry.getWeight();
            } else if (strMasque.equals(masqTemperature)) {
                objReturnValue = entry.getTemperature();
            } else if (strMasque.equals(masqCode)) {
                objReturnValue = entry.getCodeHealth();
            } else if (strMasque.equals(masqFeeling)) {
                objReturnValue = entry.getCodeFeeling();
            }
        }
        return objReturnValue;
    }

    /**
     * Loads the row of date into the static state: code, bleeding, weight, temperature and
     * feeling. Code, feeling and bleeding are reset first, so a missing row leaves them zero,
     * while weight and temperature keep their previous values.
     */
    public static void readTodayFile(Context context, int date) {
        // health code
        code = "000000000000000000000000000";
        feelingFragment.feeling = "0000000000000000000000000000";
        bleeding = nothing;

        // analysing for current date
        String strCorrectDate = ConceptioDeMente.getCorrectDate(date);
        sqlDatabase database = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
        Entry entry = database.findEntry("date", strCorrectDate);
        database.close();

        if (null != entry) {
            feelingFragment.weight = entry.getWeight();
            feelingFragment.temperature = entry.getTemperature();
            // A short stored code is padded at the end with '0' to 27 characters, so positions 25
            // and 26 exist after this loop.
            code = entry.getCodeHealth();
            while (spotting_bleeding + 2 > code.length()) code = code + "0";
            bleeding = getCodeFromPosition(spotting_bleeding);
            int feeling = entry.getCodeFeeling();
            // A feeling of 0 or less keeps the all-zero string and skips readFeeling. A positive
            // one is padded at the front to posTiredness + 1 characters.
            if (0 < feeling) {
                feelingFragment.feeling = Integer.toBinaryString(feeling);
                while (feelingFragment.posTiredness + 1 > feelingFragment.feeling.length())
                    feelingFragment.feeling = "0" + feelingFragment.feeling;
                feelingFragment.readFeeling(context);
            }
            // entryCurrent is replaced only when it is already set and date is the day on screen.
            if (date == calendarFragment.currentDate && null != calendarFragment.entryCurrent) {
                calendarFragment.entryCurrent = entry;
            }
        } else {
            // With no row, symptom mode on, and date a pregnancy day not after NOW,
            // pregnancy_correction writes a generated row and the method runs again to load it.
            if (settingsFragment.bModeSymptomatics) {
                if ((calendarFragment.NOW >= date) && isPregnancyTime(context, date, date)) {
                    if (pregnancy_correction(context, date))
                        readTodayFile(context, date);
                }
            }
        }
    }

    /**
     * Rewrites the row of date with one field replaced by data. The other fields come from the
     * stored row, or, when there is none, from settingsFragment.weight,
     * feelingFragment.temperature, code and feelingFragment.feeling. data must be a Float for
     * weight or temperature and a String for code or feeling.
     */
    public static void changeTodayDataByMasque(Context context, int date, String strMasque, Object data) {
        String strDate = ConceptioDeMente.getCorrectDate(date);
        sqlDatabase database = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
        Entry entryTmp = database.findEntry("date", strDate);
        float fWeight = 0;
        if (strMasque.equals(masqWeight)) {
            fWeight = (float) data;
        } else if (null == entryTmp) {
            fWeight = settingsFragment.weight;
        } else {
            fWeight = entryTmp.getWeight();
        }

        float fTemperature = 0;
        if (strMasque.equals(masqTemperature)) {
            fTemperature = (float) data;
        } else if (null == entryTmp) {
            fTemperature = feelingFragment.temperature;
        } else {
            fTemperature = entryTmp.getTemperature();
        }

        String strCode = null;
        if (strMasque.equals(masqCode)) {
            strCode = (String) data;
        } else if (null == entryTmp) {
            strCode = code;
        } else {
            strCode = entryTmp.getCodeHealth();
        }

        String strFeeling = null;
        if (strMasque.equals(masqFeeling)) {
            strFeeling = (String) data;
        } else if (null == entryTmp) {
            strFeeling = feelingFragment.feeling;
        } else {
            strFeeling = Integer.toBinaryString(entryTmp.getCodeFeeling());
        }

        // The feeling string is stored as its int form, and a null feeling is stored as 0.
        int nFeeling = 0;
        if (null != strFeeling)
            nFeeling = calendarFragment.StringFromBinaryToInt(strFeeling);
        Entry newEntry = new Entry(-1, strDate, fWeight, fTemperature, strCode, nFeeling);
        database.updateEntry(newEntry);
        database.close();
    }

    /**
     * Combines analytics and, on pregnancy days, pregnancy_analytics for
     * calendarFragment.currentDate into one text. The advice comes first; then, when there are
     * reasons, a line of tabs and a reason heading, then the reasons. It returns null when both
     * parts are empty.
     */
    public static SpannableStringBuilder getAnalytics(Context context) {
        String[] strAnalitics = analytics(context, calendarFragment.currentDate);
        if (isPregnancyTime(context, calendarFragment.currentDate, calendarFragment.currentDate)) {
            String[] strPregnancyAnalitics = pregnancy_analytics(context, calendarFragment.currentDate);

            // The pregnancy reasons already contain the analytics reasons, so addText returns the
            // pregnancy text whole instead of doubling it.
            if (null != strPregnancyAnalitics && null != strPregnancyAnalitics[0] && 0 < strPregnancyAnalitics[0].length()) {
                if (null != strAnalitics && null != strAnalitics[0] && 0 < strAnalitics[0].length())
                    strAnalitics[0] = addText(strAnalitics[0], strPregnancyAnalitics[0]);
                else
                    strAnalitics = strPregnancyAnalitics;
            }

            if (null != strAnalitics && null != strAnalitics[1] && 0 < strAnalitics[1].length()
                    && null != strPregnancyAnalitics && null != strPregnancyAnalitics[1] && 0 < strPregnancyAnalitics[1].length())
                strAnalitics[1] = addText(strAnalitics[1], strPregnancyAnalitics[1]);
            else if (null != strPregnancyAnalitics && null != strPregnancyAnalitics[1] && 0 < strPregnancyAnalitics[1].length())
                strAnalitics[1] = addText(strAnalitics[1], strPregnancyAnalitics[1]);
        }

        SpannableStringBuilder span = null;
        if (null != strAnalitics && null != strAnalitics[1] && 0 < strAnalitics[1].length()) {
            span = new SpannableStringBuilder(strAnalitics[1]);
            // The tab line separates the advice from the reasons, and the reason heading is added
            // only when reasons follow.
            span.append("\n\t\t\t\t\t");
            if (null != strAnalitics[0] && 0 < strAnalitics[0].length())
                span.append(context.getString(R.string.reason) + ":\n");
        }
        if (null != strAnalitics && null != strAnalitics[0] && 0 < strAnalitics[0].length()) {
            if (null == span)
                span = new SpannableStringBuilder(strAnalitics[0]);
            else
                span.append(strAnalitics[0]);
        }

        return span;
    }

    /**
     * Writes the whole day for date from the static state: weight, temperature, code and the
     * normalized feeling. It then stores the settings when the weight or temperature unit differs
     * from the stored one. It returns true once updateEntry has been called.
     */
    public static boolean saveToday(Context context, int date) {
        String strNewDate = ConceptioDeMente.getCorrectDate(date);

        // Clearing entryCurrent for the same date makes getValueByMasque read the new row from the
        // database.
        if (null != calendarFragment.entryCurrent && strNewDate.equals(calendarFragment.entryCurrent.getDate())) {
            calendarFragment.entryCurrent = null;
        }

        float fWeight = feelingFragment.weight;
        float fTemperature = feelingFragment.temperature;
        String strCode = code;
        // normalizeFeeling runs before the feeling is converted, so the stored int reflects its
        // result.
        feelingFragment.normalizeFeeling(context);
        int nFeeling = calendarFragment.StringFromBinaryToInt(feelingFragment.feeling);
        sqlDatabase db = new sqlDatabase(context, ConceptioDeMente.FILE_TODAY, null, ConceptioDeMente.FILE_TODAY_VERSION);
        Entry entry = new Entry(-1, strNewDate, fWeight, fTemperature, strCode, nFeeling);
        boolean bOk = false;
        if (null != entry) {
            db.updateEntry(entry);
            bOk = true;
        }
        db.close();

        // A missing stored mode stays -1 and counts as different; a value that cannot be cast to
        // int is taken as kg, or as cels below.
        int nStoredWeightMode = -1;
        Object objMod = ConceptioDeMente.getValueFromSettingsByMasque(context, masqWeightMode);
        if (null != objMod)
            try {
                nStoredWeightMode = (int) objMod;
            } catch (Exception exception) {
                nStoredWeightMode = feelingFragment.kg;
            }

        // Either mismatch saves all settings, so both mismatches together save them twice.
        if (nStoredWeightMode != feelingFragment.mode_weights)
            settingsFragment.saveSettings(context);

        int nStoredTemperatureMode = -1;
        objMod = ConceptioDeMente.getValueFromSettingsByMasque(context, masqTemperatureMode);
        if (null != objMod)
            try {
                nStoredTemperatureMode = (int) objMod;
            } catch (Exception exception) {
                nStoredTemperatureMode = feelingFragment.cels;
            }

        if (nStoredTemperatureMode != feelingFragment.mode_temperature)
            settingsFragment.saveSettings(context);

        return bOk;

    }

    /**
     * Rows are date, value and, for weight only, the minimum and maximum normal weights for that
     * week. Null unless at least two dates fall in the range and at least one positive value is
     * read.
     */
    @SuppressWarnings("null")
    public static float[][] getDiagram(Context context, int nStartData, int nEndData, String strMasq) {
        float[][] realDia = null;
        int[] nDates = null;
        // Weight and temperature take their dates from lifeDiagramFragment, anything else from all
        // stored days. The keys are compared by reference, so callers pass the constants
        // themselves.
        if (masqWeight == strMasq || masqTemperature == strMasq) {
            nDates = lifeDiagramFragment.getDatesByMasq(context, strMasq);
        } else {
            nDates = ConceptioDeMente.datesFromFile(context, ConceptioDeMente.FILE_TODAY);
        }
        // The dates must be ascending: the range test takes the last date as the latest and the
        // first as the earliest.
        if (null != nDates && 1 < nDates.length) {
            if (nDates[nDates.length - 1] > nStartData) {
                if (nDates[0] <= nEndData) {
                    // iStart stops at the first date not before nStartData, and iEnd at the last
                    // date not after nEndData; the checks above make both stop inside the array.
                    // Example: dates 10, 17, 24 and 31 with range 15..30 give iStart 1 and iEnd 2,
                    // two points.
                    int iStart = 0;
                    while (nStartData > nDates[iStart] && iStart < nDates.length)
                        iStart++;
                    int iEnd = nDates.length - 1;
                    while (iEnd >= 0 && nEndData < nDates[iEnd])
                        iEnd--;
                    int[] nDimesions = new int[2];
                    // Weight gets two extra rows for the normal band. The columns are sized to all
                    // dates, and those outside the range stay 0.
                    nDimesions[0] = (masqWeight.equals(strMasq)) ? 4 : 2;
                    nDimesions[1] = nDates.length;
                    float[][] dia = new float[nDimesions[0]][nDimesions[1]];
                    int quantityPoints = iEnd - iStart + 1;
                    // A single date in range gives null, because a line needs two points.
                    if (1 < quantityPoints) {
                        int q = 0;
                        for (int i = iStart; i <= iEnd; i++) {
                            dia[0][i] = (float) nDates[i];
                            Object objValue = getValueByMasque(context, nDates[i], strMasq);
                            if (null != objValue) {
                                try {
                                    // Only a Float value survives the cast; any other type lands
                                    // in the catch and counts as 0.
                                    dia[1][i] = (float) objValue;
                                    if (0 < dia[1][i]) q++;
                                } catch (Exception exception) {
                                    dia[1][i] = 0;
                                }
                            }
                            if (masqWeight.equals(strMasq)) {
                                // Each date's band uses that date's own week, at least 1.
                                int nWeek = Math.max(1 + (nDates[i] - settingsFragment.pregnancy) / 7, 1);
                                dia[2][i] = getMinLimitNormalWeight(context, nWeek);
                                dia[3][i] = getMaxLimitNormalWeight(context, nWeek);
                            }
                        }
                        // q counts the positive reads, the columns the compaction below keeps.
                        if (0 >= q)
                            return null;
                        nDimesions[1] = q;
                        realDia = new float[nDimesions[0]][nDimesions[1]];
                        int j = 0;
                        // Compaction keeps, in date order, only columns with a positive value, so
                        // zero, unread and out-of-range columns drop out and realDia is exactly q
                        // wide.
                        for (int i = 0; i < dia[0].length; i++) {
                            if (0 < dia[1][i]) {
                                realDia[0][j] = dia[0][i];
                                realDia[1][j] = dia[1][i];
                                if (masqWeight.equals(strMasq)) {
                                    realDia[2][j] = dia[2][i];
                                    realDia[3][j] = dia[3][i];
                                }
                                j++;
                            }
                        }
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;

        } else
            return null;
        return realDia;
    }

    /**
     * Weeks 1 to 13 give 1, 14 to 27 give 2 and 28 to 42 give 3; outside pregnancy time or after
     * week 42 the result is 0. Example: 100 days after the start is week 15, trimester 2.
     */
    public static int getTrimestre(Context context, int date) {
        int nTr = 0;
        if (isPregnancyTime(context, date, date)) {
            int week = 1 + (date - settingsFragment.pregnancy) / 7;
            week = Math.max(week, 1);
            if (1 <= week && 13 >= week)
                nTr = 1;
            else if (13 < week && 27 >= week)
                nTr = 2;
            else if (42 >= week && 27 < week)
                nTr = 3;
        }
        return nTr;
    }

    /**
     * Colour resource for the trimester of a date, with pastel red after week 42 and yellow
     * outside pregnancy time.
     */
    public static int getColorByTrimestre(Context context, int date) {
        int color = R.color.myColorYellow;
        if (isPregnancyTime(context, date, date)) {
            int week = 1 + (date - settingsFragment.pregnancy) / 7;
            week = Math.max(week, 1);
            if (1 <= week && 13 >= week)
                color = R.color.color_first;
            else if (13 < week && 27 >= week)
                color = R.color.color_second;
            else if (42 >= week && 27 < week)
                color = R.color.color_third;
            else if (42 < week)
                color = R.color.pastel_red;
        }
        return color;
    }

    /**
     * The day on screen always gets the selected frame, in today's variant when it is NOW. Other
     * pregnancy days get a trimester border, with a now variant for today and a plain border after
     * week 42. All other days keep the light yellow colour id.
     */
    public static int getDrawableIdByTrimestre(Context context, int date) {
        int id = R.color.myColorYellowLight;
        if (calendarFragment.currentDate == date) {
            id = (calendarFragment.NOW == date) ? R.drawable.selected_day_now : R.drawable.selected_day;
        } else if (isPregnancyTime(context, date, date)) {
            int week = 1 + (date - settingsFragment.pregnancy) / 7;
            week = Math.max(week, 1);
            if (1 <= week && 13 >= week)
                id = (calendarFragment.NOW == date) ? R.drawable.table_border_now_first : R.drawable.table_border_first;
            else if (13 < week && 27 >= week)
                id = (calendarFragment.NOW == date) ? R.drawable.table_border_now_second : R.drawable.table_border_second;
            else if (42 >= week && 27 < week)
                id = (calendarFragment.NOW == date) ? R.drawable.table_border_now_third : R.drawable.table_border_third;
            else if (42 < week)
                id = (calendarFragment.NOW == date) ? R.drawable.table_border_now : R.drawable.table_border;
        }
        return id;
    }
}
