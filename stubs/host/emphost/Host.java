// Stand-in for the Android device here: runs Selnotix EMP under Robolectric as Android would (not part of the app).
package emphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.ui.FilterActivity;
import com.selnotix.emp.android.ui.LoginActivity;
import com.selnotix.emp.android.ui.MainActivity;
import com.selnotix.emp.android.ui.R;

import ekpstub.EkpServer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.androidpn.client.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Starts the services and activities that the app asks for, delivers activity results and runs the main looper. */
public final class Host {

	/**
	 * Drives the app's activities and its MainService under Robolectric the way a device would.
	 * The launch method keeps screens in four lists that share one index: the activity, its
	 * controller, its caller and its intent. The step method drains the services and activities
	 * the app started or stopped, passes results back from finishing screens, destroys those
	 * screens and resumes the new top. The boot method clears the app's static state and these
	 * lists between runs.
	 */
	public static EkpServer server;
	/** Where each screen reached is printed; null prints nothing. */
	public static PrintStream out;
	/** Intents that no activity of the app answers (other apps, viewers, installers). */
	public static final List<Intent> outside = new ArrayList<>();

	private static final List<Activity> sScreens = new ArrayList<>();
	private static final List<ActivityController<?>> sControllers = new ArrayList<>();
	private static final List<Activity> sStopped = new ArrayList<>();
	private static ServiceController<MainService> sMainService;
	private static final List<Activity> sCallers = new ArrayList<>();
	private static final List<Intent> sIntents = new ArrayList<>();

	private Host() {
	}

	/** A fresh device: the app's state of an earlier run cleared, the EKP stand-in running and set as ekp_url, its current version as the update. */
	public static void boot() {
		MainService.sIsrun = false;
		((List<?>) ReflectionHelpers.getStaticField(MainService.class, "sAllTask")).clear();
		ReflectionHelpers.setStaticField(MainService.class, "sAllActivity", new ArrayList<>());
		ReflectionHelpers.setStaticField(EmpApi.class, "sUser", null);
		MainService.sRecentTask = null;
		MainService.sMenuVersion = null;
		MainService.sIconVersion = null;
		MainService.sDesignInfo = null;
		MainService.sLocalDesignVersion = "";
		HttpClient.getCookieStore().clear();
		EmpApplication.sMyself = null;
		EmpApplication.sMenuInfo = null;
		EmpApplication.info = null;
		EmpApplication.sAllIconsUrl.clear();
		EmpApplication.flagUrl.clear();
		EmpApplication.sCruuentOptions = new ArrayList<>();
		EmpApplication.sCruuentSubMenus = null;
		EmpApplication.mainreflesh = null;
		EmpApplication.relogin = null;
		FilterActivity.chosenOptions = new ArrayList<>();
		Constants.xmppManager = null;
		sScreens.clear();
		sControllers.clear();
		sStopped.clear();
		sMainService = null;
		sCallers.clear();
		sIntents.clear();
		outside.clear();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		if (server == null) {
			server = EkpServer.start(0);
		}
		EmpApplication.sPref.edit().putString("ekp_url", server.baseUrl())
				.putString("update_url", "http://127.0.0.1:" + server.port() + "/Solution/Mobile/download/emp_ver_current.xml")
				.commit();
		EmpApplication.RefreshPreference();
	}

	/** Installs another app on the device that views files of that type. */
	public static void installViewer(String packageName, String mimeType) {
		ComponentName viewer = new ComponentName(packageName, packageName + ".View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType(mimeType);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		pm.addIntentFilterForActivity(viewer, filter);
	}

	/** Opens an activity as the launcher or another app would; the one below is paused and stopped. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		Activity below = top();
		if (below != null && !sStopped.contains(below)) {
			sControllers.get(sScreens.indexOf(below)).pause().stop();
			sStopped.add(below);
		}
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// Every launch builds a new instance and ignores launch modes and intent flags such as
		// FLAG_ACTIVITY_CLEAR_TOP, which Android honours by reusing or clearing activities.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		T activity = controller.get();
		sScreens.add(activity);
		sControllers.add(controller);
		sCallers.add(null);
		sIntents.add(intent);
		print(activity);
		if (activity instanceof TabActivity && ((TabActivity) activity).getTabHost().getCurrentTabTag() != null) {
			openTab((TabActivity) activity, ((TabActivity) activity).getTabHost().getCurrentTabTag());
		}
		return activity;
	}

	/** Types the name and password into the launcher's sign-in form and taps sign in; runs until the workspace or a dialog. */
	public static LoginActivity signIn(String user, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) login.findViewById(R.id.loginUserNameEdit)).setText(user);
		((EditText) login.findViewById(R.id.loginPasswordEdit)).setText(password);
		login.findViewById(R.id.loginSubmit).performClick();
		runUntil(() -> find(MainActivity.class) != null || ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
		return login;
	}

	/** Opens a tab's content, which the host's TabHost doesn't start by itself. */
	public static Activity openTab(TabActivity tabs, String tag) {
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		Intent content = shadowOf(spec).getContentAsIntent();
		return launch(classOf(content), content);
	}

	/** Runs the device until the condition holds. */
	public static void runUntil(BooleanSupplier done, long timeoutMillis) {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the app did not get there in " + timeoutMillis + " ms; top: " + describe(top()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the device until an activity of that class is on top. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T runUntilTop(Class<T> cls, long timeoutMillis) {
		runUntil(() -> cls.isInstance(top()), timeoutMillis);
		return (T) top();
	}

	/** The newest activity of that class that the host opened, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T find(Class<T> cls) {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			if (cls.isInstance(sScreens.get(i))) {
				return (T) sScreens.get(i);
			}
		}
		return null;
	}

	/** The newest activity that is not finishing. */
	public static Activity top() {
		for (int i = sScreens.size() - 1; i >= 0; i--) {
			if (!sScreens.get(i).isFinishing()) {
				return sScreens.get(i);
			}
		}
		return null;
	}

	public static void step() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent service; (service = app.getNextStartedService()) != null;) {
			// Only MainService is run here, and only while sIsrun is unset; Android would also
			// start any other service of the app and call onStartCommand on each repeated start.
			if (MainService.class.getName().equals(service.getComponent().getClassName()) && !MainService.sIsrun) {
				sMainService = Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
			}
		}
		for (Intent service; (service = app.getNextStoppedService()) != null;) {
			if (MainService.class.getName().equals(service.getComponent().getClassName()) && sMainService != null) {
				sMainService.destroy();
				sMainService = null;
			}
		}
		for (Intent intent; (intent = app.getNextStartedActivity()) != null;) {
			Class<? extends Activity> cls = classOf(intent);
			if (cls == null) {
				outside.add(intent);
				continue;
			}
			Activity caller = top();
			launch(cls, intent);
			sCallers.set(sCallers.size() - 1, caller);
		}
		for (int i = 0; i < sScreens.size(); i++) {
			Activity done = sScreens.get(i);
			if (!done.isFinishing() || done.isDestroyed()) {
				continue;
			}
			Activity caller = sCallers.get(i);
			// A finishing screen that set no result intent gives its caller nothing here, whereas
			// Android still calls onActivityResult, with null data, on an activity that started it
			// for a result.
			if (caller != null && shadowOf(done).getResultIntent() != null) {
				shadowOf(caller).receiveResult(sIntents.get(i), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			if (!sStopped.remove(done)) {
				sControllers.get(i).pause().stop();
			}
			sControllers.get(i).destroy();
		}
		Activity top = top();
		if (top != null && sStopped.remove(top)) {
			sControllers.get(sScreens.indexOf(top)).restart().start().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		// An implicit intent goes to outside even if an activity of the app declares a matching
		// filter, which Android would resolve to that activity.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** An activity and the texts that it shows. */
	public static String describe(Activity activity) {
		if (activity == null) {
			return "(no screen)";
		}
		StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()).append(':');
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static void print(Activity activity) {
		if (out != null) {
			out.println(describe(activity));
		}
	}
}
