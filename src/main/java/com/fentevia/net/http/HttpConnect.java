package com.fentevia.net.http;

import android.content.Context;

import com.fentevia.util.UDebug;
import com.fentevia.util.UUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 
 * <ul>
 * <li>HttpConnect</li>
 * <li>http 통신 클래스</li>
 * <li>download 과정의 status check listener interface 포함</li>
 * </ul>
 */
public class HttpConnect {
	/**
	 * Tag for UDebug log lines.
	 */
	private final String TAG = HttpConnect.class.getSimpleName();
	
	/** 
	 * 20 sec
	 */
	private final int TIME_OUT = 20000;
	
	private Context mContext = null;
	
	private long loadSize = 0;
	private long totalSize = 0;

	/** 
	 * download 과정의 status check listener interface
	 */
	public interface onDownLoadListener{
		public void onStart( long progress, long fileSize );
		public void onProgress( long progress, long fileSize );
		public void onEnd( long progress, long fileSize );		
	}
		
	/**
	 * The context is used only for the connectivity check before each request.
	 */
	public HttpConnect(Context $mContext) {
		mContext = $mContext;
	}
	
	/**
	 * 다운로드 체크를 위한 변수 초기화
	 * status check timer 초기화 시 사용
	 */
	public void initProgress(){
		loadSize = 0;
		totalSize = 0;
	}
	
	/**
	 * 다운로드 % 반환
	 * 
	 * @return
	 */
	public float getProgress(){
		// Percent of bytes read, e.g. loadSize 512 of totalSize 2048 gives 25.0. With totalSize 0
		// the float division gives NaN, or Infinity once bytes have arrived.
		float progress = (float)(loadSize * 100) / totalSize;
		
		return progress;
	}
	
	/**
	 * 다운로드 파일 사이즈 반환
	 * 
	 * @return
	 */
	public long getTotalSize(){
		return totalSize;
	}
	
	/**
	 * 다운로드 되고 있는 파일 사이즈 반환
	 * 
	 * @return
	 */
	public long getLoadSize(){
		return loadSize;
	}
	
	/**
	 * 다운로드 과정의 변수 초기화
	 */
	private void initial(){
		loadSize = 0;
		totalSize = 0;
	}
	
	public byte[] sendMsg( String $url ){
		return sendMsg( $url, null, null );
	}
	
	/**
	 * http 통신을 위한 메소드.
	 *  * $url : 접속 url
	 *  * $arrValuePair : http데이터 파일관련 데이터 없을 때.
	 * 
	 * @param 	- $url : String
	 * 				접속 url
	 * 
	 * @param 	- $arrValuePair : Vector<NameValuePair>
	 * 				http데이터 파일관련 데이터 없을 때.
	 * 
	 * @return - $buf : byte[]
	 * 				response data
	 */
	public byte[] sendMsg( String $url, Vector<NameValuePair> $arrValuePair ){
		return sendMsg( $url, $arrValuePair, null );
	}
	
	/**
	 * http 통신을 위한 메소드.
	 * * $url : 접속 url
	 * * $arrValuePair : http데이터
	 * * $buf : json 관련 데이터
	 * 
	 * @param 	- $url : String
	 * 				접속 url
	 * 
	 * @param 	- $arrValuePair : Vector<NameValuePair>
	 * 				http데이터 
	 * 
	 * @param 	- $buf : byte[]
	 * 				json 관련 데이터	
	 * 
	 * @return - $buf : byte[]
	 * 				response data
	 */
	public byte[] sendMsg( String $url, Vector<NameValuePair> $arrValuePair, byte[] $buf ){
		byte[] rt = getData( $url, $arrValuePair, $buf );	
		
		return rt;
	}
	
	/**
	 * GET method를 사용하는 경우 url에 내용을 붙임  $buf != null
	 * 
	 * @param 	- $url : String
	 * 				접속 url
	 * @param 	- $arrValuePair : Vector<NameValuePair>
	 * 				http데이터 
	 * 
	 * @return - url : String
	 * 				http data가 붙은 url
	 */
	private String getGetUrl( String $url, Vector<NameValuePair> $arrValuePair ) throws UnsupportedEncodingException {
		// Resets the shared progress counters; this runs only on the path where $buf is non-null.
		initial();
		
		NameValuePair nameValue;
		StringBuffer result = new StringBuffer();
		// $arrValuePair must be non-null here. Pairs are joined as name=value separated by "&",
		// e.g. "u?a=1&b=2", with no trailing "&". Names and values are URL-encoded as UTF-8, so
		// a "&" or "=" in a value stays in that value.
		result.append( $url + "?" );

		for( int i = 0 ; i < $arrValuePair.size() ; i ++ ){
			nameValue = $arrValuePair.get( i );
			result.append( URLEncoder.encode( nameValue.getName(), "UTF-8" ) + "=" + URLEncoder.encode( nameValue.getValue(), "UTF-8" ) );
			if( i < $arrValuePair.size() - 1 ) result.append( "&" );
		}

		return result.toString();
	}

	/**
	 * http 접속 진행
	 * 
	 * @param 	- $url : String
	 * 				접속 url
	 * @param 	- $arrValuePair : Vector<NameValuePair>
	 * 				http데이터 
	 * @param 	- $buf : byte[]
	 * 				json data
	 * 
	 * @return - $resultBuf : byte[]
	 * 				접속 응답 데이터
	 */
	private byte[] getData( String $strURL, Vector<NameValuePair> $arrValuePair, byte[] $buf ){
		// Failures are never thrown to the caller; each is returned as a JSON body
		// {"rcode","rmsg"}: -1100 offline, -1300 null response, -1400 non-200 status, -1500 any
		// exception.
		byte[] resultBuf = null;
		long start_time = 0;
		
		if( UUtil.isNetConnected( mContext ) ){
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout( httpParameters, TIME_OUT );
			HttpConnectionParams.setSoTimeout( httpParameters, TIME_OUT );
			
			// A fresh client per call, shut down in finally, so no connection is reused between
			// requests.
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			
			try {
				String strURL = "";
				
				// With a JSON body the pairs move into the query string; otherwise they become a
				// form body.
				if( $buf != null ){ // Json-------------------------------
					strURL = getGetUrl( $strURL, $arrValuePair );
				}else{ // HTTP-----------------------------------------
					strURL = $strURL;
				}
				URL url = new URL( strURL );
				
				// The multi-argument URI constructor quotes characters that are illegal in each
				// component, such as spaces in the path or query. It would quote the "%" of the
				// query getGetUrl already encoded, so that query is added as it is.
				URI uri = new URI( url.getProtocol(), url.getAuthority(), url.getPath(), $buf != null ? null : url.getQuery(), null );
				if( $buf != null ) uri = URI.create( uri + "?" + url.getQuery() );
				
				// Both branches send POST, even when the pairs ride in the URL.
				HttpPost method = new HttpPost(uri);
				
				if( $buf == null ){ // HTTP-----------------------------------------------------------
					if( $arrValuePair != null ){
						// Form fields are URL-encoded as UTF-8; with null pairs the POST has no
						// body.
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity( $arrValuePair, "UTF-8" );
						method.setEntity(entity);
					}
				}else{ // Json-------------------------------------------------------------------------
					ByteArrayEntity entity = new ByteArrayEntity( $buf );
					method.setEntity(entity);
				}
				
				// start_time is set only here, so when offline it stays 0 and the logged END_TIME
				// is the current clock, not a duration.
				start_time = System.currentTimeMillis();
				
				UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "START_TIME : " + start_time );
				resultBuf = client.execute( method, responseHandler );
			}
			catch ( Exception e ){
				JSONObject job = new JSONObject();
				try {
					job.put("rcode", "-1500");
					job.put("rmsg", e.toString() );
				} catch (JSONException e1) {
				}
				resultBuf = job.toString().getBytes();
			}finally{
				if( client != null )
					client.getConnectionManager().shutdown();
			}
		}
		else{
			JSONObject job = new JSONObject();
			try {
				job.put("rcode", "-1100");
				job.put("rmsg", "Network Check" );
			} catch (JSONException e1) {
			}
			resultBuf = job.toString().getBytes();
		}
		
		UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "END_TIME : " + ( System.currentTimeMillis() - start_time ) + " [LOAD BYTE] : " + resultBuf.length );
		
		return resultBuf;
	}
	
	/**
	 * Shared by every request on this instance and writes its totalSize and loadSize, so
	 * overlapping requests on one HttpConnect mix their progress.
	 */
	ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() { 
		public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException { 
			byte[] buf = null;
			InputStream data = null;
			
			BufferedInputStream bis = null;
			ByteArrayOutputStream byteArrayOS = null;
			
			if( response != null ){
				int statusCode = response.getStatusLine().getStatusCode();
				
				UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "statusCode  : " + statusCode );

				// Only exactly 200 counts as success; any other code, including other 2xx, yields
				// rcode -1400.
				if( statusCode != 200 ){
					JSONObject job = new JSONObject();
					try {
						job.put( "rcode", "-1400" );
						job.put( "rmsg", "[" + response.toString() + "] check~! (statusCode : " + statusCode );
					} catch (JSONException e) {
					}
					
					buf = job.toString().getBytes();
				}else{
					HttpEntity entity = response.getEntity();
					
					// A 200 with no entity gives an empty body.
					buf = new byte[0];
					if( entity != null ){
						data = response.getEntity().getContent();
						
						// getContentLength returns a negative value when the length is unknown,
						// e.g. chunked responses.
						totalSize = response.getEntity().getContentLength();
						
						UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "totalSize : " + totalSize );
						
						bis = new BufferedInputStream( data );
						byteArrayOS = new ByteArrayOutputStream();
						
						// Read one byte at a time so loadSize tracks the bytes buffered and
						// getProgress can be polled during the download.
						int load = bis.read();
						
						while( load != -1 ){
							byte abyte = (byte) load;
							
							// byte 저장
							byteArrayOS.write( abyte );
							
							// byte 읽어오기
							load = bis.read();
							
							loadSize = byteArrayOS.size();
						}
						
						buf = byteArrayOS.toByteArray();
						
						bis.close();
						byteArrayOS.close();
						data.close();
					}
				}
			}
			else{
				JSONObject job = new JSONObject();
				try {
					job.put( "rcode", "-1300" );
					job.put( "rmsg", "[Response NULL] check~!" );
				} catch (JSONException e) {
				}
				
				buf = job.toString().getBytes();
			}
			
			return buf;
		}
	}; 
	
	public byte[] sendMultiMsg( String $url ){
		return sendMultiMsg( $url, null, null );
	}
	
	public byte[] sendMultiMsg( String $url, Vector<NameValuePair> $arrValuePair ){
		return sendMultiMsg( $url, $arrValuePair, null );
	}
	
	public byte[] sendMultiMsg( String $url, Vector<NameValuePair> $arrValuePair, Vector<NameValuePair> $arrImagePair ){
		byte[] rt = getMultiData( $url, $arrValuePair, $arrImagePair );	
		
		return rt;
	}
	
	private byte[] getMultiData( String $strURL, Vector<NameValuePair> $arrValuePair, Vector<NameValuePair> $arrImagePair ){
		byte[] resultBuf = null;
		long start_time = 0;
		
		if( UUtil.isNetConnected( mContext ) ){
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout( httpParameters, TIME_OUT );
			HttpConnectionParams.setSoTimeout( httpParameters, TIME_OUT );

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);

			try {
				URL url = new URL( $strURL );
				URI uri = new URI( url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null );

				HttpPost method = new HttpPost(uri);

				// Parts are built when there are text fields or files; with neither the POST has no
				// body.
				if( $arrValuePair != null || $arrImagePair != null ){
					MultipartEntity entity = new MultipartEntity();					
					
					NameValuePair mNameValuePair;
					for( int i = 0 ; $arrValuePair != null && i < $arrValuePair.size() ; i ++ ){
						mNameValuePair = $arrValuePair.get( i );
						// Text fields are encoded as UTF-8 parts.
						entity.addPart( mNameValuePair.getName(), new StringBody( mNameValuePair.getValue(), Charset.forName("UTF-8") ) );
					}
					
					if( $arrImagePair != null ){
						for( int i = 0 ; i < $arrImagePair.size() ; i ++ ){
							mNameValuePair = $arrImagePair.get( i );
							// Each value is a file path. A missing file surfaces as an exception
							// during execute and is returned as rcode -1500.
							File f = new File( mNameValuePair.getValue() );
							entity.addPart( mNameValuePair.getName(), new FileBody( f ) );
						}
					}
					
					method.setEntity(entity);
				}

				start_time = System.currentTimeMillis();

				UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "START_TIME : " + start_time );

				resultBuf = client.execute( method, responseHandler );
			}
			catch ( Exception e ){
				JSONObject job = new JSONObject();
				try {
					job.put("rcode", "-1500");
					job.put("rmsg", e.toString() );
				} catch (JSONException e1) {
				}
				resultBuf = job.toString().getBytes();
			}finally{
				if( client != null )
					client.getConnectionManager().shutdown();
			}
		}
		else{
			JSONObject job = new JSONObject();
			try {
				job.put("rcode", "-1100");
				job.put("rmsg", "Network Check" );
			} catch (JSONException e1) {
			}
			resultBuf = job.toString().getBytes();
		}
		
		UDebug.displayLog( UDebug.LOG_LEVEL_INFO, TAG, "END_TIME : " + ( System.currentTimeMillis() - start_time ) + " [LOAD BYTE] : " + resultBuf.length );

		return resultBuf;
	}
}
