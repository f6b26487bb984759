package com.fentevia.data;

/**
 * One file for DownloadTask: where it comes from, where it is saved, and its size in bytes when
 * known (0 when not).
 */
public class DownLoadData {
	public String strUrl;
	public String strSavePath;
	public String strSaveFileName;
	public int size;
}
