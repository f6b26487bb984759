/*
 * Sends one multipart HTTP request through HttpConnect.sendMultiMsg on a background thread and
 * hands the raw response bytes to an OnHttpTaskResultListener on the UI thread. The caller passes
 * the URL, text parameters and image parameters as the execute arguments, in that order. The type
 * given to the constructor is not interpreted here and is echoed back to the listener with the URL
 * and the result.
 */
package com.fentevia.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fentevia.net.http.HttpConnect;
import com.fentevia.util.UDebug;

import java.util.Vector;

import org.apache.http.NameValuePair;

public class HttpMultiTask extends AsyncTask<Object, Void, byte[]>
{
	private final String TAG = HttpMultiTask.class.getSimpleName();
	Context mContext = null;
	private String url;
	private Vector<NameValuePair> mValuePair;
	private Vector<NameValuePair> mImageValuePair;
	/**
	 * Returned unchanged as nResultType in onHttpResult.
	 */
	private int nHttpType; 					// 커넥션 타입값
	private OnHttpTaskResultListener mOnHttpTaskResultListener;
	
	public HttpMultiTask(Context context, int type)
	{
		mContext = context;
		nHttpType = type;
	}
	public HttpMultiTask(Context context, OnHttpTaskResultListener mListener, int type)
	{
		mContext = context;
		nHttpType = type;
		mOnHttpTaskResultListener = mListener;
	}
	public void setOnHttpTaskResultListener(OnHttpTaskResultListener mListener) {
		mOnHttpTaskResultListener = mListener;
	}

	@Override
	protected byte[] doInBackground(Object... params)
	{
		// 파라미터는 순서대로 URL, PostParameter, ImageParameter
		
		byte[] result = null;

		// With no arguments, no request is made, but onPostExecute still calls the listener with a
		// null result.
		if (params == null || params.length == 0)
		{
			return result;
		}
		else
		{
			// 보내지는 URL
			url = (String)params[0];
			
			// 받을 변수의 정의
			if (params.length > 1)
			{
				// params[1] and params[2] must be Vector<NameValuePair>; the cast is unchecked.
				mValuePair = (Vector<NameValuePair>)params[1];
			}
			
			// Image parameters are read only when there are exactly three arguments; with two, or
			// with four or more, mImageValuePair is null.
			if (params.length == 3)
			{
				mImageValuePair =  (Vector<NameValuePair>)params[2];
			}
			else 
			{
				mImageValuePair = null;
			}
		}
		// A new HttpConnect is built for each run, using the context given to the constructor.
		result = new HttpConnect(mContext).sendMultiMsg(url,mValuePair,mImageValuePair);

		return result;
	}
	
	@Override
	protected void onPreExecute() {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onPreExecute");
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(byte[] result) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onPostExecute");
		// Without a listener from the constructor or the setter, the result is dropped.
		if(mOnHttpTaskResultListener != null) mOnHttpTaskResultListener.onHttpResult(nHttpType, url, result);
		super.onPostExecute(result);
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onProgressUpdate");
		super.onProgressUpdate(values);
	}
	@Override
	protected void onCancelled() {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "onCancelled");
		super.onCancelled();
	}
	public interface OnHttpTaskResultListener {
		public void onHttpResult(int nResultType,String url, byte[] res);
	}
}
