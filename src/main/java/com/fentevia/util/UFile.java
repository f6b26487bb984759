/*
 * Static file helpers on top of java.io: an external-storage mount check, whole-file reads and
 * writes as byte arrays, step-by-step directory creation, recursive deletion, copy and move, cache
 * pruning and bitmap loading. saveFile and deleteFile do nothing and return false when external
 * storage is not mounted. Most errors are swallowed and reported only as a null or false result.
 */
package com.fentevia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 파일 입출력 클레스
 */
public class UFile {
	final static public String TAG = UFile.class.getSimpleName();
	
	/**
	 * 외부 저장소 사용이 가능한 지 확인한다
	 * <pre>
	 * if(isMounted()) {
	 * 	 // access external storage
	 * }
	 * </pre>
	 */
	static public boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/** 입력된 스트링의 해쉬코드를 리턴한다. */
	static public String getHashCode(String s) {
		// Returns the decimal text of String.hashCode, which can be negative and can collide; for
		// example "a" gives "97".
		return String.valueOf(s.hashCode());
	}

	/** 캐시 저장소의 디렉토리 사이즈를 확인해서 한계를 초과하거나 아이템의 유효 기간이 만료된 경우 파일 삭제 */
	static public void cacheFileCheck(String strDir, int nDay) {
		File[] files = getFiles(strDir);
		long size = 0;
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				size = size+files[i].length();
			}
			// For example, entries of 60,000,000 and 50,000,000 bytes total 110,000,000, so every
			// entry is deleted, however recent; otherwise only entries whose UUtil.getTimeLag
			// value is at least nDay are deleted.
			if(size > 100000000) {
				for(int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			} else {
				for(int i = 0; i < files.length; i++) {
					int nLastModified = UUtil.getTimeLag(System.currentTimeMillis(), files[i].lastModified());
					if(nLastModified >= nDay) {
						deleteFile(files[i]);
					}
				}
			}
		}
	}
	/** 파일에서 byte[] 배열을 읽는다. */
	static public byte[] readFile(String strDir, String strFile) {
		// Returns null on any failure, including a missing file.
		byte rtBuf[] = null;
		try {
			File file = new File(strDir, strFile);
			rtBuf = readFile(file);
		} catch (Exception e) { }

		return rtBuf;
	}
	static public byte[] readFile(File file) {
		byte rtBuf[] = null;
		RandomAccessFile f = null;

		try {
			f = new RandomAccessFile(file, "r");
			long longlength = f.length();
			// A length of 2^31 or more would wrap when cast to int, so such files throw and the
			// method returns null.
			int length = (int) longlength;
			if (length != longlength) {
				throw new IOException("File size >= 2 GB");
			}
			rtBuf = new byte[length];
			f.readFully(rtBuf);
		} catch (Exception e) { } 
		finally {
			try {
				if (f != null) f.close();
			} catch (IOException e) { }
		}
		
		return rtBuf;
	}
	
	/** 해당 디렉토리의 파일목록을 가져온다 */
	static public File[] getFiles(String strDir) {
		return getFiles(new File(strDir));
	}
	static public File[] getFiles(File dir) {
		// Returns null when the path is not a directory; listFiles itself can also return null.
		if( dir.isDirectory() ){
			File[] files = dir.listFiles();  
			return files;
		}
		return null;
	}
	
	/** 입력 디렉토리를 생성한다   */
	static public boolean makeDirectory(String strDir) {
		// Creates each '/'-terminated prefix in turn, then the remaining path: "a/b/c" makes "a/",
		// "a/b/" and then "a/b/c". The result is only that of the last mkdir tried, so it is false
		// when the final directory already exists, for example for "a/b/" when "a/b/" is already
		// there, and it is also false for null.
		int nSrt = 0;
		boolean bRet = false;
		while (true) {
			if(strDir != null) {
				int nPos = strDir.indexOf('/', nSrt);
				if(nPos < 0) {
					File fDir = new File(strDir);
					bRet = fDir.mkdir();
					break;
				} else {
					nSrt = nPos + 1;
					String sMkDir = strDir.substring(0, nPos + 1);
	
					File fDir = new File(sMkDir);
					if (!fDir.isDirectory()) {
						bRet = fDir.mkdir();
					}
				}
			} else {
				break;
			}
		}
		
		return bRet;
	}
	
	/** 해당경로에 있는 파일의 Uri를 가져온다 */
	static public Uri getFileUri(String strDir, String strName) {
		Uri uri = null;
		try {
			uri = Uri.fromFile(new File(strDir, strName));
		} catch (Exception e) { }		
		return uri;
	}
	
	/** byte[] 형태의 버퍼에 들어있는 데이터를 파일로 저장한다 */
	static public boolean saveFile(String strDir, String strName, byte[] fileBuf) {
		boolean bRet = false;
		if(isMounted()) {
			OutputStream os = null;
			try {
				makeDirectory(strDir);
				// A null buffer is written as an empty file.
				if(fileBuf == null) fileBuf = new byte[0];
				
				File file = new File(strDir, strName);
				os = new FileOutputStream(file);
				os.write(fileBuf, 0, fileBuf.length);
				os.flush();
				os.close();
				bRet = true;
			} catch (Exception e) {
				UDebug.displayLog(UDebug.LOG_LEVEL_INFO, TAG, "error : " + e);
				try { if(os != null) os.close(); } catch (Exception e1) { }
			}
		}
		return bRet;
	}
	
	
	/** 해당 경로에 있는 파일을 삭제한다   */
	static public boolean deleteFile(File fileOrDirectory) {
		// Children are deleted first; each entry is then renamed to its path plus the current
		// milliseconds and deleted under that name. If the rename fails, the delete targets a path
		// that does not exist, so the result is false and the original remains.
		boolean isResult = false;
		if(isMounted()) {
			if (fileOrDirectory.isDirectory()) {
				for (File child : fileOrDirectory.listFiles()) {
					deleteFile(child);
				}
			}
			File toDelFile = new File(fileOrDirectory.getAbsolutePath() + System.currentTimeMillis());
			fileOrDirectory.renameTo(toDelFile);
			isResult = toDelFile.delete();
		}
		return isResult;
	}
	
	/** Src 경로에 있는 파일을 Dest 경로로 복사한다 */
	static public boolean copyFile(String strDestPath, String strSrcPath) {
		boolean bRet = false;
		InputStream ips = null;
		OutputStream ops = null;
		try {
			// The destination is opened, and so created or truncated, before the source is opened.
			ops = new FileOutputStream(strDestPath);
			ips = new FileInputStream(strSrcPath);
			byte[] buffer = new byte[1024];
			while (true) {
				int length = ips.read(buffer);
				// The loop stops when read returns -1 at end of file; bRet becomes true only when
				// that point is reached without an exception.
				if (length > 0) {
					ops.write(buffer, 0, length);
				} else {
					bRet = true;
					break;
				}
			}
		} catch (Exception e) {	}
		try {
			if(ops != null) {
				ops.flush();
				ops.close();
			}
			if(ips != null) {
				ips.close();
			}
		} catch (IOException e) {}
		return bRet;
	}
	
	/** Src 경로에 있는 파일을 Dest 경로로 이동시킨다 */
	static public boolean moveFile(String strDestPath, String strSrcPath) {
		boolean bRet = copyFile(strDestPath, strSrcPath);
		if(bRet) {
			// The source is deleted only after a full copy; the result of that delete is ignored.
			new File(strSrcPath).delete();
		}
		return bRet;
	}

	/** 경로에 저장된 파일Bitmap을 리턴한다 */
	static public Bitmap getFileBitmap(String strFile) {
		Bitmap bm = null;
		// Returns null unless UUtil.isSdCardMounted() is true; BitmapFactory.decodeFile also
		// returns null for a file it cannot decode.
		if(UUtil.isSdCardMounted()) {
			try {
				File mFile = new File(strFile);
				bm = BitmapFactory.decodeFile(mFile.toString());
			} catch (Exception e) {}
		}
		return bm;
	}

	/** 경로에 저장된 파일Drawable 리턴한다 */
	static public Drawable getFileDrawable(Resources res, String strFile) {
		Drawable d = null;
		// Wraps the bitmap with the given Resources so the drawable takes their display metrics;
		// it is null whenever the bitmap is null.
		if(UUtil.isSdCardMounted()) {
			Bitmap bm = getFileBitmap(strFile);
			if(bm != null)
				d = new BitmapDrawable(res, bm);
		}
		return d;
	}
}
