/*
 * Robolectric tests that open PregPager on its Info tab and check the intents that its links and
 * buttons start. Some tests then build the postView and exView activities from those intents and
 * test their own behaviour. Before each test, openInfoTab resets the static start state, starts
 * the app and selects Info. started pops the next intent the activity launched, so calls to it
 * must follow the click order. The last test calls openInfoTab a second time to rebuild the tab
 * once the network is gone.
 */
package com.norlaza;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norlaza.Diary.idle;

/** Info tab: its links, rating, feedback and sharing, and the two viewers it starts. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
	/**
	 * Replaced on each call to openInfoTab, including the second call in the last test.
	 */
	private PregPager activity;

	@Before
	public void openInfoTab() {
		PregPager.bFirstTime = true;
		settingsFragment.pregnancy = healthFragment.nothing;
		settingsFragment.currentDate = 0;
		activity = Diary.start();
		PregPager.infoTab.select();
		idle();
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// launched intent, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void privacyLineAndCompanyLinkOpenPostViewOnTheirUrls() {
		text(R.id.tvConfidentiality).performClick();
		Intent privacy = started();
		// The privacy line opens postView and passes the page address in the "mail" extra.
		assertEquals(postView.class.getName(), privacy.getComponent().getClassName());
		assertEquals("https://example.com/privacy", privacy.getStringExtra("mail"));

		TextView about = text(R.id.info);
		assertEquals("Pregnancy diary, version 1.0\nexample.com", about.getText().toString());
		Spanned shown = (Spanned) about.getText();
		// The about text holds spans; the test reaches the link by calling onClick of its first
		// InternalURLSpan.
		shown.getSpans(0, shown.length(), dialogs.InternalURLSpan.class)[0].onClick(about);
		assertEquals("https://example.com", started().getStringExtra("mail"));
	}

	@Test
	public void likeNotLikeAndShareStartTheirIntents() {
		// button_like and button_not_like are read as static fields of infoFragment once the tab
		// is built.
		infoFragment.button_like.performClick();
		Intent like = started();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("https://market.android.com/details?id=com.norlaza", like.getDataString());

		infoFragment.button_not_like.performClick();
		Intent mail = started();
		// Not like starts a mail intent to the support address with the subject Feedback.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// with no mail app the mail goes through a chooser
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "Chooser";
		// A chooser is registered as resolvable, and checkActivities makes starting an unresolved
		// intent fail. The mail intent then has no handler, so the app is expected to wrap it in a
		// chooser.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
		shadowOf(app).checkActivities(true);
		infoFragment.button_not_like.performClick();
		Intent offered = started();
		assertEquals(Intent.ACTION_CHOOSER, offered.getAction());
		assertEquals("mailto:support@example.com",
				((Intent) offered.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		activity.findViewById(R.id.share).performClick();
		// Share also goes through a chooser; the text is read from the SEND intent inside it.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Try this pregnancy diary:\n\nhttps://market.android.com/details?id=com.norlaza",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void postViewShowsPageGoesBackAndClosesOnTwoBacks() {
		text(R.id.tvConfidentiality).performClick();
		// Building postView from the captured intent gives it the same extras the tab passed.
		postView view = Robolectric.buildActivity(postView.class, started()).setup().get();
		ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.WView));
		assertEquals("https://example.com/privacy", web.getLastLoadedUrl());

		// With two history entries there is a page to go back to, so the first Back calls goBack
		// and keeps the activity open.
		web.pushEntryToHistory("https://example.com/privacy");
		web.pushEntryToHistory("https://example.com/terms");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(view.isFinishing());

		// After one step back, only one entry is left, so the second Back shows a hint toast and
		// the third finishes the view.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		TextView hint = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals("Press Back again to close.", hint.getText().toString());
		assertFalse(view.isFinishing());
		view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(view.isFinishing());
	}

	@Test
	public void exViewShowsItsTextAndAnExitButtonThatClosesIt() {
		// With null as its second argument, getData is expected to start exView with a manual text
		// that begins with SETTINGS in the "text" extra.
		dialogs.getData(activity, null);
		Intent intent = started();
		exView view = Robolectric.buildActivity(exView.class, intent).setup().get();
		assertEquals(intent.getStringExtra("text"), ((TextView) view.findViewById(R.id.manual)).getText().toString());
		assertTrue(intent.getStringExtra("text").startsWith("SETTINGS\n"));
		view.findViewById(R.id.buttonExit).performClick();
		assertTrue(view.isFinishing());
	}

	@Test
	public void postViewCompletesABareNameAndTheAboutTextNeedsANetwork() {
		// A bare name without a scheme or dot is expected to be completed into a full web address
		// with a scheme, a www prefix and a .com suffix.
		postView bare = Robolectric.buildActivity(postView.class,
				new Intent(activity, postView.class).putExtra("mail", "example")).setup().get();
		assertEquals("https://www.example.com", shadowOf((WebView) bare.findViewById(R.id.WView)).getLastLoadedUrl());

		// With no active network, rebuilding the tab through openInfoTab is expected to hide the
		// about text.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openInfoTab();
		assertEquals(View.GONE, text(R.id.info).getVisibility());
	}
}
