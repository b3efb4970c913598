/*
 * A tabbed Android activity that joins ActionBar tabs to an immovingViewPager through a
 * tabsAdapter, and keeps the two in step in both directions. onCreate loads a keyed settings file,
 * which rebuilds the adapter and tabs, and then picks the opening tab. Picking a tab goes through
 * onTabSelected to the pager page, to that fragment's reset and then to putBanner. Swiping a page
 * goes through onPageSelected, which selects the matching tab. Shared state lives in public static
 * fields (actionBar, mTabsAdapter, tabsViewPager, currentFragment, the tabs), so setAdapter needs
 * tabsViewPager, and setAllTabs needs mTabsAdapter to exist first.
 */
package com.norlaza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PregPager extends ActionBarActivity implements ActionBar.TabListener {
	
	/**
	 * Position of currentFragment among the adapter's visible pages, or -1 when none. It is
	 * recomputed on state restore and in onResume, and the delayed Runnable in onResume reads it
	 * when it runs.
	 */
	private int indexFragment = -1;
	
    //aside
	public final static int REQUEST_READ_CALENDAR = 1;
	/**
	 * These request codes are the cases of the switch in onRequestPermissionsResult, so they have
	 * to stay distinct from PERMISSION_REQUEST_CODE.
	 */
	public final static int REQUEST_READ_EXTERNAL_STORAGE = 2;
	/**
	 * Code used for the batch request made by requestMultiplePermissions.
	 */
	public static final int PERMISSION_REQUEST_CODE = 0;
	
	/**
	 * Assigned in onCreate. The static helpers (toggleTabs, checkTabs, addTab, setAllTabs) use it
	 * without a null check, so they need onCreate to have run.
	 */
	public static ActionBar actionBar = null;
    public static Fragment currentFragment = null;
	public static tabsAdapter mTabsAdapter = null;
	public static immovingViewPager tabsViewPager = null;
	
	/**
	 * Stays false until the first onTabSelected. While it is false, a tab selection only takes the
	 * adapter's fragment when currentFragment is still null, and onTabUnselected saves nothing
	 * unless currentFragment is null.
	 */
	private static boolean bLoadingFinished = false;
	
	//tabs
	public static ActionBar.Tab settingsTab = null; 
	public static ActionBar.Tab calendarTab = null;
	public static ActionBar.Tab feelingTab = null;
	public static ActionBar.Tab healthTab = null;
	public static ActionBar.Tab editTab = null;
	public static ActionBar.Tab chartTab = null;
	public static ActionBar.Tab lifeTab = null;
	public static ActionBar.Tab infoTab = null;
	
	public static View hintView = null;
	/**
	 * loadData keeps this true unless the stored pregnancy value is above healthFragment.nothing,
	 * and it stays true when there is no settings file. On a fresh start a true value opens the
	 * settings tab.
	 */
	public static boolean bFirstTime = true;

	/**
	 * Set when onCreate rebuilds from a saved state, and consumed by the next onPageSelected,
	 * which shifts the page index once.
	 */
	private static boolean orientationChanged = false;

	//AdMob
	public static AdRequest adRequest = null;
	public static AdView mAdView = null;
	public static InterstitialAd interstitial = null;

	public static cryptoKeyboard keyboardAlert = null;
	/**
	 * These three fields are reset to -1 and rewritten by each requestPermissionWithRationale
	 * call. currentPermission is only stored when the rationale branch runs.
	 */
	public static int iStringNumber = -1;
	public static int iRequestCode = -1;
	public static String currentPermission = null;
	
	/**
	 * Index of the checked item in the exit dialog. It starts at 3 (the plain exit item), list
	 * clicks update it, and the OK button reads it. Being static, it keeps the last choice for
	 * later dialogs in the same process.
	 */
	static int exitChoice = 3;
	private Handler handler = null;
	
	//security data (placeholder values, only numbers below 127)
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	public static String sku_With_Forecast = "com.mccalendar.forecast";
	public static String sku_With_Archiving = "com.mccalendar.backup";
	
	public static final int free = 0, paidForecast = 1, paidArchiving = 2;
	/**
	 * A value of free shows banners and interstitials. Any value above free hides the banner in
	 * putBanner and checkPaidMode and blocks displayInterstitial.
	 */
	public static int paidMode = free;

	public static final int RC_BUY = 4;
	
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	
	public static final int BILLING_RESPONSE = 10001; 
	
	/**
	 * Shows a cancelable dialog with up to three texts. spanNow is shown, or its view is hidden
	 * when null. spanStrongly and spanGeneral each hang under a clickable header that toggles
	 * between the bare header and the header plus the text.
	 */
	public static void messageImportant(Context context, 
			SpannableStringBuilder strTitle, SpannableStringBuilder spanNow, 
			SpannableStringBuilder spanStrongly, SpannableStringBuilder spanGeneral){		
		AlertDialog.Builder builder = dialogs.dialogSpan(context, strTitle, null);
		builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        }); 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewTexts = inflater.inflate(R.layout.important, null, false);
		TextView tv = (TextView)viewTexts.findViewById(R.id.now_unrecommended);
		if (spanNow != null)
			tv.setText(spanNow);
		else tv.setVisibility(View.GONE);
		final TextView tvStrongly = (TextView)viewTexts.findViewById(R.id.strongly_unrecommended);
		tvStrongly.setClickable(true);
		if (spanStrongly != null){
			tvStrongly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compound drawables come in left, top, right, bottom order, so index 1 is the
					// top arrow.
					final Drawable[] drws = ((TextView) v).getCompoundDrawables();
					final Drawable triangle = drws[1];
					String strStrongly = tvStrongly.getText().toString();
					// The state is read from the text itself: when the text equals the header
					// string the section counts as collapsed, and a click appends a newline and
					// the span. Any other text counts as expanded and is reset to the header. A
					// layout whose initial text differs from this string therefore collapses on
					// the first click.
					if (strStrongly.equals(context.getString(R.string.strongly_unrecommended))){
						tvStrongly.append("\n");
						tvStrongly.append(spanStrongly);
						if (triangle != null){
							// Expanding swaps in a copy of the arrow flipped by dialogs.Flip.
							// Collapsing loads R.drawable.triangle again rather than flipping
							// back. When the top drawable is null, no swap happens on expanding.
							Bitmap bitmap = dialogs.Flip(dialogs.drawableToBitmap(triangle), false, true);
							if (bitmap != null)			
								tvStrongly.setCompoundDrawablesWithIntrinsicBounds(drws[0], 
									new BitmapDrawable(context.getResources(), bitmap), drws[2], drws[3]);
						}
					}
					else{
						tvStrongly.setText(context.getString(R.string.strongly_unrecommended));
						tvStrongly.setCompoundDrawablesWithIntrinsicBounds(
								drws[0], dialogs.getDrawable(context, R.drawable.triangle), drws[2], drws[3]);
					}
				}		
			});				
		}
		
		if (spanGeneral != null){
			final TextView tvUnrecommended = (TextView)viewTexts.findViewById(R.id.unrecommended);
			tvUnrecommended.setClickable(true);
			tvUnrecommended.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Drawable[] drws = ((TextView) v).getCompoundDrawables();
					final Drawable triangle = drws[1];
					String strUnrecommended = tvUnrecommended.getText().toString();
					if (strUnrecommended.equals(context.getString(R.string.general_contraindications))){
						tvUnrecommended.append("\n");
						tvUnrecommended.append(spanGeneral);
						if (triangle != null){
							Bitmap bitmap = dialogs.Flip(dialogs.drawableToBitmap(triangle), false, true);
							if (bitmap != null)			
								tvUnrecommended.setCompoundDrawablesWithIntrinsicBounds(drws[0], 
									new BitmapDrawable(context.getResources(), bitmap), drws[2], drws[3]);
						}
					}
					else{
						tvUnrecommended.setText(context.getString(R.string.general_contraindications));
						tvUnrecommended.setCompoundDrawablesWithIntrinsicBounds(
								drws[0], dialogs.getDrawable(context, R.drawable.triangle), drws[2], drws[3]);
					}
				}		
			});
		}

		builder.setView(viewTexts);
		AlertDialog alDialog = builder.create();
		// Keeps the soft keyboard hidden on open and clears the not-focusable flags so the
		// dialog's views can take focus. messageAbout and the exit dialog repeat the same two
		// calls.
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		alDialog.show();			
	}
	
	/**
	 * Switches between tabs mode with the title hidden and standard mode with the title shown. The
	 * mask argument of setDisplayOptions limits the change to DISPLAY_SHOW_TITLE, so other display
	 * options are kept.
	 */
	public static void toggleTabs(){
		if (ActionBar.NAVIGATION_MODE_TABS == actionBar.getNavigationMode()){
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
		}
		else{
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		}
	}

    /**
     * Page views that implement this receive a curl factor from curlPageTransformer. Other views
     * are left alone.
     */
    static interface PageCurl{
		 public void setCurlFactor(float curlFactor);
	}
	
    /**
     * For PageCurl views strictly between -1 and 1, the translation cancels the pager's own slide
     * so the page stays in place while it curls. Example: at position 0.5, translationX becomes
     * -0.5 × width and setCurlFactor gets 0.5. At exactly ±1 the translation is reset to 0, but
     * the factor of ±1 is still passed on.
     */
    public static class curlPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float position) {
			if (PageCurl.class.isInstance(view)) {
				if (position > -1 && position < 1) {
					view.setTranslationX(-position * view.getWidth());
				} else {
					view.setTranslationX(0);
				}
				if (position <= 1 && position >= -1) {				
					PageCurl pc = PageCurl.class.cast(view);
					pc.setCurlFactor(position);
				}
			}
		}
    	
    }

	/**
	 * Reselecting the current tab does nothing, so the fragment is not reset.
	 */
	@Override
	   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	   {
	   }
	  
	   /**
	    * Chooses the fragment for the selected tab and checks the current date against it. An
	    * allowed tab moves the pager, resets that fragment and updates the banner. A refused tab
	    * is undone on the handler and sent to the edit tab instead.
	    */
	   @Override
	   public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction fragmentTransaction)
	   {
		   int position = selectedTab.getPosition();
		   // During start-up a currentFragment that already exists (for example one kept after a
		   // restore) is not replaced. Once loading has finished, every selection refreshes it.
		   if (position >= 0 && position < mTabsAdapter.getCount())
			   if (bLoadingFinished || currentFragment == null) 
				   currentFragment = mTabsAdapter.getVisibleItem(position);
		   
		   if (!bLoadingFinished)
			   bLoadingFinished = true;
		    
		    String strFragmentName = currentFragment.getClass().getSimpleName();
		    // data fragments are only shown for dates inside the observation period
		    if ((calendarFragment.NOW >= calendarFragment.currentDate
		    		&& (calendarFragment.IsDateInObservationPeriod(this, calendarFragment.currentDate) 
		    		|| ConceptioDeMente.monthLong >= (calendarFragment.NOW - calendarFragment.currentDate)))
		        || !("healthFragment".equals(strFragmentName) || "feelingFragment".equals(strFragmentName)
		        || "chartFragment".equals(strFragmentName))){
		        // If setCurrentItem throws, the settings are saved and the whole method runs again
		        // with the same tab.
		        try{
			        tabsViewPager.setCurrentItem(position);
			    } catch (Exception e){
			    	settingsFragment.saveSettings(this);
			        onTabSelected(selectedTab, fragmentTransaction);
			    	return;
			    }
			    // Dispatch goes by the simple class name, so renaming a fragment class silently
			    // skips its reset here and in putBanner.
			    if ("settingsFragment".equals(strFragmentName)) 
				   settingsFragment.reset(this);
			    else if ("feelingFragment".equals(strFragmentName))
				   feelingFragment.reset(this);
			    else if ("healthFragment".equals(strFragmentName))
				   healthFragment.reset(this, null);
			    else if ("editFragment".equals(strFragmentName))
				   editFragment.reset(this, null);
			    else if ("chartFragment".equals(strFragmentName))
				   chartFragment.reset(this);
			    else if ("lifeDiagramFragment".equals(strFragmentName))
				   lifeDiagramFragment.reset(this);
			    else if ("infoFragment".equals(strFragmentName)){
			    	// In free mode this starts an interstitial load. The AdListener set in
			    	// onCreate shows it through displayInterstitial once it has loaded.
			    	if (paidMode == free)
						if (adRequest != null)
							interstitial.loadAd(adRequest);
			    	// In the paid mode the diary is backed up when it has days newer than the last zip
			    	// and the calendar is on a later day than that zip's, so no zip is overwritten.
			    	infoFragment.checkForArchiving(this);
			    	infoFragment.reset(this);
			    }
			    // Banner errors are printed and swallowed, so they never stop a tab change.
			    try { 
					putBanner();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			    return;
		    } else handler.postAtFrontOfQueue(new Runnable(){
				@Override
				public void run() {
					actionBar.setSelectedNavigationItem(tabsViewPager.getCurrentItem());
					dialogs.Beep(PregPager.this);
					try {
						// A future date gets notForFuture, and a date outside the period on the
						// health or feeling tab gets uncorrectDate. The chart tab outside the
						// period gets no message. BadTokenException is caught for the case where
						// the window can no longer show a dialog.
						if (calendarFragment.NOW < calendarFragment.currentDate)
							PregPager.messageAbout(PregPager.this, null, getString(R.string.notForFuture));
						else 
							if (!calendarFragment.IsDateInObservationPeriod(PregPager.this, calendarFragment.currentDate) 
									&& ("healthFragment".equals(strFragmentName) || "feelingFragment".equals(strFragmentName)))
		        				PregPager.messageAbout(PregPager.this, null, getString(R.string.uncorrectDate));
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				    onTabSelected(editTab, fragmentTransaction);
				}   		
		    });
	   }
	  
	   /**
	    * Before leaving a tab, saves calendarFragment's pending entry, but only when a date is set
	    * (currentDate above 0) and the tab's position is inside the adapter.
	    */
	   @Override
	   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	   {
		   if (calendarFragment.currentDate > 0){
		   		int position = tab.getPosition();
		   		if (position < mTabsAdapter.getCount())
		   			if (bLoadingFinished || currentFragment == null){
		   				Fragment fragment = mTabsAdapter.getVisibleItem(position);
		   				checkFragmentData(calendarFragment.currentDate, fragment.getClass().getSimpleName());
		   			}	   		
		   }
	   }

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler for uncaught exceptions on all threads before any other
		// set-up.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.preg_pager);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial));
		mAdView = (AdView) findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Any interstitial that finishes loading is shown at once, subject to the checks in
		// displayInterstitial.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		actionBar = getSupportActionBar();
		// Created before any tab exists, so that the refusal branch of onTabSelected always has a
		// handler to post to.
		handler = new Handler();
		tabsViewPager = (immovingViewPager) findViewById(R.id.immoPager);
		// Reset here because the static value survives the activity being recreated.
		bLoadingFinished = false;
		// Needs tabsViewPager, assigned just above. loadData calls setAdapter and setAllTabs again
		// after parsing the settings.
		setAdapter(this);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// A failed settings read is ignored, so the fields keep their current values.
		try {
			loadData(this);
		} catch (IOException e) {
		}
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Layouts with a permanent container show the calendar beside the pager instead of inside
		// it.
		if (tabsAdapter.bModeLargeScreen)
			addFragment(new calendarFragment());
		// On a fresh start the opening tab is chosen as follows. A first run opens settings. Diary
		// mode with a date opens the edit tab when that date has a database entry, and the feeling
		// tab otherwise. Diary mode without a date opens settings. Any other mode opens the edit
		// tab.
		if (savedInstanceState == null){
			if (!bFirstTime){
				if (settingsFragment.currentDate <= 0)
					settingsFragment.setCurrentDate(this);
				if (settingsFragment.bModeDiary){
					if (settingsFragment.currentDate > 0){
						String strDate = ConceptioDeMente.getCorrectDate(settingsFragment.currentDate);
						sqlDatabase db = new sqlDatabase(this, ConceptioDeMente.FILE_TODAY, null, 
								ConceptioDeMente.FILE_TODAY_VERSION);
						// The database is opened only for this one lookup and closed right after.
						Entry entry = db.findEntry("date", strDate);
						db.close();
						if (entry != null)
							editTab.select();
						else feelingTab.select();
					}
					else settingsTab.select();
				}
				else editTab.select();
			}
			else settingsTab.select();
		}
		else{
			// Recreation path: orientationChanged tells the page listener to shift once, and
			// marking loading as finished lets the next selection refresh currentFragment. The
			// index comes from the static currentFragment, which outlives the old activity.
			orientationChanged = true;
			bLoadingFinished = true;
			if (currentFragment != null)
				indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.getClass().getSimpleName());
		}
		tabsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The calendar page leaves or joins the pager when the layout changes, so the old
				// index is shifted. Large screen with 7 tabs: position 3 becomes 2, and the result
				// is clamped to at most 6. Tablet in pager mode: position 2 becomes 3. Position 1
				// only shifts in the tablet case.
				if (orientationChanged){
					orientationChanged = false;
					// the calendar page moves in or out of the pager when the layout changes
					if (tabsAdapter.bModeLargeScreen){
						if (1 < position && position < actionBar.getTabCount() - 1)
							position--;
						position = Math.min(position, actionBar.getTabCount() - 1);
					}
					else if (dialogs.isTablet(PregPager.this) && 1 <= position)
						position++;
				}
				// The tab bar follows swipes. The bounds check skips positions that have no tab.
				mTabsAdapter.notifyDataSetChanged();
				if (position >= 0 && actionBar.getNavigationItemCount() > position)
					actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// MobileAds is only initialised when Google Play services are available.
		if (dialogs.isGooglePlayServicesAvailable(this))
			MobileAds.initialize(this, getString(R.string.product_id));
	}

	/**
	 * Called from onAdLoaded. It shows the ad only in free mode and only once it has loaded.
	 */
	public void displayInterstitial() {
		if (paidMode <= free && interstitial.isLoaded())
			interstitial.show();
	}

	@SuppressLint("InlinedApi")
	public static void requestMultiplePermissions(Context context, String[] permissions){
		if (permissions == null){
			List<String> needed_permissions = new ArrayList<>();
			needed_permissions.add("android.permission.READ_CALENDAR");
			needed_permissions.add("android.permission.WRITE_CALENDAR");
			needed_permissions.add("android.permission.READ_EXTERNAL_STORAGE");
			needed_permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
			needed_permissions.add("android.permission.INTERNET");
			needed_permissions.add("android.permission.ACCESS_WIFI_STATE");
			needed_permissions.add("android.permission.ACCESS_NETWORK_STATE");
			needed_permissions.add("android.permission.VIBRATE");
			// keep only the permissions not granted yet
			for (int i = 0; i < needed_permissions.size(); i++){
				if (ContextCompat.checkSelfPermission(context, needed_permissions.get(i)) == PackageManager.PERMISSION_GRANTED){
					needed_permissions.remove(i);
					i--;
				}
			}
			if (needed_permissions.size() > 0){
				permissions = new String[needed_permissions.size()];
				for (int i = 0; i < needed_permissions.size(); i++)
					permissions[i] = needed_permissions.get(i);
			}
		}
		if (permissions != null && permissions.length > 0)
			ActivityCompat.requestPermissions(dialogs.unwrap(context), permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults != null && grantResults.length > 0 && permissions != null 
				&& permissions.length <= grantResults.length){
			boolean bEnabledCalendar = true;
			boolean bEnabledExternal = true;
			switch (requestCode){
			case PERMISSION_REQUEST_CODE:
				// Within each pair the last result wins. Example: READ_CALENDAR granted and then
				// WRITE_CALENDAR denied leaves bEnabledCalendar false.
				for (int i = 0; i < grantResults.length; i++){
					boolean bLet = grantResults[i] == PackageManager.PERMISSION_GRANTED;
					if ("android.permission.READ_CALENDAR".equals(permissions[i]) 
							|| "android.permission.WRITE_CALENDAR".equals(permissions[i]))
						bEnabledCalendar = bLet;
					else if ("android.permission.READ_EXTERNAL_STORAGE".equals(permissions[i]) 
							|| "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i]))
						bEnabledExternal = bLet;
				}
				break;
			case REQUEST_READ_CALENDAR:
				bEnabledCalendar = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				break;
			case REQUEST_READ_EXTERNAL_STORAGE:
				bEnabledExternal = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				break;
			default:
				break;
			}
			// The READ form is always passed. requestPermissionWithRationale maps the READ and
			// WRITE forms to the same message and code.
			if (!bEnabledCalendar){
				try {
					requestPermissionWithRationale(this, "android.permission.READ_CALENDAR");
				} catch (IOException e) {
				}
			}
			if (!bEnabledExternal){
				try {
					requestPermissionWithRationale(this, "android.permission.READ_EXTERNAL_STORAGE");
				} catch (IOException e) {
				}
			}
		}
		else requestMultiplePermissions(this, permissions);
	}

	/**
	 * The calendar pair maps to read_calendar_permission with code 1, and the storage pair to
	 * read_external_storage with code 2. Any other permission returns after the reset. If the
	 * system asks for a rationale, the message is shown, or the permission is requested directly
	 * when the message is empty. Otherwise the message is shown with a hint about changing the
	 * setting in system settings.
	 */
	public static void requestPermissionWithRationale(Context context, String permission) throws IOException{
		iStringNumber = -1;
		iRequestCode = -1;
		if ("android.permission.READ_CALENDAR".equals(permission) 
				|| "android.permission.WRITE_CALENDAR".equals(permission)){
			iStringNumber = R.string.read_calendar_permission;
			iRequestCode = REQUEST_READ_CALENDAR;
		}
		else if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) 
				|| "android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)){
			iStringNumber = R.string.read_external_storage;
			iRequestCode = REQUEST_READ_EXTERNAL_STORAGE;
		}
		else return;
		String strWarning = null;
		if (-1 != iStringNumber)
			strWarning = context.getString(iStringNumber);
		if (ActivityCompat.shouldShowRequestPermissionRationale(dialogs.unwrap(context), permission)){
			currentPermission = permission;
			if (strWarning != null && strWarning.length() > 0)
				messageAbout(context, null, strWarning);
			else ActivityCompat.requestPermissions(dialogs.unwrap(context), new String[]{currentPermission}, iRequestCode);
		}
		else{
			String strMessage = strWarning;
			if (strMessage != null && !strMessage.isEmpty())
				strMessage = strMessage + "\n" + context.getString(R.string.changing_in_settings);
			else strMessage = context.getString(R.string.changing_in_settings);
			messageAbout(context, null, strMessage);
		}
	}

	/**
	 * The settings text is a run of "key//value" lines. Each key is only taken when it appears
	 * before the first remaining newline, and then that line is dropped. Keys must therefore come
	 * in the order mwg, mtm, prg (optionally followed by pfn), cN, cId, wgt, dir, sym, rmd.
	 * Example: "mwg//1\nmtm//0\n…" sets mode_weights to 1, and parsing goes on from "mtm//0". A
	 * key that is missing or out of order leaves its field unchanged.
	 */
	private static void loadData(Context context) throws IOException{
		if (ConceptioDeMente.isExistFile(context, ConceptioDeMente.FILE_SETTINGS)){
			String strFile = ConceptioDeMente.openFile(context, ConceptioDeMente.FILE_SETTINGS, null);
			if (-1 != strFile.indexOf("mwg//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("mwg//") < strFile.indexOf("\n")){
				// The value runs from after the key (5 characters; 4 for cN//) up to the newline.
				String strModeWeight = strFile.substring(strFile.indexOf("mwg//") + 5, strFile.indexOf("\n"));
				try {
					feelingFragment.mode_weights = Integer.parseInt(strModeWeight);
				} catch (NumberFormatException e) {
					feelingFragment.mode_weights = feelingFragment.kg;
				}
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			if (-1 != strFile.indexOf("mtm//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("mtm//") < strFile.indexOf("\n")){
				String strModeTemperature = strFile.substring(strFile.indexOf("mtm//") + 5, strFile.indexOf("\n"));
				try {
					feelingFragment.mode_temperature = Integer.parseInt(strModeTemperature);
				} catch (NumberFormatException e) {
					feelingFragment.mode_temperature = feelingFragment.cels;
				}
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			if (-1 != strFile.indexOf("prg//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("prg//") < strFile.indexOf("\n")){
				String strPregnancy = strFile.substring(strFile.indexOf("prg//") + 5, strFile.indexOf("\n"));
				try {
					settingsFragment.pregnancy = Integer.parseInt(strPregnancy);
				} catch (NumberFormatException e) {
					settingsFragment.pregnancy = healthFragment.nothing;
				}
				// Values below healthFragment.nothing, including parsed negatives, are raised to
				// it.
				settingsFragment.pregnancy = Math.max(healthFragment.nothing, settingsFragment.pregnancy);
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
				// pfn is only looked for directly after a prg line.
				if (-1 != strFile.indexOf("pfn//") && -1 != strFile.indexOf("\n") 
						&& strFile.indexOf("pfn//") < strFile.indexOf("\n")){
					String strPregnancyFin = strFile.substring(strFile.indexOf("pfn//") + 5, strFile.indexOf("\n"));
					try {
						settingsFragment.pregnancy_finished = Integer.parseInt(strPregnancyFin);
					} catch (NumberFormatException e) {
						settingsFragment.pregnancy_finished = healthFragment.nothing;
					}
					settingsFragment.pregnancy_finished = Math.max(healthFragment.nothing, 
							settingsFragment.pregnancy_finished);
					strFile = strFile.substring(strFile.indexOf("\n") + 1);
				}
			}
			if (-1 != strFile.indexOf("cN//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("cN//") < strFile.indexOf("\n")){
				settingsFragment.calendarName = strFile.substring(strFile.indexOf("cN//") + 4, strFile.indexOf("\n"));
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			if (-1 != strFile.indexOf("cId//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("cId//") < strFile.indexOf("\n")){
				settingsFragment.calendarId = strFile.substring(strFile.indexOf("cId//") + 5, strFile.indexOf("\n"));
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			if (-1 != strFile.indexOf("wgt//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("wgt//") < strFile.indexOf("\n")){
				String strWeight = strFile.substring(strFile.indexOf("wgt//") + 5, strFile.indexOf("\n"));
				try {
					settingsFragment.weight = Float.parseFloat(strWeight);
				} catch (NumberFormatException e) {
					settingsFragment.weight = 60.0f;
				}
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			if (-1 != strFile.indexOf("dir//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("dir//") < strFile.indexOf("\n")){
				// Any value other than "0" turns the mode on, including an empty one. A missing
				// dir, sym or rmd line turns it on as well.
				settingsFragment.bModeDiary = !strFile.substring(strFile.indexOf("dir//") + 5, strFile.indexOf("\n")).equals("0");
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			else settingsFragment.bModeDiary = true;
			if (-1 != strFile.indexOf("sym//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("sym//") < strFile.indexOf("\n")){
				settingsFragment.bModeSymptomatics = !strFile.substring(strFile.indexOf("sym//") + 5, strFile.indexOf("\n")).equals("0");
				strFile = strFile.substring(strFile.indexOf("\n") + 1);
			}
			else settingsFragment.bModeSymptomatics = true;
			if (-1 != strFile.indexOf("rmd//") && -1 != strFile.indexOf("\n") 
					&& strFile.indexOf("rmd//") < strFile.indexOf("\n")){
				settingsFragment.bModeRemind = !strFile.substring(strFile.indexOf("rmd//") + 5, strFile.indexOf("\n")).equals("0");
				strFile.substring(strFile.indexOf("\n") + 1);
			}
			else settingsFragment.bModeRemind = true;
			bFirstTime = !(healthFragment.nothing < settingsFragment.pregnancy);
			// Whenever a settings file exists, modeParent is forced to iMotherOnly.
			ConceptioDeMente.modeParent = ConceptioDeMente.iMotherOnly;
		}
		// Runs whether or not the file exists, so the adapter and tabs reflect the settings just
		// loaded.
		setAdapter(context);
		setAllTabs(context);
	}

	/**
	 * Saves calendarFragment's pending entry through saveEntryCurrent when there is one. The date
	 * and name arguments play no part in this.
	 */
	private void checkFragmentData(int date, String strFragmentName){
		if (calendarFragment.entryCurrent != null)
			calendarFragment.saveEntryCurrent(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the banner is destroyed. The static reference keeps pointing at it.
		if (mAdView != null)
			mAdView.destroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Phones are put back to portrait on every configuration change. Tablets may rotate.
		if (!dialogs.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Returns true when the fragment has a visible page, or is the calendar on a large screen, and
	 * in that case updates the life tab's text and icon for weight or temperature mode. Otherwise
	 * it rebuilds the adapter and all tabs and returns false, so the caller knows the tab set
	 * changed.
	 */
	public static boolean checkTabs(Context context, String strFragmentName){
		int indexFragment = mTabsAdapter.indexForVisibleFragment(strFragmentName);
		if ((tabsAdapter.bModeLargeScreen && "calendarFragment".equals(strFragmentName)) || -1 != indexFragment){
			if ("lifeDiagramFragment".equals(strFragmentName) && lifeTab != null){
				if (ConceptioDeMente.iMode_Weight == ConceptioDeMente.modeGraphics){
					lifeTab.setText(R.string.weight);
					lifeTab.setIcon(context.getResources().getDrawable(R.drawable.ic_weights));
				}
				else{
					lifeTab.setText(R.string.temperature);
					lifeTab.setIcon(context.getResources().getDrawable(R.drawable.ic_temperature));
				}
			}
			return true;
		}
		actionBar.removeAllTabs();
		setAdapter(context);
		setAllTabs(context);
		return false;
	}

	public static void setAdapter(Context context){
		// A new adapter is made on each call. The large-screen flag is true when the activity
		// layout contains fragment_permanent_container. The context must unwrap to a
		// FragmentActivity, and tabsViewPager must already be assigned.
		FragmentActivity act = (FragmentActivity) dialogs.unwrap(context);
		mTabsAdapter = new tabsAdapter(context, act.getSupportFragmentManager(), 
				act.findViewById(R.id.fragment_permanent_container) != null);
		tabsViewPager.setAdapter(mTabsAdapter);
		tabsViewPager.setPageTransformer(false, new curlPageTransformer());
		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// currentFragment must be non-null here. After the tab is selected, the pager page is set
		// 100 ms later, using indexFragment as it stands when the Runnable runs.
		indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.getClass().getSimpleName());
		mTabsAdapter.notifyDataSetChanged();
		if (indexFragment >= 0 && mTabsAdapter.getCount() > indexFragment)
			actionBar.getTabAt(indexFragment).select();
		if (indexFragment >= 0 && mTabsAdapter.getCount() > indexFragment){
			tabsViewPager.postDelayed(new Runnable() {
				@Override
				public void run() {
					tabsViewPager.setCurrentItem(indexFragment);
				}
			}, 100);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra goes into the Bundle. Shared state survives recreation only through the
		// static fields.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the keyboard popup, then a visible keyboard, then steps back one page.
		// Only on page 0 does it move on to exiting.
		if (keyboardAlert != null && keyboardAlert.popup != null)
			keyboardAlert.popup.dismiss();
		if (keyboardAlert != null && keyboardAlert.isKeyboardVisible()){
			keyboardAlert.hideKeyboard();
			return;
		}
		int currentItem = tabsViewPager.getCurrentItem();
		if (currentItem > 0){
			tabsViewPager.setCurrentItem(currentItem - 1);
			return;
		}
		if (!dialogs.isNetworkConnectionEnabled(this)){
			finish();
			return;
		}
		// the stored exit counter decides when the rating proposal is shown
		byte byteCheck = getSetNumber(null);
		// getSetNumber(null) has already stored the next count. A result of -1 means "never again"
		// or an error, and 1 or less is an early launch; both just exit.
		if (-1 == byteCheck || 1 >= byteCheck){
			finish();
			return;
		}
		// The count fits in a byte. When 127 is read, "128" has just been written and could not be
		// parsed later, so it is reset to "1".
		if (127 <= byteCheck){
			getSetNumber("1");
			finish();
			return;
		}
		byte byteDouble = -1;
		boolean rewrite = true;
		// The dialog only appears when the count equals one of SALT's bytes. With no match, the
		// count is reset to "0" only if no SALT byte is larger than the count; otherwise it keeps
		// counting.
		for (byte b : SALT){
			if (byteCheck == b){
				byteDouble = b;
				break;
			}
			if (byteCheck < b)
				rewrite = false;
		}
		if (byteDouble != byteCheck){
			if (rewrite)
				getSetNumber("0");
			finish();
			return;
		}
		// The four rows are indices 0 to 3 for exitChoice. The two empty rows carry the like and
		// unlike images.
		ArrayList<String> items = new ArrayList<>();
		items.add("");
		items.add("");
		items.add(getString(R.string.neverAgain));
		items.add(getString(R.string.exit));
		Drawable[] images = {getResources().getDrawable(R.drawable.like), getResources().getDrawable(R.drawable.unlike)};
		AlertDialog.Builder builder = dialogs.singleChoice(this, alertKeyboard.cases(items), images, 
				"\n" + getString(R.string.proposition), null);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 opens the store page and then falls through to 2, which stores "-1" so
				// later exits skip the dialog, and then to default, which closes and exits. Choice
				// 3 just exits. Choice 1 opens an email draft and keeps the activity open.
				switch (exitChoice){
				case 0:
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://market.android.com/details?id=" + getPackageName()));
					startActivity(marketIntent);
					// falls through
				case 2:
					getSetNumber("-1");
					// falls through
				default:
					dialog.cancel();
					finish();
					break;
				case 1:
					dialog.cancel();
					Intent intentSend = new Intent(Intent.ACTION_SENDTO);
					intentSend.setData(Uri.parse("mailto:" + getString(R.string.companyMail)));
					intentSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
					intentSend.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.companyMail)});
					intentSend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If the direct send fails, a chooser is offered instead.
					try {
						startActivity(intentSend);
					} catch (Exception e) {
						startActivity(Intent.createChooser(intentSend, getString(R.string.send) + ":"));
					}
					break;
				}
			}
		});
		AlertDialog alDialog = builder.create();
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		alDialog.show();
		// Buttons exist only once the dialog is shown, so they are styled after show().
		Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (buttonPositive != null){
			buttonPositive.setBackgroundResource(R.drawable.action_button_oval);
			buttonPositive.setTextColor(getResources().getColor(R.color.myColorBlack));
			if (dialogs.isTablet(this))
				buttonPositive.setTextSize(35);
			buttonPositive.requestFocus();
		}
		ListView list = alDialog.getListView();
		if (list != null){
			list.setItemsCanFocus(false);
			list.setBackgroundResource(R.drawable.radiobutton_design);
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The last choice is pre-checked, or item 3 on the first dialog.
			list.setItemChecked(exitChoice, true);
			list.requestFocus();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					exitChoice = position;
				}
			});
		}
	}

	// reads and increments the stored counter, or writes strWrite when it is given
	private byte getSetNumber(String strWrite){
		// Returns the value read before incrementing and writes back one more. Example: a file
		// holding "5" is rewritten as "6" and 5 is returned. A missing file is created with "1"
		// and 1 is returned. An empty file is rewritten as "1" and an unparsable one as "0", and
		// both return -1. When strWrite is given, that text is stored and its parsed value is
		// returned, so "-1" yields -1; a stored "-1" (never again) is kept. A failed write also
		// returns -1.
		String strFile = "";
		byte number = -1;
		File file = getFileStreamPath(ConceptioDeMente.FILENAME);
		if (file.exists()){
			if (strWrite == null){
				try {
					InputStream inputstream = openFileInput(ConceptioDeMente.FILENAME);
					if (inputstream != null){
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
						StringBuffer buffer = new StringBuffer();
						String strLine;
						while ((strLine = reader.readLine()) != null)
							buffer.append(strLine + "\n");
						inputstream.close();
						strFile = buffer.toString();
						while ('\n' == strFile.charAt(strFile.length() - 1))
							strFile = strFile.substring(0, strFile.length() - 1);
					}
				} catch (Throwable e) {
				}
			}
			else strFile = null;
			if (strFile != null && strFile.length() > 0){
				try {
					number = Byte.parseByte(strFile);
				} catch (Exception e) {
				}
				strFile = "-1".equals(strFile) ? strFile : "" + (number + 1);
			}
			else strFile = "1";
		}
		else if (strWrite == null){
			strFile = "1";
			number = 1;
		}
		if (strWrite != null){
			strFile = strWrite;
			number = -1;
			try {
				number = Byte.parseByte(strFile);
			} catch (Exception e) {
			}
		}
		try {
			FileOutputStream fos = openFileOutput(ConceptioDeMente.FILENAME, Context.MODE_PRIVATE);
			fos.write(strFile.getBytes());
			fos.close();
		} catch (IOException e) {
			number = -1;
		}
		return number;
	}

	/**
	 * Shows a non-cancelable message with one OK button. The button is styled after show() because
	 * it does not exist before.
	 */
	public static void messageAbout(Context context, String strTitle, String strMessage){
		AlertDialog.Builder builder = dialogs.dialogGrypto(context, strTitle, strMessage);
		builder.setCancelable(false).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alDialog = builder.create();
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		alDialog.show();
		Button button = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setBackgroundResource(R.drawable.action_button_oval);
		button.setTextColor(context.getResources().getColor(R.color.myColorBlack));
		if (dialogs.isTablet(context))
			button.setTextSize(35);
	}

	private void putBanner(){
		// In paid mode the banner is only hidden. In free mode it is placed right-aligned on large
		// screens and centred otherwise. On the statistics fragment it goes to the top and is
		// shown. On other fragments it goes to the bottom and is hidden on the calendar, settings
		// and info fragments. A new ad is loaded on every call, and currentFragment must be set.
		if (paidMode > free){
			if (mAdView != null && mAdView.getVisibility() == View.VISIBLE)
				mAdView.setVisibility(View.GONE);
		}
		else if (mAdView != null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (tabsAdapter.bModeLargeScreen)
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			else params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			String strFragmentName = currentFragment.getClass().getSimpleName();
			if ("statisticsFragment".equals(strFragmentName)){
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if (mAdView.getVisibility() != View.VISIBLE)
					mAdView.setVisibility(View.VISIBLE);
			}
			else{
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (!"calendarFragment".equals(strFragmentName) && !"settingsFragment".equals(strFragmentName) 
						&& !"infoFragment".equals(strFragmentName)){
					if (mAdView.getVisibility() != View.VISIBLE)
						mAdView.setVisibility(View.VISIBLE);
				}
				else if (mAdView.getVisibility() == View.VISIBLE)
					mAdView.setVisibility(View.GONE);
			}
			mAdView.setLayoutParams(params);
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Checks a paid mode against an accepted sum. Forecast is valid for 1 or 3 and archiving for 2
	 * or 3. Example: paidArchiving with summModes 1 returns false. Any other mode, free included,
	 * returns true.
	 */
	public static boolean isPaidModeValid(int mode_paid, int summModes){
		if (paidForecast == mode_paid)
			return 3 == summModes || 1 == summModes;
		if (paidArchiving == mode_paid)
			return 3 == summModes || 2 == summModes;
		return true;
	}

	public static void checkPaidMode(Context context){
		// The banner is destroyed and the reference set to null only when it is visible. A hidden
		// banner is kept, and later putBanner calls skip a null banner.
		if (paidMode > free && mAdView != null && mAdView.getVisibility() == View.VISIBLE){
			mAdView.setVisibility(View.GONE);
			mAdView.destroy();
			mAdView = null;
		}
	}

	public void addFragment(Fragment fragment){
		// On large screens the calendar goes into the permanent container. Every other fragment is
		// added to the pager's container.
		if (tabsAdapter.bModeLargeScreen && "calendarFragment".equals(fragment.getClass().getSimpleName()))
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_permanent_container, fragment).commit();
		else getSupportFragmentManager().beginTransaction().add(R.id.immoPager, fragment).commit();
	}

	public static void addTab(Context context, String strFragmentName){
		// The context must be this activity, since it is cast to the tab listener. The new tab is
		// stored in its static field and appended at the end of the bar. Unknown names add
		// nothing.
		if (strFragmentName.equals("calendarFragment")){
			calendarTab = actionBar.newTab().setText(R.string.Calendar).setTabListener((ActionBar.TabListener)context);
			calendarTab.setIcon(context.getResources().getDrawable(R.drawable.ic_calendar));
			actionBar.addTab(calendarTab);
		}
		else if (strFragmentName.equals("feelingFragment")){
			feelingTab = actionBar.newTab().setText(R.string.feeling).setTabListener((ActionBar.TabListener)context);  
			feelingTab.setIcon(context.getResources().getDrawable(R.drawable.ic_feeling));
			actionBar.addTab(feelingTab);
		}
		else if (strFragmentName.equals("healthFragment")){
			healthTab = actionBar.newTab().setText(R.string.symptoms).setTabListener((ActionBar.TabListener)context);		   
			healthTab.setIcon(context.getResources().getDrawable(R.drawable.symptoms));
			actionBar.addTab(healthTab);
		}
		else if (strFragmentName.equals("editFragment")){
			editTab = actionBar.newTab().setText(R.string.action_edit).setTabListener((ActionBar.TabListener)context);
			editTab.setIcon(context.getResources().getDrawable(R.drawable.ic_editor));
			actionBar.addTab(editTab);
		}
		else if (strFragmentName.equals("chartFragment")){
			chartTab = actionBar.newTab().setText(R.string.graphics).setTabListener((ActionBar.TabListener)context);		   
			chartTab.setIcon(context.getResources().getDrawable(R.drawable.ic_diagram));
			actionBar.addTab(chartTab);
		}
		else if (strFragmentName.equals("lifeDiagramFragment")){
			if (ConceptioDeMente.iMode_Weight == ConceptioDeMente.modeGraphics){
				lifeTab = actionBar.newTab().setText(R.string.weight).setTabListener((ActionBar.TabListener)context);
				lifeTab.setIcon(context.getResources().getDrawable(R.drawable.ic_weights));
			}
			else{
				lifeTab = actionBar.newTab().setText(R.string.temperature).setTabListener((ActionBar.TabListener)context);
				lifeTab.setIcon(context.getResources().getDrawable(R.drawable.ic_temperature));
			}
			actionBar.addTab(lifeTab);
		}
		else if (strFragmentName.equals("settingsFragment")){
			settingsTab = actionBar.newTab().setText(R.string.action_settings).setTabListener((ActionBar.TabListener)context);
			settingsTab.setIcon(context.getResources().getDrawable(R.drawable.ic_settings));
			actionBar.addTab(settingsTab);
		}
		else if (strFragmentName.equals("infoFragment")){
			infoTab = actionBar.newTab().setText(R.string.info).setTabListener((ActionBar.TabListener)context);	
			infoTab.setIcon(context.getResources().getDrawable(R.drawable.ic_info));
			actionBar.addTab(infoTab);
		}	
	}

	public static void setAllTabs(Context context){
		// The tabs are rebuilt in this fixed order, skipping pages the adapter disables.
		// onTabSelected passes the tab position to getVisibleItem and setCurrentItem, so this
		// order has to match the adapter's visible pages.
		actionBar.removeAllTabs();
		String[] strTabs = new String[] {"settingsFragment", "calendarFragment", "feelingFragment", "healthFragment", 
				   "editFragment", "chartFragment", "lifeDiagramFragment", "infoFragment"};
		for (String strFragmentName : strTabs)
			if (mTabsAdapter.isEnabled(mTabsAdapter.indexForFragment(strFragmentName))) addTab(context, strFragmentName);
	}
}
