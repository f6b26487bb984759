/*
 * Loads bitmaps by URL and keeps them for reuse. getImage looks first in an in-memory LRU cache,
 * then in a file in the app's external cache directory named by the URL's hash, and last over the
 * network, storing what it fetches back into the cache and the directory. setImage and loadImage
 * run getImage on a new worker thread and pass the result to a Handler made on the calling thread,
 * which sets the ImageView or calls the completion listener. While a network fetch runs,
 * runProgress and mHandler poll the connection's total and loaded sizes on the main looper and
 * report them to the download listener.
 */
package com.fentevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.fentevia.net.http.HttpConnect;
import com.fentevia.net.http.UURLConnection;

import java.io.File;

public class UImageDrawable {
	private Context mContext;
	private UURLConnection mUURLConnection;
	
    public static final int BITMAP_NORMAL = 0;
    public static final int BITMAP_CIRCLE = 1;
    public static final int BITMAP_ROUNDRECT = 2; 
    private HttpConnect.onDownLoadListener mOnDownLoadListener;
    
    
    private static final int MSG_DOWNLOAD_COMPLETE  	= 1; 
    
	public UImageDrawable(Context c) {
		this.mContext = c; 
		mUURLConnection = new UURLConnection();
		// Heap limit in kilobytes, of which the cache gets one eighth; for example a 256 MB heap
		// gives 262144 KB and a 32768 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    	final int cacheSize = maxMemory / 8;
    	mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Returns kilobytes so entry sizes use the same unit as cacheSize, using the
                // byte-count call available on the running SDK level.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1
                        ? (bitmap.getRowBytes() * bitmap.getHeight()) / 1024
                        : Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? bitmap.getByteCount() / 1024
                        : bitmap.getAllocationByteCount() / 1024;
            }
        };
    } 
    /**
     * This listener is fed by mHandler while getImage downloads.
     */
    public void setOnDownLoadListener(HttpConnect.onDownLoadListener $if) {
    	mOnDownLoadListener = $if;
    } 
    
    private OnImageDownCompleteListener mOnImageDownCompleteListener;
    
    public interface OnImageDownCompleteListener {
        public void onCompleted(Bitmap $bitmap);
        public void onError();
    }
    
    public void setOnImageDownloadListener(OnImageDownCompleteListener listener) {
    	mOnImageDownCompleteListener = listener;
    }
    
    public void setImage(String strURL,  ImageView imageView) {
    	setImage(strURL, imageView, null, 0);
    }
	/**
     * 메모리에 캐시가 없으면 추가함
     * @param key
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so the first bitmap stored under a key stays until the LRU
        // evicts it.
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * 메모리 캐시 얻음
     * @param key
     * @return
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
    
    public void loadImage(final String url){ 
    	// A Handler built without a Looper binds to the calling thread, so loadImage must be
    	// called on a thread that has a Looper, such as the main thread.
    	final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message){ 
				// A null bitmap means getImage found nothing in the cache, on disk or over the
				// network.
				if(message.obj == null){
					if(mOnImageDownCompleteListener != null)
						mOnImageDownCompleteListener.onError();
				}else{ 
					if(mOnImageDownCompleteListener != null)
						mOnImageDownCompleteListener.onCompleted((Bitmap)message.obj);
				} 
			}
		};
		
		Thread thread = new Thread(){
			@Override
			public void run(){
				Bitmap bitmap = getImage(url);
				// The bitmap travels as the message object, so the listener runs on the handler's
				// thread, not on the worker.
				Message message = handler.obtainMessage(MSG_DOWNLOAD_COMPLETE, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
    }
    
    
    public void setImage(String strURL, final ImageView imageView, final int resID) {
    	setImage(strURL, imageView, mContext.getResources().getDrawable(resID), 0);
    }
    public void setImage(String strURL, final ImageView imageView, final int resID, final int nMaxWidth) {
    	setImage(strURL, imageView, mContext.getResources().getDrawable(resID), nMaxWidth);
    }
    public void setImage(final String url, final ImageView imageView, final Drawable defDraw, final int nMaxWidth){
    	// defDraw must be a BitmapDrawable or null, or this cast throws on the calling thread.
    	final BitmapDrawable bitDrawabel = (BitmapDrawable)defDraw;
		final Handler handler = new Handler(){ 
			public void handleMessage(Message message){
				Bitmap bm = null;
				if(message.obj != null){
					try {
						bm = (Bitmap)message.obj;
					} catch (Exception e) {
						if(mOnImageDownCompleteListener != null) {
							mOnImageDownCompleteListener.onError();
							return;
						}
					}
				} else {
					// The default bitmap is shown only when no completion listener is set, because
					// with a listener onError is called and the method returns first.
					if(defDraw != null) { 
						Bitmap defbm = bitDrawabel.getBitmap();
						bm = defbm;
					}
					if(mOnImageDownCompleteListener != null) {
						mOnImageDownCompleteListener.onError();
						return;
					}
				}
				if(bm != null){
					// Shrinks to nMaxWidth and keeps the aspect ratio: a width of 1600 with a
					// maximum of 800 gives per = 0.5 and half the height; 0 turns scaling off.
					if(nMaxWidth > 0 && bm.getWidth() > nMaxWidth){
						float per = nMaxWidth/(float)bm.getWidth(); 
						bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth()*per), (int)(bm.getHeight()*per), true);
					}
					// Uses the same hashed key as getImage, which has usually cached the unscaled
					// bitmap already, so that entry is kept.
					addBitmapToMemoryCache(UFile.getHashCode(url), bm);
					imageView.setImageBitmap(bm);
				}  
				
				// The listener gets the original bitmap from the message, not the scaled one.
				if(message.obj != null)
					if(mOnImageDownCompleteListener != null)
						mOnImageDownCompleteListener.onCompleted((Bitmap)message.obj);
			}
		};
		
		Thread thread = new Thread(){ 
			@Override
			public void run(){
				Bitmap bitmap = getImage(url);
				Message message = handler.obtainMessage(MSG_DOWNLOAD_COMPLETE, bitmap);
				handler.sendMessage(message);
			}
		};
		thread.start();
	} 
	
    
    public Bitmap getFileImage(String $strFile) {
        BitmapFactory.Options option;
		Bitmap bm = null;
    	if(UUtil.isSdCardMounted()) { 
    		option = new BitmapFactory.Options();
            File f = new File($strFile);
            // Picks a subsampling factor from the file size; for example a 600000-byte file
            // decodes at one eighth of each side.
            if(f.length() > 1000000) option.inSampleSize = 16;
            else if(f.length() > 500000) option.inSampleSize = 8;
            else if(f.length() > 100000) option.inSampleSize = 4;
            else option.inSampleSize = 2;
            
            try {
             	bm = BitmapFactory.decodeFile(f.toString(), option);
            } catch(Exception e) {
             	bm = null; 
            } 
    	} 
    	// Null when no SD card is mounted or the decode fails.
    	return bm;
    }
    
    public Bitmap getImage(String $strURL) {
    	Bitmap bm = null;
    	bm = getBitmapFromMemCache(UFile.getHashCode($strURL));
    	if(bm == null) {
    		if(UUtil.isSdCardMounted()) {
	    		byte[] buf = null;
	    		String strDir = "";
	    		try { 
	    			// If there is no external cache directory the exception is swallowed and
	    			// strDir stays empty.
	    			strDir = mContext.getExternalCacheDir().toString(); 
	    		} catch (Exception e) {}
	    		
	    		buf = UFile.readFile(strDir, UFile.getHashCode($strURL));
	            if(buf != null) {
	    	    	File file = new File(strDir, UFile.getHashCode($strURL));
	           		// Touching the file's modification time records it as recently used.
	           		file.setLastModified(System.currentTimeMillis());
	                bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
	                addBitmapToMemoryCache(UFile.getHashCode($strURL), bm);
	                return bm;
	            } else {
	            	// Starts progress polling before the blocking download.
	            	runProgress();
	            	if($strURL != null && $strURL.length() > 0 ) {
	        	        buf = mUURLConnection.sendMsg($strURL);
	            		// Responses of 1024 bytes or fewer count as failures and are neither
	            		// decoded nor saved.
	            		if(buf != null && buf.length > 1024) {
	            			bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
	            			addBitmapToMemoryCache(UFile.getHashCode($strURL), bm);
	        	            // Saved under the same hashed name that the disk lookup above reads,
	        	            // so the next call finds it there.
	        	            UFile.saveFile(strDir, UFile.getHashCode($strURL), buf);
	            			return bm;
	            		}
	            	} 
	            	bm = null;
	            }
    		} else {
    			// Without an SD card the image is fetched and cached in memory only, never written
    			// to disk.
    			runProgress();
	        	if($strURL != null && $strURL.length() > 0 ) {
	    	        byte[] buf = mUURLConnection.sendMsg($strURL);
	        		if(buf != null && buf.length > 1024) {
	        			bm = BitmapFactory.decodeByteArray(buf, 0, buf.length);
	        			addBitmapToMemoryCache(UFile.getHashCode($strURL), bm);
	        		}
	        		return bm;
	        	} 
	        	bm = null; 
    		}  
    	}
        return bm;
    }
    
    /**
     * Each message reads the connection's sizes; for example total 2048 with 1024 loaded gives
     * onProgress and another poll, while equal sizes give onEnd and a reset. Polling stops when
     * the total is 0 or no listener is set.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override public void handleMessage(Message msg) {
	    	long lTotal = mUURLConnection.getTotalSize();
	    	long lMove = mUURLConnection.getLoadSize();
	    	
	    	if(lTotal > 0) {
		    	if(mOnDownLoadListener != null) { 
					if(lTotal == lMove) {
						mOnDownLoadListener.onEnd(lTotal, lMove);
						mUURLConnection.initProgress(); 
			    	} else {
			    		mOnDownLoadListener.onProgress(lTotal, lMove);
			    		runProgress();
			    	} 
				} 
	    	}
    	}
    };
    

    /**
     * The worker thread only posts to the main looper, so each poll message is sent and handled on
     * the main thread.
     */
    protected void runProgress() {
        new Thread(new Runnable() {
            @Override public void run() { 
                mHandler.post(new Runnable() {
                    @Override public void run() { 
                    	Message msg = mHandler.obtainMessage();
						mHandler.sendMessage(msg); 
                    }
                }); 
            }
        }).start();
    }
}
