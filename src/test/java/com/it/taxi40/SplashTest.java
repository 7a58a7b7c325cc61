/*
 * Each test signs a user in through the AppTest helpers, then builds a fresh Splash, which must
 * hand over to that user's home screen, as next checks.
 */
package com.it.taxi40;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Splash routes whoever is stored in the session. */
public class SplashTest extends AppTest {
	@Test
	public void storedPassengerGoesToPassengerHome() {
		signUp("2", "pia@example.com");
		login("pia@example.com", "secret1", PassengerHome.class);
		Robolectric.buildActivity(Splash.class).setup();
		next(PassengerHome.class);
	}

	@Test
	public void storedApprovedDriverGoesToDriverHome() {
		approvedDriver("dan@example.com");
		login("dan@example.com", "secret1", DriverHome.class);
		Robolectric.buildActivity(Splash.class).setup();
		next(DriverHome.class);
	}
}
