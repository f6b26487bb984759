/*
 * Downloads a URL's whole body into a byte array through a plain URLConnection, reading one byte
 * at a time. It records the bytes read and the announced length, so getProgress can report a
 * percentage while sendMsg runs. sendMsg resets both counters first. Any failure is logged and
 * returns null.
 */
package com.fentevia.net.http;

import com.fentevia.util.UDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UURLConnection {
	private final String TAG = UURLConnection.class.getSimpleName();
	
	private long totalSize = 0;
	private long loadSize = 0;

	/** 
	 * download progress 확인 listener interface
	 *  - start : 시작
	 *  - progress : 진행중
	 *  - end : 끝
	 */
	public interface onDownLoadListener{
		public void onStart( long progress, long fileSize );
		public void onProgress( long progress, long fileSize );
		public void onEnd( long progress, long fileSize );		
	}
	
	public void initProgress(){
		loadSize = 0;
		totalSize = 0;
	}
	
	/**
	 * The percentage is loadSize*100/totalSize in float, so 512 of 2048 bytes gives 25.0. When
	 * totalSize is 0, the float division gives NaN or infinity instead of throwing.
	 */
	public float getProgress(){
		float progress = (float)(loadSize * 100) / totalSize;		
		return progress;
	}
	
	public long getTotalSize(){		
		return totalSize;
	}
	
	public long getLoadSize(){		
		return loadSize;
	}
	
	private void initial(){
		loadSize = 0;
		totalSize = 0;
	}
	
	public byte[] sendMsg(String strUrl){ 
		initial();
		byte[] resultBuf = null;
		
	    URL url;
	    URLConnection conexion;
	    BufferedInputStream input = null;
	    try {
	        url = new URL(strUrl);
	        conexion = url.openConnection();
	        conexion.connect();

	        input = new BufferedInputStream(conexion.getInputStream());
	        
	        // The body's length from the response header; -1 when the server does not send it.
	        totalSize = conexion.getContentLength();

	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        
	        int load = input.read();

	        while (load!=-1){
	            byte abyte = (byte) load;
	            output.write( abyte );
	            load = input.read();

	            // The count is updated after each byte, so getProgress follows the running total
	            // during the loop.
	            loadSize = output.size();
	          }

	        resultBuf = output.toByteArray();

	        output.flush();
	        output.close();
	        input.close();
	    } catch (Exception e) {
	    	UDebug.debug(TAG, "error : "+e);
	    	try { if (input != null) input.close(); } catch (Exception e1) {}
	    }
	    return resultBuf;
	}
}
