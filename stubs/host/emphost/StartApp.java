// The start command's entry (not part of the app): the EKP stand-in, then Selnotix EMP in its host, signed in as the user named.
package emphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** mvn test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false -Demp.user=alice -Demp.password=alice123 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.out = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		Host.boot();
		Host.out.println("EKP stand-in at " + Host.server.baseUrl());
		Host.signIn(System.getProperty("emp.user", "alice"), System.getProperty("emp.password", "alice123"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			Host.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		Host.out.println("now: " + Host.describe(Host.top()));
		Host.server.stop();
	}
}
