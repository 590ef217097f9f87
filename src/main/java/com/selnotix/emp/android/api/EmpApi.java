/*
 * Wraps every server call the client makes: configuration and design metadata, login, to-do
 * counts, document lists, filtering, search, sub-menus, push-message registration and attachment
 * downloads. One shared HttpClient held in a static field serves all calls and is created when the
 * single EmpApi instance is built, so getInstance must run before any method that uses sHttp. Most
 * request paths start from the base URL in EmpApplication or from URLs in MainService.sDesignInfo,
 * so the config and design data must be loaded first for those calls to build correct URLs. Some
 * calls write results into static fields of EmpApplication or into shared preferences, where other
 * screens read them.
 */
package com.selnotix.emp.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.selnotix.emp.android.api.http.HttpAuthException;
import com.selnotix.emp.android.api.http.HttpClient;
import com.selnotix.emp.android.api.http.HttpException;
import com.selnotix.emp.android.api.http.Response;
import com.selnotix.emp.android.api.http.ResponseException;
import com.selnotix.emp.android.app.EmpApplication;
import com.selnotix.emp.android.logic.MainService;
import com.selnotix.emp.android.model.ConfigInfo;
import com.selnotix.emp.android.model.ConfigVersion;
import com.selnotix.emp.android.model.Count;
import com.selnotix.emp.android.model.DesignInfo;
import com.selnotix.emp.android.model.DesignVersion;
import com.selnotix.emp.android.model.DocInfo;
import com.selnotix.emp.android.model.FiterInfo;
import com.selnotix.emp.android.model.IconInfo;
import com.selnotix.emp.android.model.ListParam;
import com.selnotix.emp.android.model.MenuInfo;
import com.selnotix.emp.android.model.OptionsItem;
import com.selnotix.emp.android.model.SubMenuItem;
import com.selnotix.emp.android.model.User;
import com.selnotix.emp.android.ui.FilterActivity;
import com.selnotix.emp.android.util.NetUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpApi {
  
  /**
   * The single instance handed out by getInstance; it stays null until the first call.
   */
  public static EmpApi sAccessor = null;

  private static User sUser = null;

  /**
   * The one HTTP client shared by all methods here; each instance method and the static helpers
   * send requests through it.
   */
  protected static HttpClient sHttp = null;
  

  /**
   * 利用 applicationContext 初始化 Api
   */
  public static EmpApi getInstance(Context context) {
    // Lazy creation: the first call builds the instance, and every later call returns that same
    // object, whatever context is passed.
    if (sAccessor == null) {
      sAccessor = new EmpApi(context);
    }
    return sAccessor;
  }
  
  private EmpApi(Context ctx) {
      
    // Assigning here fills the static client, so static methods such as getToDoCount can use sHttp
    // only after an instance exists.
    sHttp = new HttpClient();
  }

  public static User getUser() {
    // Builds the user once from the stored "username", "password" and "current_user_screenname"
    // preferences; later calls return the cached object, so preference changes made afterwards are
    // not reflected here.
    if (null == sUser) {
      sUser = new User();
      sUser.setLoginName( EmpApplication.sPref.getString(
          "username", null));
      sUser.setPassword( EmpApplication.sPref.getString(
          "password", null));
      sUser.setUsername( EmpApplication.sPref.getString(
          "current_user_screenname", null));
    }
    return sUser;
  }

  /**
   * config
   */

  public ConfigInfo getConfigInfo(){
    // Reads configuration from the absolute EmpApplication.sPdacfgUrl rather than the base URL,
    // and any failure, HTTP or parsing, falls back to an empty ConfigInfo instead of throwing.
    try {
      JSONObject json = sHttp.get(EmpApplication.sPdacfgUrl).asJSONObject();
      return new ConfigInfo(json);
    } catch (HttpException e) {
      Log.e("EkpApi", "HttpException. getConfigInfo. " + e.getMessage());
      
    }catch(Exception ex){
      Log.e("EkpApi", "Exception. getConfigInfo. " + ex.getMessage());
    }
    return new ConfigInfo();
  } 
  

  public DesignVersion getDesignVersion(ConfigInfo cfg) {
    DesignVersion version;
    try {
      Log.v("TAG", "cfg.getVersionUrl()"+cfg.getVersionUrl());
      // The version path from the config is relative and is appended to the base URL; only
      // HttpException is caught, so other runtime errors reach the caller.
      JSONObject json = sHttp.get(getBaseURL()+cfg.getVersionUrl()).asJSONObject();
      System.out.println("JSON EKPAPI>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:"+json);
      version = new DesignVersion(json);
    } catch (HttpException e) {
      Log.e("EkpApi", "getDesignVersion. " + e.getMessage());
      version = new DesignVersion();
    }

    return version;
  }

  public DesignInfo getDesignInfo(ConfigInfo cfg){
    DesignInfo info;
    try {
      // Same pattern as getDesignVersion, using the config URL path; on an HTTP failure an empty
      // DesignInfo is returned.
      JSONObject json = sHttp.get(getBaseURL()+cfg.getCfgUrl()).asJSONObject();
      info = new DesignInfo(json);
    } catch (HttpException e) {
      Log.e("EkpApi", "getConfigVersion. " + e.getMessage());
      info = new DesignInfo();
    }
    return info;
    
  }
  
  public ConfigVersion getConfigVersion(){
    ConfigVersion cf;
    try {
     
      // Needs MainService.sDesignInfo to be loaded already, because the config-version path comes
      // from it.
      JSONObject json = sHttp.get(
          getBaseURL()+MainService.sDesignInfo.getConfigVersionUrl()).asJSONObject();
      cf = new ConfigVersion(json);
      return cf;
      
    } catch (HttpException e) {
      Log.e("EkpApi", "HttpException. getConfigVersion. " + e.getMessage());
      
    }
    catch(Exception ex){
      Log.e("EkpApi", "Exception. getConfigVersion. " + ex.getMessage());
    }
    // 请求失败时使用默认版本号
    cf = new ConfigVersion();
    // On any failure the method still returns usable data by filling in these fixed icon and menu
    // version strings.
    cf.setIconVersion("20111111195655518");
    cf.setMenuVersion("20120610094314306");
    return cf;
   
   
  }
  
  public MenuInfo getMenuInfo(){
    MenuInfo info;
    try {
      JSONObject json = sHttp.get(NetUtil.getEkpUrl(
          MainService.sDesignInfo.getMenuDetailUrl())).asJSONObject();
      info = new MenuInfo(json);
    } catch (HttpException e) {
      Log.e("EkpApi", "getMenuInfo. " + e.getMessage());
      info = new MenuInfo();
    }
    
    return info;
  }
  
  /**
   * 计算待办数量
   */
  public static String getToDoCount(String todoCountUrl){
    // Starts at "0", and that value is returned when no count can be read: an empty URL, an error
    // page or an HTTP failure.
    String todoCount = "0";
    JSONObject json = null;
    // An empty or null URL skips the request entirely, so the method returns "0" without any
    // network access.
    boolean is24version = TextUtils.isEmpty(todoCountUrl);
    
    try {
    	if (!is24version) {
    		
    		if(todoCountUrl.startsWith("http:")||todoCountUrl.startsWith("https:")){
                json = sHttp.get(todoCountUrl).asJSONObject();
	    	}else{
	    		json = sHttp.get(getBaseURL()+todoCountUrl).asJSONObject();
	    	} 
            Log.v("TAG", "getBaseURL() + todoCountUrl"+getBaseURL() + todoCountUrl);
            Log.v("TAG", "待办数量"+json);
            System.out.println(json+">>>the cout json<<<");
            // A non-null "errorPage" key means the server sent an error page instead of a count;
            // in that case the count stays "0" and only the global relogin and refresh-message
            // state is updated.
            if(!(json.isNull("errorPage"))){
                
                String strrelogin=null;
                if(!(json.isNull("relogin"))){
                	try
                	{
                	strrelogin=json.getString("relogin");
                	}catch(JSONException e)
                	{
                		e.printStackTrace();
                	}
                }
                // Only the exact string "true" sets relogin to "yes"; a missing key, a parse error
                // or any other value sets it to "no".
                if("true".equals(strrelogin)){
                  EmpApplication.relogin="yes";
                }else{
                  EmpApplication.relogin="no";
                } 
                Count ret=new Count(json);
                EmpApplication.mainreflesh=ret.getMessage();
            }else{
                Count ret=new Count(json);
                // Normal path: the count string is read from the response through Count.
                todoCount = ret.getCount();
            }
    	} 
    } catch (HttpException e) {
      Log.e("EkpApi", "getToDoCount. " + e.getMessage());
    } 
    return todoCount;
  }
  
  /**
   * 注销用户
   */
  public String getLogout(String strurl)
  {
    String strresult=null;
    try
    {
        Response res=sHttp.get(strurl);
        System.out.println(res.asString()+"res.asString()++");
    }catch (ResponseException e)
    {
           e.printStackTrace();
    } catch (HttpException e)
    {
          e.printStackTrace();
        }
        return strresult;
  }
  
  /**
   * 请求detail信息
   */
  public String getDetailUrl(String strurl){
    // Returns "success" when the response holds both "versionUrl" and "cfgUrl", "error" when
    // either is missing, and null when the request or response handling fails.
    String strresult=null;
    try{
        Response res=sHttp.get(strurl);
        JSONObject json = res.asJSONObject();
        if(!(json.isNull("versionUrl")) && !(json.isNull("cfgUrl"))){
            strresult="success";
        }else{
            strresult="error";
        }
    }catch (ResponseException e){
        e.printStackTrace();
    } catch (HttpException e){
        e.printStackTrace();
    }
     
        return strresult;
    }
  
  public String getDocDetailUrl(String strurl) throws JSONException{
      String strresult=null;
         
      try {
          Response res = sHttp.get(strurl);
          JSONObject json=res.asJSONObject();   
          Log.v("TAG", "res:"+res);
          System.out.println(json+">>>>> DETAIL json<<<<<");
          // Only a response that holds both "errorPage" and "message" is treated as needing login:
          // it sets the global doclogin flag and returns the message; every other response yields
          // null.
          if(!(json.isNull("errorPage"))&&(!(json.isNull("message")))){
              EmpApplication.doclogin="yes";
              String message = json.getString("message");
              strresult=message; 
          }else{
              strresult=null; 
        } 
    } catch (ResponseException e) {
      e.printStackTrace();
    } catch (HttpException e) {
      e.printStackTrace();
    }
    return strresult;
  }
  
   public FiterInfo getFiterInfo(String strurl)
   {
       try{
            // Any ResponseException or HttpException falls through to an empty FiterInfo, so
            // callers always get an object back.
            JSONObject json = sHttp.get(strurl).asJSONObject();
            System.out.println(json+">>the fiterinfo<<");
            return new FiterInfo(json);
        }catch(ResponseException e){
            e.printStackTrace();
        } catch(HttpException e){
            e.printStackTrace();
        } 
       return new FiterInfo();
    }
   public String getMessageDetailUrl(String deviceToken,String msgStatus) throws HttpException{
       JSONObject resultjson;
       ArrayList<BasicNameValuePair> params = null;
       String result=null;
       BasicNameValuePair pair1 = new BasicNameValuePair("deviceToken",deviceToken);
       BasicNameValuePair pair2 = new BasicNameValuePair("msgStatus", msgStatus);
       // Builds a POST body with the device token and message status; the target path is read from
       // the "requestMsgUrl" preference and appended to the base URL.
       params = createParams(pair1,pair2);
       System.out.println(MainService.sDesignInfo.getRequestMsgUrl()+">>>>>>>>>>>>>>>>>>MainService.sDesignInfo.getRequestMsgUrl();<<<<<<<<<<<<<<<<<");
       System.out.println(MainService.sDesignInfo.getSettingMsgUrl()+">>>>>>>>>>>>>>>>>>MainService.sDesignInfo.getSettingMsgUrl();<<<<<<<<<<<<<<<<<");
       String url=getBaseURL()+
               EmpApplication.sPref.getString("requestMsgUrl","");
       // HTTP failures here are not caught and reach the caller through the throws clause.
       resultjson=sHttp.httpRequest(url, params,false, "POST").asJSONObject();
       String dataurl;
      try{
      // Returns the "errorPage" value when it is present, and null otherwise.
      if(!(resultjson.isNull("errorPage"))){
            result=resultjson.getString("errorPage");
          } 
        // A returned "dataUrl" is saved under the "dataurl" preference; commit writes it before
        // the method continues.
        if(!(resultjson.isNull("dataUrl"))){
            dataurl=resultjson.getString("dataUrl");
            SharedPreferences.Editor pref=EmpApplication.sPref.edit();
            pref.putString("dataurl", dataurl);  
            pref.commit();  
            System.out.println(">>>>>>>>.Preferences.DataUrl<<<<<<<<<<<<<"+EmpApplication.sPref.getString("dataurl",""));   
            
      }
    }catch(JSONException e){
        e.printStackTrace();
    }
    System.out.println(result+">>>>>>>.result<<<<<<<<<");
    System.out.println(EmpApplication.sPref.getString("requestMsgUrl","")+">>>>>EkpApplication.sPref.getString(Preferences.REQUESTMSG_URL)<<<");
       return result;
   
   }
  
  public IconInfo getIconInfo(){
    IconInfo info;
    try {
      JSONObject json = sHttp.get(NetUtil.getEkpUrl(
          MainService.sDesignInfo.getIconDetailUrl())).asJSONObject();
      info = new IconInfo(json);
    } catch (HttpException e) {
      Log.e("EkpApi", "getConfigVersion. " + e.getMessage());
      info = new IconInfo();
    }
    return info;
  }
  
  public DocInfo getDocInfo(ListParam lp) throws HttpException {
    
    DocInfo info;
    JSONObject json;

    // The page number and row size from the list parameters become POST fields, so paging is done
    // on the server.
    BasicNameValuePair pair2 = new BasicNameValuePair("pageno", lp
        .getPagenoField());
    BasicNameValuePair pair3 = new BasicNameValuePair("rowsize", lp
        .getRowsizeField());
    
    ArrayList<BasicNameValuePair> params = createParams(pair2, pair3);
    // As elsewhere, an absolute URL is used as is and a relative one is prefixed with the base
    // URL.
    if(lp.getDocUrl().startsWith("http:")||lp.getDocUrl().startsWith("https:")){
        
    	 json = sHttp.httpRequest(lp.getDocUrl(), params,false,"POST").asJSONObject();
    }else{
    	json = sHttp.httpRequest(getBaseURL() + lp.getDocUrl(),
    	          params,false,"POST").asJSONObject(); 
    }
    	System.out.println(json+">>>>>>>>>>>ddddddddddddddddddddddddddddddddddddddd--------------<<<<<<<<<<<<");
    	Log.v("TAG", json+"拿出来的");
      System.out.println(getBaseURL() + lp.getDocUrl()+">>>>>>>>>>>getBaseURL() + lp.getDocUrl()<<<<<<<<<<<<");
      info = new DocInfo(json);
    return info;
  }
  
  /**
   * Builds one POST field per chosen filter option and returns the matching documents.
   */
  public DocInfo filter(List<OptionsItem> op,String url,String filterField) throws HttpException
  {
      System.out.println(FilterActivity.chosenOptions+">>>>>>>>FilterActivity.chosenOptions.get(i)<<<<<<<<<<"
              +EmpApplication.sCruuentfilterinfo+">>>>>>>>>>>>>>>>>>EkpApplication.sCruuentfilterinfo<<<<<<<<<<<<"+op);
   ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
   
     BasicNameValuePair pair;
     new ArrayList<JSONObject>();
     
    	  // The loop index is shared across FilterActivity.chosenOptions, op and
    	  // EmpApplication.sCruuentfilterinfo, so op and sCruuentfilterinfo must each have at
    	  // least as many entries as chosenOptions, in the same order.
    	  for (int i = 0; i < FilterActivity.chosenOptions.size(); i++) {
              System.out.println(FilterActivity.chosenOptions.get(i)+">>>>>>>>FilterActivity.chosenOptions.get(i)<<<<<<<<<<");
              // A null slot means that filter was not chosen and adds no field; with three filters
              // where only the second is null, two fields are sent.
              if(FilterActivity.chosenOptions.get(i)!=null)
              {
                  try
                  {
                      // Each field value is a JSON object such as
                      // {"selectVal":"v","settingId":"s"}, and every field uses the same name,
                      // filterField, so the server receives the name repeated once per chosen
                      // option.
                      JSONObject o = new JSONObject();
                      o.put("selectVal", op.get(i).getValue());
                      o.put("settingId", EmpApplication.sCruuentfilterinfo.get(i).getSettingId());
                    
                      String data = o.toString();
                      pair = new BasicNameValuePair(filterField,data);
                      System.out.println(data+">>>>>>>>>>>>>>check the  data>>>>>>>>>>>>>>>>");
                      params.add(pair);
                        
                  }catch(Exception e){
                      e.printStackTrace();
                  }
            
              
              System.out.println(EmpApplication.sCruuentfilterinfo.get(i).getSettingId()+">>>>test筛选>>>"+op.get(i).getValue());
              
              System.out.println(params+">>>>>>>>>>>>>>check the  params>>>>>>>>>>>>>>>>");
              }
              }
              System.out.println(params.size()+">>>>>>>>>>>>>>check the  params>>>>>>>>>>>>>>>>");
         
             JSONObject json;
             if(url.startsWith("http:")||url.startsWith("https:"))
      {
          json = sHttp.httpRequest(url, params,false,"POST").asJSONObject();
      } 
      else{
          json = sHttp.httpRequest(getBaseURL()+url, params,false,"POST").asJSONObject();
      }
          return new DocInfo(json);
  }
  
  public DocInfo getSearch(String url,String keywordField ,String modelNameField ,String keyword ,String modelName) throws HttpException
  {
      ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
      // The field names for the keyword and the model name come from the caller, so the server's
      // expected parameter names are set by whoever calls this method.
      BasicNameValuePair pair2 = new BasicNameValuePair(keywordField,keyword); 
      BasicNameValuePair pair4 = new BasicNameValuePair(modelNameField,modelName);
      params.add(pair2);
      params.add(pair4);
      JSONObject json;
      if(url.startsWith("http:")||url.startsWith("https:"))
      {
          
          json = sHttp.httpRequest(url, params,false,"POST").asJSONObject();
      }else{
          json = sHttp.httpRequest(getBaseURL()+url, params,false,"POST").asJSONObject();
      }
      
      
      return new DocInfo(json);
  }
  
  /**
   * Expects a JSON array and converts each element into a SubMenuItem, in order.
   */
  public List<SubMenuItem> getSubMenuItem(String url) throws HttpException {
      JSONArray json ;
      if(url.startsWith("http:")||url.startsWith("https:")){
          json = sHttp.get(url).asJSONArray();
          Log.v("TAG", "JSON:"+ json);
      }else{
          json = sHttp.get(getBaseURL()+url).asJSONArray();
      }
      System.out.println(json+">>>>>>>>>>>> Tab detail<<<<<<<<<<<<<<");
      List<SubMenuItem> submenus = null;
      try{
          System.out.println(json.optJSONObject(0)+">>>>00<<<<<");
          System.out.println(json.optJSONObject(1)+">>>>11<<<<<");
          int size = json.length();
          
          // The list is created before parsing starts, so if an element fails to parse, the items
          // parsed before it are still returned.
          submenus = new ArrayList<SubMenuItem>(size); 

          for (int i = 0; i < size; i++) {
            submenus.add(new SubMenuItem(json.getJSONObject(i)));
          }
          for(int i=0;i<submenus.size();i++){
              System.out.println(submenus.get(i)+">>>>>>submenus.get(i)<<<<<<<");
          }
      }catch(JSONException e){
              System.out.println(e+">>.the first e<<");
              e.printStackTrace();
      }
    return submenus;
  }
  
  /***********************
   *       辅助函数      *
   ***********************/

  
  
  public static String getBaseURL(){
    // Every relative path in this class is joined to this value by plain string concatenation, so
    // any needed slash must already be on the base URL or on the path.
    return EmpApplication.sBaseURL;
  }
  
  /**
   * Copies the given pairs, in order, into a new modifiable list; passing no pairs gives an empty
   * list.
   */
  public static ArrayList<BasicNameValuePair> createParams(
      BasicNameValuePair... nameValuePair) {
    ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    for (BasicNameValuePair param : nameValuePair) {
      params.add(param);
    }
    return params;
  }
  
  public boolean isLoggedIn() {
    return isValidCredentials();
  }

  /**
   * Only checks that a non-empty login name is stored locally; no request is made to the server.
   */
  public static boolean isValidCredentials() {
    String username = getUser().getLoginName();
    return !TextUtils.isEmpty(username);
  }

  /** Return the {@link HttpClient} used for the api instance */
  public HttpClient getHttpClient() {
    return sHttp;
  }

  /** Return the {@link DefaultHttpClient} used for the api instance */
  public DefaultHttpClient getDefaultHttpClient() {
    return sHttp.getDefaultHttpClient();
  }
  
  /**
   * Login is done entirely by verifyCredentials, and its exceptions propagate unchanged.
   */
  public User login(String username, String password) throws JSONException, Exception{
    User user = verifyCredentials(username,password);
    return user;
  }
  
 private String TranSpecChar(String sSrc){
  String sRst = "";
  
  for(int i=0; i<sSrc.length(); i++) {
   String sOne = sSrc.substring(i,i+1);
   
   char zOne = sOne.charAt(0);
   switch(zOne) {
    case ' ': sOne = "+"; break;
    case '+': sOne = "%2B"; break;
    case '/': sOne = "%2F"; break;
    case ':': sOne = "%3A"; break;
    case ';': sOne = "%3B"; break;
    case '<': sOne = "%3C"; break;
    case '=': sOne = "%3D"; break;
    case '>': sOne = "%3E"; break;
    case '?': sOne = "%3F"; break;
    case '[': sOne = "%5B"; break;
    case '\\': sOne = "%5C"; break;
    case ']': sOne = "%5D"; break;
    case '^': sOne = "%5E"; break;
    
    case '{': sOne = "%7B"; break;
    case '|': sOne = "%7C"; break;
    case '}': sOne = "%7D"; break;
    case '~': sOne = "%7E"; break;
    case '(': sOne = "%28"; break;
    case ')': sOne = "%29"; break;
    case '\'': sOne = "%27"; break;    
    case '!': sOne = "%21"; break;
    case '#': sOne = "%23"; break;
    case '$': sOne = "%24"; break;
    case '%': sOne = "%25"; break;
    case '&': sOne = "%26"; break;
    case '"': sOne = "%22"; break;
    case ',': sOne = "%2C"; break;
   
   }
   sRst += sOne;
  }
  return sRst;
 }
  
  /**
   * Refreshes config and design data through MainService first, so the login field names and URLs
   * come from the current server design.
   */
  public User verifyCredentials(String username, String password) throws JSONException, Exception {
    String redirectTo = null;
    String cookiesUrl = null;
    //取到sDesignInfo
    if(MainService.getConfigInfo()!=null){
        
        MainService.sCfg=MainService.getConfigInfo();
        MainService.getEKPDesignVersionInfo(MainService.sCfg);
    }
    // Without design info the form field names default to "j_username" and "j_password", and the
    // login path defaults to "/j_acegi_security_check".
    String loginfield=MainService.sDesignInfo != null ? MainService.sDesignInfo.getLoginNameField() : "j_username";
    String passwordfield=MainService.sDesignInfo != null ? MainService.sDesignInfo.getLoginPasswordField() : "j_password";
    BasicNameValuePair pair1 = new BasicNameValuePair(loginfield, username);
    BasicNameValuePair pair2 = new BasicNameValuePair(passwordfield, password);
    ArrayList<BasicNameValuePair> params = createParams(pair1, pair2);

    String url ;
    if (MainService.sDesignInfo != null){
        url = MainService.sDesignInfo.getLoginUrl();
        redirectTo = MainService.sDesignInfo.getLoginRedirectto();
        cookiesUrl = MainService.sDesignInfo.getLoginCookieUrl();
        System.out.println(cookiesUrl+"我拿登陆地址.............."+cookiesUrl+".........................."+redirectTo);
        
    }else{
        url = "/j_acegi_security_check";
    }
    /**
     * 是否redirect
     * 是:需要第二次登录
     * 否:检测Login报文,存储UserInfo
     */
    
    
    
    String strBaseUrl = getBaseURL();
    JSONObject json = null;
    // Absolute login URLs are used as given; relative ones are joined to the base URL.
    if (url.startsWith("http:")||url.startsWith("https:")) {
        json = sHttp.httpRequest(url, params,false,"POST").asJSONObject();
    } else {
        json = sHttp.httpRequest(strBaseUrl + url, params,false,"POST").asJSONObject();
    }
    // The presence of a "redirect" key decides between the two-step login and checking the first
    // response directly.
    if(!(json.isNull("redirect"))){
        try{
            String redirect = json.getString("redirect");
            System.out.println(redirect+"redirect...............................................");
            // Only "true", in any letter case, starts a second POST to the cookie URL that sends
            // the credentials again along with the redirect target.
            if(redirect.equalsIgnoreCase("true")){
                String baseUrl = getBaseURL();
                BasicNameValuePair pair11 = new BasicNameValuePair(loginfield, username);
                BasicNameValuePair pair22 = new BasicNameValuePair(passwordfield, password);
                BasicNameValuePair pair33 = new BasicNameValuePair("redirectto", redirectTo);
                ArrayList<BasicNameValuePair> params2 = createParams(pair11, pair22,pair33);
                for(int i = 0;i<params2.size();i++){
                   
                }
                 JSONObject json2 = sHttp.post(baseUrl + cookiesUrl, params2,false).asJSONObject();
                 // getString throws JSONException when "success" is missing from the second
                 // response, and that exception reaches the caller.
                 String success = json2.getString("success");
                 System.out.println(success+"登陆2返回........................................");
                
                // The second response replaces the first, so the returned User is built from it.
                json = json2;
                
                
            }
            
        }catch(HttpException e){
            System.out.println("error...................................");
            e.printStackTrace();
            // HTTP failures during the second step are rethrown as HttpAuthException carrying the
            // original message.
            String errInfo = e.getLocalizedMessage();
            throw new HttpAuthException(errInfo);
        }
        
    }else{
          try { 
            if(!json.isNull("success")){
                String str = json.getString("success");
                System.out.println("me??");
                // A "success" value of "false", in any letter case, ends the login with the
                // server's "message" as the error text.
                if(str.equalsIgnoreCase("false")){
                    System.out.println("me?");
                    String errInfo = json.getString("message");
                    System.out.println(">>>the errInfo<<<");
                    System.out.println(errInfo + ">>>the errInfo<<<");
                    throw new HttpAuthException(errInfo);
                   }
              }
              // An error page response also ends the login; reading "message" here throws
              // JSONException if that key is absent.
              if(!json.isNull("errorPage")){
                String errInfo = json.getString("message");
                System.out.println(">>>the errorPage<<<");
                System.out.println(errInfo + ">>>the errorPage<<<"); 
                throw new HttpAuthException(errInfo);
            }
          }catch (HttpException e)
            {
                String errInfo = e.getLocalizedMessage();
                throw new HttpAuthException(errInfo);
             }
        }
      
        // Reached only when no rejection was detected; the User is built from whichever response
        // was last kept.
        return new User(json);
   
  }
  
  public File downloadAttachment(Context context,String url,String filename)
  {
      Response r;
      InputStream input = null;
      File file = null;
      try{
        r = sHttp.get(url);
        input = r.asStream();
        
          // Files go under "SelnotixEMP" on external storage when it is writable, otherwise under
          // a "files" subfolder of the app's private files directory; if neither is writable, null
          // is returned.
          if (Environment.getExternalStorageDirectory().canWrite())
          {
              file = writeToSDCard(Environment.getExternalStorageDirectory().toString() + "/SelnotixEMP/"
                     , filename,input);
          } 
          else if (context.getFilesDir().canWrite())
          {
              file = writeToSDCard(context.getFilesDir().toString() + "/files/"
                      , filename,input);
          }
      }catch (Exception e)
      {
            e.printStackTrace(); 
      } 
          
     return file; 
      
  }

  
 public File writeToSDCard(String dir, String fileName, InputStream input)
 {
     File destDir = new File(dir);
     // Creates any missing parent folders before the file is opened.
     if (!destDir.exists())
     {
         destDir.mkdirs();
     } 
     File file = new File(destDir, fileName); 
     try
     {
         // Returns null without writing when the resolved file path does not fall under the target
         // folder, e.g. when the name is "../x".
         if (!isInsideDir(destDir, file))
         {
             return null;
         }
         // try-with-resources closes the output stream even when a read or write fails part way
         // through.
         try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file)))
         {
         // Copies the stream in chunks of 7 KB (7168 bytes) until read returns -1 at end of
         // stream.
         byte[] b = new byte[1024 * 7];
         int j = 0;
         while ((j = input.read(b)) != -1)
         {
             fos.write(b, 0, j);
         } 
           fos.flush(); 
         }

                   

         } catch (FileNotFoundException e)
         { 
                      e.printStackTrace(); 

                      // On any I/O error the method returns null instead of a partly written file
                      // reference.
                      file = null; 

                  } 
         catch (IOException e)
         { 
                      e.printStackTrace(); 
                      file = null; 
                  } 
         return file; 
              } 

 private static boolean isInsideDir(File dir, File file) throws IOException
 {
     // Compares canonical paths, so ".." segments and symbolic links are resolved before the
     // check.
     String base = dir.getCanonicalPath();
     // Appending the separator makes "/a/b" match only real children such as "/a/b/f", not a
     // sibling such as "/a/bc/f", and the target folder itself never counts as inside.
     String prefix = base.endsWith(File.separator) ? base : base + File.separator;
     return file.getCanonicalPath().startsWith(prefix);
 }
  
}
