/*
 * Launches Splash with nobody logged in, waits until an AppSession over it has its URLs, and
 * expects Login next; it prints Login's visible texts, then checks the services directory suffix,
 * non-empty getOPMarchantId and getCardAmount, and a visible login button.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.taxi40.utils.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: Splash, pointed at the backend replacement, and the screen it reaches. */
public class StartApp extends AppTest {
	@Test
	public void splashReachesLoginWhenNoOneIsLoggedIn() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AppSession session = new AppSession(splash);
		waitFor(() -> session.getUrls() != null);
		Login login = next(Login.class);
		System.out.println("Splash reached " + login.getClass().getSimpleName() + ", showing:");
		print(login.getWindow().getDecorView(), "  ");
		assertTrue(session.getUrls().getWebServicesDirectory().endsWith("/services/"));
		assertTrue(session.getOPMarchantId().length() > 0);
		assertTrue(session.getCardAmount().length() > 0);
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
	}

	/**
	 * Walks the view tree depth-first, skipping an invisible view together with its whole subtree;
	 * a TextView prints its text, or its hint when the text is empty. The indent is passed on
	 * unchanged, so the output stays flat.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence shown = ((TextView) v).length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (shown != null && shown.length() > 0)
				System.out.println(indent + v.getClass().getSimpleName() + ": " + shown);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
