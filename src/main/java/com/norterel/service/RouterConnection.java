/*
 * Sends requests to a router's HTTP service on port 8080, each aimed at a fixed /goform path
 * joined to MainActivity.HOSTNAME. The URL is built when each request method is called, so the
 * host must be set before that. POST methods build a body of URL-encoded name=value pairs joined
 * by '&' and pass it to postData, while GET methods go through getData. Both use the one
 * AsyncHttpClient held by this instance, so each call returns at once and the result reaches the
 * caller only through the given response handler.
 */
package com.norterel.service;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.norterel.routercontroller.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class RouterConnection {

	/**
	 * The path constants below copy this value once when the class loads, so changing PORT later
	 * does not alter their URLs.
	 */
	private static int PORT = 8080;
	
	private static String HTTP = "http://"; 
	
	private static String CHECK_URL = ":"+PORT+"/goform/Check";
	
   	private static String SECURITY_URL = ":"+PORT+"/goform/Security";
	
   	private static String GETBATT_URL = ":"+PORT+"/goform/Getbatt";
   	
   	private static String GETWIFIKEY_URL = ":"+PORT+"/goform/Getwifikey";
   	
   	private static String SETWIFIKEY_URL = ":"+PORT+"/goform/Setwifikey";
   	
   	private static String SET_SSID_URL = ":"+PORT+"/goform/Setssid";
   	
   	private static String GET_SSID_URL = ":"+PORT+"/goform/Getssid";
   	
   	private static String MAC_URL = ":"+PORT+"/goform/Getmac";
   	
	/**
	 * Shared by every request this instance sends; settings changed through getAsyncHttpClient
	 * apply to all of them.
	 */
	private  AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * Returns the full text that printStackTrace would print, including any causes; a null input
	 * gives null rather than an empty string.
	 */
	protected static String throwableToString(Throwable t){   
        
        String strs;   
        StringWriter sw;   
        PrintWriter pw;   
        if(t == null){   
             strs = null;   
        }else{   
             sw = new StringWriter();            
             pw = new PrintWriter(sw);   
             t.printStackTrace(pw);            
             strs = sw.toString();   
        }
        return strs;   
    } 	

	/**
	 * Percent-encodes a value as UTF-8 form data, so "a b&c" becomes "a+b%26c"; String.valueOf
	 * turns a null value into the text "null" instead of throwing.
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
	/**
	 * 检查用户和密码是否相匹配
	 * @param context
	 * @param username
	 * @param userkey
	 * @param responseHandler 返回信息的响应
	 * @throws UnsupportedEncodingException
	 */
	public void postCheck(Context context , String username , String userkey , AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException{
		// Values are encoded before joining, so an '&' or '=' inside a name or key cannot split
		// the body into extra fields, and the body is plain ASCII.
		final StringEntity stringEntity  = new StringEntity("username=" + encode(username) + "&userkey="+ encode(userkey));
		 postData(context,HTTP+MainActivity.HOSTNAME+CHECK_URL, stringEntity, "text/html", responseHandler);
	}

	/**
	 * 修改用户名和密码
	 * @param context上下文
	 * @param oldName 原用户名
	 * @param oldKey 原密码
	 * @param username 新用户名
	 * @param userkey 新密码
	 * @param responseHandler 返回信息的响应
	 * @throws UnsupportedEncodingException
	 */
	public void postSecurity(Context context , String oldName , String oldKey , String username , String userkey , AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException{
		// Old credentials come first, then the new ones, as four encoded fields.
		final StringEntity stringEntity  = new StringEntity("old_name="+encode(oldName)+"&old_key="+encode(oldKey)+"&username=" + encode(username) + "&userkey="+ encode(userkey));
		postData(context,HTTP+MainActivity.HOSTNAME+SECURITY_URL, stringEntity, "text/html", responseHandler);
	}
	
	/**
	 * 设置ssid的名字
	 * @param context
	 * @param ssid
	 * @param responseHandler
	 * @throws UnsupportedEncodingException
	 */
	public void postSetssid(Context context , String ssid ,  AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException{
		final StringEntity stringEntity  = new StringEntity("ssid="+encode(ssid));
		postData(context,HTTP+MainActivity.HOSTNAME+SET_SSID_URL, stringEntity, "text/html", responseHandler);
	}
	
	/**
	 * 得到wifi秘钥
	 * @param context
	 * @param username
	 * @param userkey
	 * @param responseHandler
	 * @throws UnsupportedEncodingException
	 */
	public void postGetwifikey(Context context , String username , String userkey ,  AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
		final StringEntity stringEntity  = new StringEntity("username=" + encode(username) + "&userkey="+ encode(userkey));
		postData(context,HTTP+MainActivity.HOSTNAME+GETWIFIKEY_URL, stringEntity, "text/html", responseHandler);
	}
	
	/**
	 * 设置wifi秘钥
	 * @param context
	 * @param username
	 * @param userkey
	 * @param wifikey
	 * @param responseHandler
	 * @throws UnsupportedEncodingException
	 */
	public void postSetwifikey(Context context , String username , String userkey , String wifikey ,  AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
		// Carries the credentials together with the new key in one body.
		final StringEntity stringEntity  = new StringEntity("username=" + encode(username) + "&userkey="+ encode(userkey) + "&wifikey=" +encode(wifikey) );
		postData(context,HTTP+MainActivity.HOSTNAME+SETWIFIKEY_URL, stringEntity, "text/html", responseHandler);
	}
	
	/**
	 * 获得mac地址
	 * @param context
	 * @param responseHandler
	 * @throws UnsupportedEncodingException
	 */
	public void getMac(Context context,   AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
		// The GET requests send no parameters and differ only in their path.
		getData(context,HTTP+MainActivity.HOSTNAME+MAC_URL,responseHandler);
	}
	
	/**
	 * 获取 ssid
	 */
	public void getSsid(Context context,   AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException {
		getData(context,HTTP+MainActivity.HOSTNAME+GET_SSID_URL,responseHandler);
	}
	/**
	 * 获取电量
	 * @param context
	 * @param responseHandler
	 * @throws UnsupportedEncodingException
	 */
	public void getBatt(Context context ,  AsyncHttpResponseHandler responseHandler) throws UnsupportedEncodingException{
		 getData(context,HTTP+MainActivity.HOSTNAME+GETBATT_URL,responseHandler);
	}
	
	/**
	 * Accepts any HttpEntity and content type, so callers can post bodies other than the encoded
	 * strings built above.
	 */
	public  void postData(Context context, String url, HttpEntity entity, String contentType,  ResponseHandlerInterface responseHandler) {
		asyncHttpClient.post( context,  url, entity,  contentType,  responseHandler);
	}

	public void getData(Context context,String url,  ResponseHandlerInterface responseHandler) {
		asyncHttpClient.get(context, url , responseHandler);
	}
	
	/**
	 * When params are given, the library appends them to the URL as a query string.
	 */
	public  void getData( Context context,String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		  asyncHttpClient.get(context, url, params, responseHandler);
	}
	
	/**
	 * Always true; subclasses can override this and isRequestHeadersAllowed.
	 */
	protected boolean isRequestBodyAllowed() {
		return true;
	}

	protected boolean isRequestHeadersAllowed() {
		return true;
	}

	/**
	 * Returns the shared client itself, so any change made through it affects later requests from
	 * this instance.
	 */
	protected AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}
	
}
