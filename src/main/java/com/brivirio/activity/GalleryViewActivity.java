/*
 * Shows one full-screen image: a bundled gallery item chosen by index, or a downloaded SMS photo
 * when an SMS link extra is present. In gallery mode the item comes from UDefine.GALLERY_DATA, the
 * left and right arrows hide at the ends, and a touch overlay fades in and out through two alpha
 * animations whose listener sets its visibility. The background choice is read from preferences at
 * creation, changed by the choice buttons and written back on destroy. With no extras the activity
 * finishes at once.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivirio.data.GalleryData;
import com.brivirio.single_free.sheusurp.R;
import com.brivirio.util.UDefine;
import com.brivirio.view.StrokeTextView;
import com.fentevia.util.UImageDrawable;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;
import com.fentevia.view.RoundImageView;
import com.fentevia.view.ZoomImageView;

public class GalleryViewActivity extends Activity implements Animation.AnimationListener {

	// 배경 선택 이미지
	private RoundImageView[] riv = new RoundImageView[5];
	// 메인 캐릭터
	private ZoomImageView iv_cter;

	private RelativeLayout lay_left;
	private RelativeLayout lay_right;
	private RelativeLayout lay_touch;

	private StrokeTextView tv_title;

	private Animation ani_hide;
	private Animation ani_show;

	private GalleryData item;

	/**
	 * Position in GALLERY_DATA, changed by the arrow buttons.
	 */
	private int nIndex = 0;
	private String strSmsLink = "";

	/**
	 * True when the SMS link is null or empty, which selects gallery mode.
	 */
	private boolean isGalleryView;

	private int bgIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is turned on and kept on while the image is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 갤러리 배경 화면 설정
		String strBg = UPreferences.getString(this, getString(R.string.pref_gallery_bg));
		bgIndex = UUtil.getInteger(strBg);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 전달받은 값 설정
			nIndex = bundle.getInt(getString(R.string.extra_gallery_index));
			strSmsLink = bundle.getString(getString(R.string.extra_sms_url));

			isGalleryView = TextUtils.isEmpty(strSmsLink);

			// The layout is set only when extras exist, because the else branch finishes without
			// using any views.
			setContentView(R.layout.activity_gallery_view);

			// 애니메이션 설정
			ani_hide = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_hide);
			ani_show = AnimationUtils.loadAnimation(this, R.anim.ani_alpha_show);

			// One listener serves both animations; onAnimationStart and onAnimationEnd compare
			// identity to tell them apart.
			ani_hide.setAnimationListener(this);
			ani_show.setAnimationListener(this);

			// Must follow setContentView and come before setGallery or setSmsPhoto, which use the
			// views it looks up.
			initLayout();

			if (isGalleryView) {
				setGallery(50);
			} else {
				setSmsPhoto(strSmsLink);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 배경화면 설정 가장 최근 배경화면으로 설정 된다.
		UPreferences.setString(this, getString(R.string.pref_gallery_bg), bgIndex + "");

		super.onDestroy();
	}

	/**
	 * 레이아웃 초기화
	 */
	private void initLayout() {
		// 배경 선택
		for (int i = 0; i < riv.length; i++) {
			// Ids are found by name, so the layout must define one per array slot.
			riv[i] = (RoundImageView) findViewById(UUtil.getResId("iv_choice_" + i, R.id.class));
		}

		lay_touch = (RelativeLayout) findViewById(R.id.lay_touch);
		// lay_touch is visible from the start in gallery mode and hidden for an SMS photo;
		// onTouchClicked toggles it only in gallery mode.
		if (isGalleryView) {
			lay_touch.setVisibility(View.VISIBLE);
		} else {
			lay_touch.setVisibility(View.GONE);
		}
		lay_left = (RelativeLayout) findViewById(R.id.lay_left);
		lay_right = (RelativeLayout) findViewById(R.id.lay_right);

		iv_cter = (ZoomImageView) findViewById(R.id.iv_cter);

		tv_title = (StrokeTextView) findViewById(R.id.tv_title);
	}

	private void setGallery() {
		setGallery(0);
	}

	private void setSmsPhoto(final String url) {
		// The download starts 50 ms later on the main thread; the listener then shows the bitmap,
		// or on failure shows a toast and leaves iv_cter as it was.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				UImageDrawable loader = new UImageDrawable(GalleryViewActivity.this);
				loader.setOnImageDownloadListener(new UImageDrawable.OnImageDownCompleteListener() {

					@Override
					public void onCompleted(Bitmap bm) {
						iv_cter.setImageBitmap(bm);
						iv_cter.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError() {
						Toast.makeText(GalleryViewActivity.this, R.string.toast_image_delete,
								Toast.LENGTH_SHORT).show();
					}
				});
				loader.loadImage(getString(R.string.url_sms_photo, url));
			}
		}, 50);
	}

	private void setGallery(final int nDelay) {
		// nIndex must be a valid position in GALLERY_DATA.
		item = UDefine.GALLERY_DATA.get(nIndex);

		setImageData(iv_cter, UDefine.RES_PATH(this, item.strBookID), item.strModelUrl);

		// Both arrows are reset before one is hidden at an edge: with 3 items, index 0 hides left,
		// 2 hides right and 1 shows both.
		lay_left.setVisibility(View.VISIBLE);
		lay_right.setVisibility(View.VISIBLE);

		if (nIndex == 0) {
			lay_left.setVisibility(View.GONE);
		} else if (nIndex == UDefine.GALLERY_DATA.size() - 1) {
			lay_right.setVisibility(View.GONE);
		}

		if (UDefine.GALLERY_DATA.size() == 1) {
			// With one item, index 0 takes the first branch and skips the else-if, so right is
			// hidden here.
			lay_right.setVisibility(View.GONE);
		}

		tv_title.setText(item.strTitle);
		iv_cter.setVisibility(View.VISIBLE);

		// Starting ani_show here also fires onAnimationStart, which makes lay_touch visible.
		iv_cter.startAnimation(ani_show);
	}

	/**
	 * 지정된 이미지뷰에 이미지 데이터 설정
	 * 
	 * @param view
	 *            : 대상 뷰
	 * @param basePath
	 *            : 이미지 파일 위치
	 * @param imgName
	 *            : 이미지 파일 이름
	 */
	public void setImageData(ImageView view, String basePath, String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			// INVISIBLE keeps the view's layout space.
			view.setVisibility(View.INVISIBLE);
		} else {
			String tag = (String) view.getTag();

			// The tag holds the last loaded file name, so the same image is not decoded twice.
			if (tag != null && tag.equals(imgName)) {
				view.setVisibility(View.VISIBLE);
			} else {
				UUtil.removeImageView(view);
				// The path is joined directly, so basePath must end with a separator; decodeFile
				// returns null for a missing or unreadable file, leaving the view empty.
				view.setImageBitmap(BitmapFactory.decodeFile(basePath + imgName));
				view.setTag(imgName);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Same tag caching as setImageData; only the UUtil release call before decoding differs.
	 */
	public void setBgImageData(ImageView view, String basePath, String imgName) {
		if (TextUtils.isEmpty(imgName)) {
			view.setVisibility(View.INVISIBLE);
		} else {
			String tag = (String) view.getTag();

			if (tag != null && tag.equals(imgName)) {
				view.setVisibility(View.VISIBLE);
			} else {
				UUtil.removeImageViewBackGround(view);
				view.setImageBitmap(BitmapFactory.decodeFile(basePath + imgName));
				view.setTag(imgName);
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	// 터치 이벤트
	public void onTouchClicked(View v) {
		if (isGalleryView) {
			// Visibility changes in the listener: show sets VISIBLE when it starts and hide sets
			// GONE when it ends, and INVISIBLE matches neither branch.
			if (lay_touch.getVisibility() == View.GONE) {
				lay_touch.startAnimation(ani_show);
			} else if (lay_touch.getVisibility() == View.VISIBLE) {
				lay_touch.startAnimation(ani_hide);
			}
		}
	}

	// 배경 선택 버튼
	public void onChoiceClicked(View v) {
		String strTag = (String) v.getTag();
		// The chosen view's tag becomes the index; it is saved only in onDestroy.
		bgIndex = UUtil.getInteger(strTag);
	}

	// 뒤로 가기
	public void onLeftClicked(View v) {
		// The bounds rely on setGallery hiding the arrow at each end.
		nIndex--;
		setGallery();
	}

	// 앞으로 가기
	public void onRightClicked(View v) {
		nIndex++;
		setGallery();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == ani_show) {
			lay_touch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE is set at the end so the fade finishes first.
		if (animation == ani_hide) {
			lay_touch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
