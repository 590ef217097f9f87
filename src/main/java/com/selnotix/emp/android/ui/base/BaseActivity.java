/*
 * Base for the app's screens: each instance registers with MainService on creation, runs the
 * subclass init() on every start, supplies a shared options menu, and enforces a session timeout.
 * The timeout works as a chain: _startExpriesCheck schedules a TimerTask on a daemon Timer, the
 * task posts message 1 to the UI-thread handler, and the handler either logs in again in the
 * background with stored credentials and arms a new check, or tears everything down through
 * _logout. Logout and exit both close every registered activity and stop MainService before moving
 * to the login screen or the home screen.
 */
package com.selnotix.emp.android.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.selnotix.emp.android.api.EmpApi;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.ui.AboutActivity;
import com.selnotix.emp.android.ui.ExitActivity;
import com.selnotix.emp.android.ui.LogOutActivity;
import com.selnotix.emp.android.ui.LoginActivity;
import com.selnotix.emp.android.ui.R;
import com.selnotix.emp.android.ui.SettingActivity;
import com.selnotix.emp.android.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends Activity implements IRefreshable
{
  private static final String TAG = "BaseActivity";
  protected SharedPreferences mPreferences;
  /**
   * Custom result code a child activity returns to ask for logout, matched in onActivityResult;
   * the value 2 keeps it apart from RESULT_OK (-1) and RESULT_CANCELED (0).
   */
  private static final int RESULT_LOGOUT = 2;
  
  private String checklogin;
  /**
   * Daemon timer, so its thread does not keep the process alive; it runs the session expiry tasks.
   */
  private Timer timer = new Timer(true);
  private int timeout_next;
  /**
   * Request codes matched in onActivityResult.
   */
  protected static final int REQUEST_CODE_LAUNCH_ACTIVITY = 0;
  protected static final int REQUEST_CODE_PREFERENCES     = 1;

  /**
   * Item ids for the shared options menu, dispatched in onOptionsItemSelected.
   */
  protected static final int OPTIONS_MENU_ID_LOGOUT = 1;
  protected static final int OPTIONS_MENU_ID_PREFERENCES = 2;
  protected static final int OPTIONS_MENU_ID_ABOUT = 3;
  protected static final int OPTIONS_MENU_ID_EXIT = 4;
  
  /**
   * Created while the activity is constructed on the main thread, so handleMessage runs there;
   * timer tasks and the login thread post to it instead of touching the UI from their own threads.
   * Message 1 means the session timeout elapsed, message 2 means re-login failed.
   */
  final Handler handler = new Handler()
   {



      @Override
      public void handleMessage(Message msg)
      {
          switch (msg.what)
          {
              case 1:
                  
                  // Silent re-login happens only when "rememberme" is the string "true" and
                  // "use_autologin" is set; any other combination logs out.
                  if ("true".equals(EmpApplication.sPref.getString("rememberme", "")))
                  {
                      if (EmpApplication.sPref.getBoolean("use_autologin", false)) {
                        // The login is a network call, so it runs on a new thread and reports back
                        // to the handler through messages.
                        new Thread()
                        {
                        @Override
                        public void run()
                        {
                        try
                        {
                            String username = EmpApplication.sPref.getString("username", "");
                            String password = EmpApplication.sPref.getString("password", "");
                            
                            
                                EmpApplication.sMyself = EmpApplication.sApi.login(username, password);
                                System.out.println("//////////////" + username + "login");
                                // If login returns null, neither a logout nor a new expiry check
                                // follows.
                                if (EmpApplication.sMyself != null)
                                {
                                    // A user with an empty username counts as a failed login and
                                    // is routed to message 2.
                                    if (TextUtils.isEmpty(EmpApplication.sMyself.getUsername()))
                                    {
                                        handler.sendEmptyMessage(2);
                                        System.out.println("a");
                                        return;
                                    }
                                    Editor prefEdit = EmpApplication.sPref.edit();
                                    prefEdit.putString("current_user_screenname", EmpApplication.sMyself.getUsername());
                                    prefEdit.putString("username", username);
                                    prefEdit.putString("password", password);
                                    prefEdit.commit();
                                    prefEdit.putString("rememberme", "true").commit();
                                    System.out.println("\u767b\u5f55\u6210\u529f\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
                                  
                                    


                                    // A fresh TimerTask is needed because java.util.Timer rejects
                                    // a task that has already been scheduled; the new one replaces
                                    // the field that _startExpriesCheck schedules.
                                    task = new TimerTask()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            Message message = new Message();
                                            message.what = 1;
                                            handler.sendMessage(message);
                                        }
                                    };

                                    try
                                    {
                                        // The server timeout is in seconds; if reading it throws,
                                        // 30 * 60 = 1800 seconds is used, which _startExpriesCheck
                                        // turns into a 1,800,000 ms delay.
                                        int nTimerout = EmpApplication.sMyself.getTimerout();
                                        _startExpriesCheck(nTimerout);
                                    }
                                    catch (Exception e)
                                    {
                                        _startExpriesCheck(30 * 60);
                                    }


                                }
                                
                           
                        }
                        catch (Exception e)
                        {
                            // Any exception from the login or the preference writes ends in
                            // logout, carried out on the UI thread.
                            handler.sendEmptyMessage(2);
                            System.out.println("c3");
                            e.printStackTrace();
                        }
                        }
                        }.start();
                      }
                      else{
                      _logout();
                      System.out.println("c");
                      }
                  }
                  else
                  {
                      _logout();
                      System.out.println("c");
                  }
                  break;
              case 2:
                  _logout();
                  break;
          }


          super.handleMessage(msg);
      }
  };
  
  /**
   * Expiry task for the first _startExpriesCheck call; the re-login path swaps in a new task
   * before arming the next check.
   */
  TimerTask task=new TimerTask(){

      @Override
      public void run()
      {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
          
      }
      
  };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Hook that runs before the network check; overrides can extend the orientation and preference
    // setup.
    _onCreate(savedInstanceState);
    
    // Without network only an alert is shown; the service is started only when not already
    // running, and the registration below happens in every case.
    if (!NetUtil.checkNet(this))
    {

      MainService.alertNetError(this);
    }
    else if (!MainService.sIsrun)
    {
      Intent it = new Intent(this, MainService.class);
      startService(it);
    }
    
   
    
    // Registering lets MainService.killallActivity close this screen on logout or exit; onDestroy
    // removes it again.
    MainService.addActivity(this);
    
    System.out.println("CheckActivity------->BaseActivity Created ");
  }
  
  protected boolean _onCreate(Bundle savedInstanceState)
  {
    if(EmpApplication.sPref.getBoolean("force_screen_orientation_portrait", false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // With readAgain false the XML defaults are applied only once, so values the user already
    // changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    
    
    // Same shared instance as EmpApplication.sPref, so getPreferences and the handler read the
    // same values.
    mPreferences = EmpApplication.sPref;
    return true;
  }
  
  
  
  
  /**
   * Opens LoginActivity and then finishes this activity, so back does not return here.
   */
  protected void handleLoggedOut()
  {
    showLogin();
    finish();
  }
  
  public EmpApi getApi()
  {
    return EmpApplication.sApi;
  }
  
  public SharedPreferences getPreferences()
  {
    return mPreferences;
  }
  
  /**
   * refresh and init come from IRefreshable and stay abstract, so every concrete screen supplies
   * them.
   */
  @Override
  public abstract void refresh(Object... param);
  
  @Override
  protected void onStart()
  {
    super.onStart();
    try
    {
      // init runs on every start, not only at creation, so coming back to the screen reloads it;
      // an HttpException is only logged and the activity stays open.
      init();
    }
    catch (HttpException e)
    {
      Log.e(TAG, e.getMessage());
    }
  }
  
  

  @Override
  public abstract void init() throws HttpException;

  
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    MainService.removeActivity(this);
    System.out.println("CheckActivity------->BaseActivity Destroied ");
  }

  /**
   * nTimerout is in seconds and 0 disables the check; for example, 1800 schedules the task
   * 1,800,000 ms later. The int product overflows above 2,147,483 seconds, and Timer.schedule
   * throws IllegalArgumentException for a negative delay.
   */
  protected void _startExpriesCheck(int nTimerout)
  {

    if (nTimerout!=0)
    {

      timer.schedule(task, nTimerout*1000);
      

    }

  }
  
  
  protected boolean isLoggedIn(){
    return getApi().isLoggedIn();
  }
  

  /**
   * Immediate logout with no prompt: close every registered activity, stop the background service,
   * then open the login screen and finish this one. Both the timeout handler and the confirmation
   * dialog call it.
   */
  public void _logout()
  {
    Intent it = new Intent(this, MainService.class);
    MainService.killallActivity();

    stopService(it);
    handleLoggedOut();
  
  }
  
  

  public void logout()
  {
    // When this activity is embedded in a parent, the dialog is built on the parent's context;
    // otherwise on this one.
    Dialog dialog = new AlertDialog.Builder(getParent() == null ? BaseActivity.this : getParent())
        .setTitle("\u63d0\u793a")
        .setMessage("\u786e\u5b9e\u8981\u6ce8\u9500\u5417?")
        .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            // Confirming runs the same teardown as the timeout path.
            _logout();

          }
        })
        .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            dialog.dismiss();
          }
        })
        .create();

    dialog.show();
  }
  

  

  protected void showLogin()
  {
    Intent intent = new Intent(this, LoginActivity.class);
    intent.putExtra("reload","yes" );
    startActivity(intent);
  }

  /**
   * Reapplies the orientation preference after settings return; unlike _onCreate, it also sets the
   * orientation back to unspecified when the option is off.
   */
  protected void manageUpdateChecks()
  {
    boolean updateChecks = mPreferences.getBoolean("check_updates", false);
    
    boolean isOrientationPortrait = mPreferences.getBoolean("force_screen_orientation_portrait", false);
    if (isOrientationPortrait) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
  }
  
  /**
   * Returns the highest id the shared menu uses (4), so subclasses can number their own items
   * above it.
   */
  protected int getLastOptionMenuId()
  {
    return OPTIONS_MENU_ID_EXIT;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    // Every item has order 0, so they appear in the order added: settings, sign out, about, exit.
    menu.add(0, OPTIONS_MENU_ID_PREFERENCES, 0, R.string.omenu_settings)
        .setIcon(android.R.drawable.ic_menu_preferences);
    menu.add(0, OPTIONS_MENU_ID_LOGOUT, 0, R.string.omenu_signout)
        .setIcon(android.R.drawable.ic_menu_revert);

    menu.add(0, OPTIONS_MENU_ID_ABOUT, 0, R.string.omenu_about)
        .setIcon(android.R.drawable.ic_menu_info_details);
    menu.add(0, OPTIONS_MENU_ID_EXIT, 0, R.string.omenu_exit)
        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {

      case OPTIONS_MENU_ID_LOGOUT:
      {
        // Sign out from the menu clears LoginActivity.flagtologin and hands off to LogOutActivity
        // instead of calling _logout directly.
        LoginActivity.flagtologin = null;
        Intent logoutintent = new Intent().setClass(this, LogOutActivity.class);

        startActivity(logoutintent);
        break;
      }

      case OPTIONS_MENU_ID_PREFERENCES:
      {
        Intent launchPreferencesIntent = new Intent().setClass(this, SettingActivity.class);
        launchPreferencesIntent.putExtra("check", "other");
        launchPreferencesIntent.putExtra("logined", true);

        startActivity(launchPreferencesIntent);
        
        break;
      }

      case OPTIONS_MENU_ID_ABOUT:
      {
        Intent intent = new Intent().setClass(this, AboutActivity.class);
        startActivity(intent);
        break;
      }
      case OPTIONS_MENU_ID_EXIT:
      {
        // Exit goes through ExitActivity rather than calling exit() here.
        ConfirmExit();
        break;
      }

      default:
      {
        result = super.onOptionsItemSelected(item);
      }
    }
    return result;
  }
  
  public void ConfirmExit() {
    Intent intent=new Intent(this,ExitActivity.class);
    startActivity(intent);
  }
  
  /**
   * Full shutdown in this order: close registered activities, clear the cached menu and icon
   * versions, stop the service, empty the icon URL map, bring up the home screen, then end the
   * process.
   */
  protected void exit()
  {

    MainService.killallActivity();

    MainService.sMenuVersion = null;
    MainService.sIconVersion = null;

    Intent it = new Intent(this, MainService.class);

    stopService(it);

    EmpApplication.sAllIconsUrl.clear();

    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(startMain);

    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

    am.restartPackage(getPackageName());

    // System.exit ends the process, so pending timer tasks never run after this.
    System.exit(0);

  }
  

 
 
  
  
  
  

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Settings returning RESULT_OK reapplies the orientation; a child launched with request code 0
    // that returns 2 (RESULT_LOGOUT) sends this screen to login. Other combinations are ignored
    // here.
    if (requestCode == REQUEST_CODE_PREFERENCES && resultCode == Activity.RESULT_OK)
    {
      manageUpdateChecks();
    }
    else if (requestCode == REQUEST_CODE_LAUNCH_ACTIVITY && resultCode == RESULT_LOGOUT)
    {
      Log.d(TAG, "Result logout."); 
      handleLoggedOut();
    }

  }

  
  
  
  
  
}
