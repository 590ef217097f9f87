package com.selnotix.emp.android.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmpApplicationTest {

	/**
	 * Commits the address, then has RefreshPreference rederive the static URLs from it.
	 */
	private static String baseFor(String ekpUrl) {
		EmpApplication.sPref.edit().putString("ekp_url", ekpUrl).commit();
		EmpApplication.RefreshPreference();
		return EmpApplication.sBaseURL;
	}

	@Test
	public void serverAddressGetsHttpWhereItHasNoScheme() {
		assertEquals("http://portal.example/ekp", baseFor("portal.example/ekp"));
		assertEquals("http://portal.example/ekp/third/pda/resource/html/pdacfg.html", EmpApplication.sPdacfgUrl);
		assertEquals("https://portal.example/ekp", baseFor("https://portal.example/ekp"));
		assertEquals("http://a.b", baseFor("a.b"));
	}
}
