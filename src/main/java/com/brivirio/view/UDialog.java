/*
 * Builds a configurable message box that is drawn by a separate inner Dialog, not by this Dialog
 * itself. Callers store the title, the button set, the content kind (text, progress, downloaded
 * image or image file) and an optional checkbox in fields, then call showDialog. showDialog
 * re-inflates the layout, creates a fresh inner dialog, applies those fields and shows it. Button
 * taps and cancellation reach the caller through UDialogClickListener as one of the BUTTON_*
 * result codes. isShowing, dismiss and cancel act on the inner dialog, so callers can treat this
 * object as the dialog.
 */
package com.brivirio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.Util;
import com.fentevia.util.UDebug;
import com.fentevia.util.UImageDrawable;

public class UDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnCancelListener {
    private final String TAG = UDialog.class.getSimpleName();
    
    private Activity activity = null;
    /**
     * The dialog actually shown; initView replaces it and all view references on every call, so
     * they change with each showDialog.
     */
    private Dialog mDialog = null;
    private LinearLayout lay_dialog = null;
    private RelativeLayout lay_title = null;
    private TextView tv_title = null;
    private RelativeLayout lay_button = null;
    private LinearLayout lay_button_two = null;
    private LinearLayout lay_button_three = null;
    private RelativeLayout lay_ok = null;
    private RelativeLayout lay_yes = null;
    private RelativeLayout lay_no = null;
    private RelativeLayout lay_one = null;
    private RelativeLayout lay_two = null;
    private RelativeLayout lay_three = null;
    private TextView tv_ok = null;
    private TextView tv_yes = null;
    private TextView tv_no = null;
    private TextView tv_one = null;
    private TextView tv_two = null;
    private TextView tv_three = null;
    private TextView tv_content_text_text = null;
    private LinearLayout lay_content_progress = null;
    private TextView tv_content_progress_text = null;
    public ProgressBar upb_progress = null;
    private TextView tv_content_progress_help = null;
    private LinearLayout lay_checkbox;
    private CheckBox cb;
    private TextView tv_cb;
    /**
     * Reset to false by dismiss, so the checkbox has to be requested again before each showing.
     */
    private boolean isCheckBox; 
    
    private RelativeLayout lay_image;
    private ImageView iv_Image;
    private ImageView iv_Image_Big;
    
    /**
     * Kept so showDialog rebuilds the inner dialog with the theme chosen at construction.
     */
    private boolean isFull = false;

    //-------------------------------------------------------------------------
    // const

    // Style
    public static final byte STYLE_FULL = 0;
    public static final byte STYLE_NOBUTTON = 1;
    
    // Type
    public static final byte TYPE_TEXT = 0;
    public static final byte TYPE_PROGRESS = 1;
    public static final byte TYPE_IMAGE = 2;
    public static final byte TYPE_IMAGE_FILE = 3;
    
    // Button Type
    public static final byte BUTTON_COUNT_ONE = 0;
    public static final byte BUTTON_COUNT_TWO = 1;
    public static final byte BUTTON_COUNT_THREE = 2;
    public static final byte BUTTON_COUNT_ZERO = 3;
    
    // Result
    public static final int BUTTON_YES = 1;
    public static final int BUTTON_NO = 2;
    public static final int BUTTON_OK = 3;
    public static final int BUTTON_ONE = 4;
    public static final int BUTTON_TWO = 5;
    public static final int BUTTON_THREE = 6;
    /**
     * BUTTON_CANCEL comes only from onCancel; the other results come from button taps in onClick.
     */
    public static final int BUTTON_CANCEL = 7;

    // Variable
    private byte btype = TYPE_TEXT;
    /**
     * The content kind and the button layout are set by the setters and read only by showDialog.
     */
    private byte btypebutton = BUTTON_COUNT_ONE;
    /**
     * Read only in initView; the constructor's call sees false, so a later setCancel takes effect
     * at the next showDialog.
     */
    private boolean isCancel;
    
    private UDialogClickListener mUDialogClickListener;

    //-------------------------------------------------------------------------
    // variable

    private String strTitle = "알림";
    /**
     * Default labels are shown unless the matching setter replaces them.
     */
    private String strOk = "확인";
    private String strYes = "예";
    private String strNo = "아니오";
    private String strOne = "ONE";
    private String strTwo = "TWO";
    private String strThree = "THREE";
    private String strCheckBox = "";
    /**
     * One-shot flag: showDialog hides the title and clears the flag, so the next showing brings
     * the title back with the earlier strTitle.
     */
    private boolean isNoTitle = false;

    private boolean isSelected = false;
    private String strTextText = "";
    private String strProgressText0 = "";
    private String strProgressText1 = "";

    private int nProgress = 0;
    /**
     * Upper bound for the progress bar; setProgress(int) clamps to it.
     */
    private int nMax = 100;


    //-------------------------------------------------------------------------
    // constructor

    public UDialog(Activity ac) {
        super(ac);

        activity = ac;

        // Views are inflated right away, so the progress setters can update live views even before
        // the first showDialog.
        initView(false);
    }
    
    public UDialog(Activity ac, boolean isFull) {
        super(ac);

        activity = ac;

        initView(isFull);
    }


    //-------------------------------------------------------------------------
    // set

    public void setTitle(String str) {
        // A null or empty title leaves strTitle unchanged and only hides the title for the next
        // showing.
        if (TextUtils.isEmpty(str)) {
            isNoTitle = true;
        } else {
            strTitle = str;
        }
    }

    public void setButton(byte type) {
        // Values outside 0..3 fall back to no buttons: 5 gives BUTTON_COUNT_ZERO and hides the
        // button row.
        if (type >= BUTTON_COUNT_ONE && type <= BUTTON_COUNT_ZERO)
            btypebutton = type;
        else
            btypebutton = BUTTON_COUNT_ZERO;
    }

    public void setButton(String ok) {
        strOk = ok;
        
        btypebutton = BUTTON_COUNT_ONE;
    }

    public void setButton(String yes, String no) {
        strYes = yes;
        strNo = no;

        btypebutton = BUTTON_COUNT_TWO;
    }
    
    public void setButton(String one, String two, String three) {
        strOne = one;
        strTwo = two;
        strThree = three;

        btypebutton = BUTTON_COUNT_THREE;
    }

    public void setCheckBox(boolean isInit, String str) {
        isCheckBox = true;
        strCheckBox = str; 
        isSelected = isInit;
    }

    public void setText(String text) {
        strTextText = text;

        btype = TYPE_TEXT;
    }
    
    /**
     * Decoding is posted 30 ms later on a Handler for the calling thread's looper. The runnable
     * reads the image view fields only when it runs, so it fills whichever layout showDialog has
     * built by then.
     */
    public void setImageFile(String path) {
        btype = TYPE_IMAGE_FILE;
        
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // The first pass reads only the bounds; Util.getBitmapSize then turns those
                // options into the ones used for the real decode.
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, option);
    
                option = Util.getBitmapSize(option);
    
                Bitmap bm = BitmapFactory.decodeFile(path, option);
                if ( bm != null ) {
                    // Images clearly taller than wide go to the big view: 600x1000 gives 0.6 and
                    // uses iv_Image_Big, while 1000x800 gives 1.25 and uses iv_Image. A failed
                    // decode returns null and leaves both views hidden.
                    if ( (double)bm.getWidth() / (double)bm.getHeight() < 0.8 ) {
                        iv_Image_Big.setImageBitmap(bm);
                        iv_Image_Big.setVisibility(View.VISIBLE);
                    } else {
                        iv_Image.setImageBitmap(bm);
                        iv_Image.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 30);
        
        
    }

    public void setImage( String url ) {
        
        // The download starts right away; onError does nothing, so after a failure a TYPE_IMAGE
        // dialog is never shown.
        UImageDrawable loader = new UImageDrawable(activity);
        loader.setOnImageDownloadListener(new UImageDrawable.OnImageDownCompleteListener() {
            
            @Override
            public void onError() {
                
            }
            
            @Override
            public void onCompleted(Bitmap bitmap) {
                if ( (double)bitmap.getWidth() / (double)bitmap.getHeight() < 0.8 ) {
                    iv_Image_Big.setImageBitmap(bitmap);
                    iv_Image_Big.setVisibility(View.VISIBLE);
                } else {
                    iv_Image.setImageBitmap(bitmap);
                    iv_Image.setVisibility(View.VISIBLE);
                }
                
                // For TYPE_IMAGE this is the only place the dialog is shown. It shows whichever
                // inner dialog exists when the download finishes, and it does not show while the
                // activity is finishing.
                if ( !mDialog.isShowing() && !activity.isFinishing() ) {
                    mDialog.show();
                }
            }
        });
        loader.loadImage(url);
        
        // showDialog reads this type to leave showing to the download callback.
        btype = TYPE_IMAGE;
    }


    /**
     * Only stores the values; they reach the views at the next showDialog.
     */
    public void setProgress(String progressTitle, String progressHelp, int progress, int max) {
        strProgressText0 = progressTitle;
        strProgressText1 = progressHelp;
        nProgress = progress;
        nMax = max;

        btype = TYPE_PROGRESS;
    }
    
    /**
     * Updates the live help text when the views exist, then updates the bar through
     * setProgress(int).
     */
    public void setProgress( String progressHelp, int progress ) {
        strProgressText1 = progressHelp;
        if ( tv_content_progress_help != null ) {
            tv_content_progress_help.setText(strProgressText1);
        }
        
        setProgress( progress );
    }
    
    public void setProgress( int progress ) {
        nProgress = progress;
        // Only the upper end is clamped: with nMax 100, 150 becomes 100, while a negative value
        // passes through unchanged.
        if ( nMax < nProgress ) {
            nProgress = nMax;
        }
        
        if ( upb_progress != null ) {
            upb_progress.setProgress(nProgress);
        }
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }


    //-------------------------------------------------------------------------
    // view

    private void initView(boolean isFullScreen) {
        // Runs from the constructor and again from every showDialog, and each run drops the
        // previous layout and inner dialog.
        isFull = isFullScreen;
        
        View layoutView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.udialog, null);
    
        // The full-screen flag only picks the theme; both themes are translucent and have no title
        // bar.
        mDialog = new Dialog(activity, (isFullScreen?android.R.style.Theme_Translucent_NoTitleBar_Fullscreen:android.R.style.Theme_Translucent_NoTitleBar) );
        mDialog.setOnCancelListener(this);

        lay_dialog = (LinearLayout) layoutView.findViewById(R.id.lay_dialog);
        // Translucent black behind the dialog content.
        lay_dialog.setBackgroundColor(0x88000000);
        lay_title = (RelativeLayout) layoutView.findViewById(R.id.udialog_layout_title);
        tv_title = (TextView) layoutView.findViewById(R.id.udialog_tv_title);

        lay_button = (RelativeLayout) layoutView.findViewById(R.id.udialog_layout_button);
        lay_button_two = (LinearLayout) layoutView.findViewById(R.id.udialog_layout_button_two);
        lay_button_three = (LinearLayout) layoutView.findViewById(R.id.udialog_layout_button_three);

        lay_yes = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_yes);
        lay_no = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_no);

        lay_ok = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_ok);

        lay_one = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_one);
        lay_two = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_two);
        lay_three = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_three);

        lay_yes.setOnClickListener(this);
        lay_no.setOnClickListener(this);
        lay_ok.setOnClickListener(this);
        lay_one.setOnClickListener(this);
        lay_two.setOnClickListener(this);
        lay_three.setOnClickListener(this);

        tv_yes = (TextView) layoutView.findViewById(R.id.udialog_tv_yes);
        tv_no = (TextView) layoutView.findViewById(R.id.udialog_tv_no);
        tv_ok = (TextView) layoutView.findViewById(R.id.udialog_tv_ok);
        tv_one = (TextView) layoutView.findViewById(R.id.udialog_tv_one);
        tv_two = (TextView) layoutView.findViewById(R.id.udialog_tv_two);
        tv_three = (TextView) layoutView.findViewById(R.id.udialog_tv_three);
        tv_content_text_text = (TextView) layoutView.findViewById(R.id.udialog_tv_content_text);

        lay_checkbox = (LinearLayout) layoutView.findViewById(R.id.udialog_lay_checkbox);
        
        cb = (CheckBox) layoutView.findViewById(R.id.cb_autonoti);
        
        tv_cb = (TextView) layoutView.findViewById(R.id.tv_checkbox);

        lay_content_progress = (LinearLayout) layoutView.findViewById(R.id.udialog_content_load);
        tv_content_progress_text = (TextView) layoutView.findViewById(R.id.udialog_tv_load_text);
        
        lay_image = (RelativeLayout) layoutView.findViewById(R.id.udialog_lay_image);
        iv_Image = (ImageView) layoutView.findViewById(R.id.udialog_iv_image);
        iv_Image_Big = (ImageView) layoutView.findViewById(R.id.udialog_iv_image_big);
        
        // Both image views start hidden; the image loaders reveal the one that matches the aspect
        // ratio.
        iv_Image.setVisibility(View.GONE);
        iv_Image_Big.setVisibility(View.GONE);
        //-------------------------------------------------------------------------
        

        upb_progress = (ProgressBar) layoutView.findViewById(R.id.udialog_download);
        tv_content_progress_help = (TextView) layoutView.findViewById(R.id.udialog_tv_load_help);

        //-------------------------------------------------------------------------

        mDialog.setCancelable(isCancel);
        mDialog.addContentView(layoutView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Only the inner dialog, the one on screen, reports cancellation to onCancel; cancel()
        // below never cancels the outer one.
        setOnCancelListener(this);

    }

    public void showDialog() {
        if (!isShowing()) {
            // Rebuilding here discards any bitmap already placed in the old views and any live
            // progress updates, so only the stored fields carry over into the new layout.
            initView(isFull);
            //------------------
            // title 
            tv_title.setText(strTitle);

            //------------------
            // Button type
            if (btypebutton == BUTTON_COUNT_THREE) {
                // Each button count shows its own row and hides the others; BUTTON_COUNT_ZERO
                // hides the whole button area.
                lay_button.setVisibility(View.VISIBLE);
                lay_button_three.setVisibility(View.VISIBLE);
                lay_button_two.setVisibility(View.GONE);
                lay_ok.setVisibility(View.GONE);

                tv_one.setText(strOne);
                tv_two.setText(strTwo);
                tv_three.setText(strThree);
            } else if (btypebutton == BUTTON_COUNT_TWO) {
                lay_button.setVisibility(View.VISIBLE);
                lay_button_three.setVisibility(View.GONE);
                lay_button_two.setVisibility(View.VISIBLE);
                lay_ok.setVisibility(View.GONE);

                tv_yes.setText(strYes);
                tv_no.setText(strNo);
            } else if (btypebutton == BUTTON_COUNT_ONE) {
                lay_button.setVisibility(View.VISIBLE);
                lay_button_three.setVisibility(View.GONE);
                lay_button_two.setVisibility(View.GONE);
                lay_ok.setVisibility(View.VISIBLE);

                tv_ok.setText(strOk);
            } else if (btypebutton == BUTTON_COUNT_ZERO ) {
                lay_button.setVisibility(View.GONE);
            }


            //------------------
            // Content type
            if (btype == TYPE_TEXT) {
                lay_image.setVisibility(View.GONE);
                tv_content_text_text.setVisibility(View.VISIBLE);
                lay_content_progress.setVisibility(View.GONE);

                // An empty message hides the text view instead of leaving a blank line.
                if ( TextUtils.isEmpty(strTextText) ) {
                    tv_content_text_text.setVisibility(View.GONE);
                } else {
                    tv_content_text_text.setText(strTextText);
                }
            } 
            else if (btype == TYPE_PROGRESS) {
                lay_image.setVisibility(View.GONE);
                tv_content_text_text.setVisibility(View.GONE);
                lay_content_progress.setVisibility(View.VISIBLE);

                tv_content_progress_text.setText(strProgressText0);

                upb_progress.setMax(nMax);
                upb_progress.setProgress(nProgress);

                tv_content_progress_help.setText(strProgressText1);
            } 
            else if (btype == TYPE_IMAGE || btype == TYPE_IMAGE_FILE) {
                // This only makes the image area visible; setImage or setImageFile supply the
                // bitmap.
                tv_content_text_text.setVisibility(View.GONE);
                lay_content_progress.setVisibility(View.GONE);
                lay_image.setVisibility(View.VISIBLE);
            }

            //------------------
            // check box
            if (isCheckBox) {
                // Label and initial checked state come from setCheckBox.
                lay_checkbox.setVisibility(View.VISIBLE);
                tv_cb.setText(strCheckBox);
                cb.setChecked(isSelected);
            } else {
                lay_checkbox.setVisibility(View.GONE);
            }

            //------------------
            // show
            if (isNoTitle) {
                lay_title.setVisibility(View.GONE);
                isNoTitle = false;
            } else {
                lay_title.setVisibility(View.VISIBLE);
            }
            
            // image dialogs are shown once the download completes
            if ( btype != TYPE_IMAGE ) {
                // TYPE_IMAGE_FILE is shown now and gets its bitmap about 30 ms after setImageFile
                // ran; TYPE_IMAGE waits for the download callback.
                if ( !mDialog.isShowing() && !activity.isFinishing() ) {
                    mDialog.show();
                }
            }
        }
    }

    @Override
    public boolean isShowing() {
        // Reports the inner dialog, because this class never shows the outer one.
        return mDialog.isShowing();
    }

    @Override
    public void dismiss() {

        // Clears the checkbox request, so the next showing omits the checkbox unless setCheckBox
        // is called again.
        isCheckBox = false;
        
        UDebug.debug(TAG, " dismiss ");
        
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    
    @Override
    public void cancel() {
        // dismiss closes the inner dialog, and its cancel then reports BUTTON_CANCEL once.
        dismiss();
        if (mDialog != null) {
            mDialog.cancel();
        }
        
        UDebug.debug(TAG, " cancel ");
    }

    /**
     * Closes the inner dialog but keeps the checkbox flag, unlike dismiss.
     */
    public void exit() {
        mDialog.dismiss();
    
        UDebug.debug(TAG, " exit ");
    }

    //-------------------------------------------------------------------------
    // get

    public interface UDialogClickListener {
        void onClick(UDialog ud, int result);
    }

    public void setUDialogClickListener(UDialogClickListener clickListener) {
        mUDialogClickListener = clickListener;
    }

    /**
     * Reads the checkbox in the current layout, which still exists after dismiss, so a click
     * listener can read it.
     */
    public boolean getChecked() {
        return cb.isChecked();
    }

    //-------------------------------------------------------------------------
    // implements

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener receives the button result, and a button
        // reports no BUTTON_CANCEL.
        dismiss();
        if (mUDialogClickListener != null) {
            // The result depends on the id of the tapped container; a view with any other id
            // reports nothing.
            if (v.getId() == R.id.udialog_lay_yes)
                mUDialogClickListener.onClick(this, BUTTON_YES);
            else if (v.getId() == R.id.udialog_lay_no)
                mUDialogClickListener.onClick(this, BUTTON_NO);
            else if (v.getId() == R.id.udialog_lay_ok)
                mUDialogClickListener.onClick(this, BUTTON_OK);
            else if (v.getId() == R.id.udialog_lay_one)
                mUDialogClickListener.onClick(this, BUTTON_ONE);
            else if (v.getId() == R.id.udialog_lay_two)
                mUDialogClickListener.onClick(this, BUTTON_TWO);
            else if (v.getId() == R.id.udialog_lay_three)
                mUDialogClickListener.onClick(this, BUTTON_THREE);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached when the inner dialog is cancelled, for example by the back key when the dialog
        // is cancelable.
        if (mUDialogClickListener != null) {
            mUDialogClickListener.onClick(this, BUTTON_CANCEL);
        }
    }

}
