/*
 * Downloads each DownLoadData item in the list to its save path on a background thread, reporting
 * progress and the outcome through OnDownloadTaskListener. doInBackground walks the list in order,
 * skips items whose target file already exists, and streams each URL into its file in 8192-byte
 * chunks. publishProgress(0) asks for a file-count update and publishProgress(-1) for a byte
 * update; onProgressUpdate reads both from the shared fields nCount, nTotalCount, downSize and
 * totalSize rather than from the published value. Cancellation is checked before each item and
 * after every chunk, and the current target file is deleted on cancel or failure.
 */
package com.fentevia.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fentevia.data.DownLoadData;
import com.fentevia.util.UDebug;
import com.fentevia.util.UFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadTask extends AsyncTask<Void, Integer, Integer>{
	private final String TAG = DownloadTask.class.getSimpleName();				//Log TAG
	/**
	 * Result codes returned by doInBackground; onPostExecute treats only RESULT_COMPLETE as
	 * success and passes any other code, with nMode, to onDownloadError.
	 */
	private final int RESULT_COMPLETE = 0;										//다운로드 성공
	private final int RESULT_CANCEL = 1;										//다운로드 중지
	private final int RESULT_ERROR_NETWORK = 2;									//네트워크 오류
	private final int RESULT_ERROR_IO = 3;										//IO 오류
	private OnDownloadTaskListener mOnDownloadTaskListener;

	/**
	 * nMode does not change any behavior here; it is only handed back to the listener in
	 * onDownloadCancel and onDownloadError.
	 */
	private int nMode; 															//구분값
	/**
	 * A 1-based position in the list: doInBackground sets it to 1, and it advances after each file
	 * that is skipped or finished.
	 */
	private int nCount; 														//전체 다운로드 복제중 인카운트
	private int nTotalCount; 													//전체 갯수
	private int downSize; 														//다운로드 사이즈 완료
	private int totalSize; 														//다운로드 전체 사이즈
	private Context mContext;													//Context
	/**
	 * When true (the default from the three-argument constructor), the first IOException ends the
	 * task with RESULT_ERROR_IO; when false, the failed file is deleted and the loop moves on to
	 * the next item without advancing nCount.
	 */
	private boolean isException;
	private List<DownLoadData> downList;

	/**
	 * 생성자
	 */
	public DownloadTask(Context context, int mode, List<DownLoadData> downList) {
		setInit(context, mode, downList, true);
	}
	public DownloadTask(Context context, int mode, List<DownLoadData> downList, boolean isEx) {
		setInit(context, mode, downList, isEx);
	}
	public void setInit(Context context, int mode, List<DownLoadData> downList, boolean isEx) {
		mContext = context;
		this.downList = downList;
		nMode = mode;
		nCount = 0;
		nTotalCount = 0;
		totalSize = 0;
		downSize = 0;
		isException = isEx;
	}

	public void setOnDownloadTaskListener(OnDownloadTaskListener mListener) {
		mOnDownloadTaskListener = mListener;
	}

	/**
	 * Returns true after calling onDownloadCancel and closing both streams; each caller then
	 * returns RESULT_CANCEL at once.
	 */
	private boolean checkCancel(InputStream input, OutputStream output) {
		boolean bRet = false;
		if(isCancelled()) {
			if(mOnDownloadTaskListener != null) mOnDownloadTaskListener.onDownloadCancel(nMode);
			streamFree(input, output);
			bRet = true;
		}
		return bRet;
	}
	/**
	 * Output is closed before input, and each close swallows its own error so cleanup never
	 * throws; either stream may be null.
	 */
	private void streamFree(InputStream input, OutputStream output) {
		try {
			if(output != null) output.close();
		} catch (Exception e) {}
		try {
			if(input != null) input.close();
		} catch (Exception e) {}
	}


	@Override
	protected Integer doInBackground(Void... params) {
		UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "DownloadTask");
		UDebug.debug(TAG, "DownloadTask");
		BufferedInputStream input;
		BufferedOutputStream output;

		input = null;
		output = null;
		int lenghtOfFile = downList.size();

		nCount = 1;
		nTotalCount = lenghtOfFile;

		publishProgress(0);

		UDebug.debug(TAG, "lenghtOfFile : " + lenghtOfFile);

		for(int i = 0; i < lenghtOfFile; i++) {
			if(checkCancel(input, output)) {
				return RESULT_CANCEL;
			}
			DownLoadData item = downList.get(i);

			// The byte total comes from the stored item.size, not from the server's content
			// length, so byte progress is only as accurate as that value.
			totalSize = item.size;
			downSize = 0;
			publishProgress(-1);

			UDebug.debug(TAG, "file directory make : " + System.currentTimeMillis());
			UFile.makeDirectory(item.strSavePath);
			UDebug.debug(TAG, "item.strSavePath : " + item.strSavePath);

			String fileName = item.strSaveFileName;
			UDebug.debug(TAG, "item.strSaveFileName : " + item.strSaveFileName);

			File resFile = new File(item.strSavePath, fileName);
			// An existing file counts as already downloaded, with no check of its size or content.
			if(resFile.exists()) {
				UDebug.debug(TAG, "continue");
				publishProgress(0);
				nCount++;
				continue;
			}
			UDebug.debug(TAG, "connect start : " + System.currentTimeMillis());
			if(checkCancel(input, output)) {
				UFile.deleteFile(resFile);
				return RESULT_CANCEL;
			}
			try {
				URL url = new URL(item.strUrl);
				// This first connection only sets the headers, connects and logs the content
				// length; its response body is never read.
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("Accept-Charset", "UTF-8");
				conn.setConnectTimeout(10*1000);
				// A gap of more than one second between reads raises SocketTimeoutException, which
				// is an IOException and so is handled under the isException rule.
				conn.setReadTimeout(1*1000);
				conn.setDoOutput(true);
				conn.connect();

				UDebug.debug(TAG, "conn : " + conn.getContentLength());

				// The file is read through a request of its own with the same timeouts. With
				// output set, conn goes out as a POST on Android.
				URLConnection fileConn = url.openConnection();
				fileConn.setConnectTimeout(10*1000);
				fileConn.setReadTimeout(1*1000);
				input = new BufferedInputStream(fileConn.getInputStream());
				UDebug.debug(TAG, "input_stream end : " + System.currentTimeMillis());

				output = new BufferedOutputStream(new FileOutputStream(resFile));
				UDebug.debug(TAG, "output_stream end : " + System.currentTimeMillis());

				byte data[] = new byte[8192];

				while (true) {
					int count;
					if ((count = input.read(data)) == -1) {
						break;
					}
					output.write(data, 0, count);
					downSize += count;
					publishProgress(-1);

					// Cancel is checked after each chunk, and the partly written file is deleted
					// before returning.
					if(checkCancel(input, output)) {
						UFile.deleteFile(resFile);
						return RESULT_CANCEL;
					}
				}

				// Both streams are nulled after closing, so the finally block and the next item's
				// checkCancel see null and do not close them again.
				output.flush();
				output.close();
				output = null;

				input.close();
				input = null;

				publishProgress(0);
				nCount++;
			} catch (IOException e) {
				UDebug.debug(TAG, "item.strUrl : " + item.strUrl);
				UFile.deleteFile(resFile);
				// IO 오류를 무시하는 경우 다음 파일로 넘어간다
				if(isException) return RESULT_ERROR_IO;
			} catch (Exception e) {
				// Any other exception ends the whole task with RESULT_ERROR_NETWORK, whatever
				// isException is.
				UFile.deleteFile(resFile);
				return RESULT_ERROR_NETWORK;
			} finally {
				// This runs on every path out of the try, including the returns above, so the
				// streams are closed there too.
				streamFree(input, output);
			}
		}
		return RESULT_COMPLETE;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(mOnDownloadTaskListener != null) {
			// 0 selects the count callback; any other value (the task publishes -1) selects the
			// byte callback.
			if(values[0] == 0) {
				mOnDownloadTaskListener.onDownloadCount(nCount, nTotalCount);
			} else {
				mOnDownloadTaskListener.onDownloadSize(downSize, totalSize);
			}
		}
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(Integer resultType) {
		UDebug.debug(TAG, "result : " + resultType);
		if(mOnDownloadTaskListener != null) {
			if(resultType == RESULT_COMPLETE) {
				mOnDownloadTaskListener.onDownloadcompleted();
			} else {
				mOnDownloadTaskListener.onDownloadError(resultType, nMode);
			}
		}
	}

	/**
	 * onDownloadCancel is called from checkCancel on the background thread; every other callback
	 * arrives on the UI thread through onProgressUpdate or onPostExecute.
	 */
	public interface OnDownloadTaskListener {
		public void onDownloadcompleted();
		public void onDownloadError(int nError, int nMode);
		public void onDownloadCancel(int nMode);
		public void onDownloadCount(int nCount, int nTotalCount);
		public void onDownloadSize(int nDownSize, int nTotalSize);
	}
}
