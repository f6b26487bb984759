package com.fentevia;

public final class R {
	public static final class attr {
		public static final int civ_border=0x7f0100c8;
		public static final int civ_borderColor=0x7f0100c9;
		public static final int civ_borderWidth=0x7f0100ca;
		public static final int civ_selector=0x7f0100cb;
		public static final int civ_selectorColor=0x7f0100cc;
		public static final int civ_selectorStrokeColor=0x7f0100cd;
		public static final int civ_selectorStrokeWidth=0x7f0100ce;
		public static final int civ_shadow=0x7f0100cf;
		public static final int civ_shadowRadius=0x7f0100d0;
		public static final int civ_shadowDx=0x7f0100d1;
		public static final int civ_shadowDy=0x7f0100d2;
		public static final int civ_shadowColor=0x7f0100d3;
		public static final int circularImageViewDefault=0x7f0100d4;
		public static final int isAnimated=0x7f0100d5;
		public static final int isFlipped=0x7f0100d6;
		public static final int flipDrawable=0x7f0100d7;
		public static final int flipDuration=0x7f0100d8;
		public static final int flipInterpolator=0x7f0100d9;
		public static final int flipRotations=0x7f0100da;
		public static final int reverseRotation=0x7f0100db;
		public static final int corner_radius=0x7f0100dc;
	}
	public static final class bool {
		public static final int default_fiv_isAnimated=0x7f070007;
		public static final int default_fiv_isFlipped=0x7f070008;
		public static final int default_fiv_isRotationReversed=0x7f070009;
	}
	
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f090042;
	}
	public static final class id {
		public static final int none=0x7f0b000f;
		public static final int x=0x7f0b0023;
		public static final int y=0x7f0b0024;
		public static final int z=0x7f0b0025;
	}
	public static final class integer {
		public static final int default_fiv_duration=0x7f0a0003;
		public static final int default_fiv_rotations=0x7f0a0004;
	}
	public static final class styleable {
		
		public static final int[] CircularImageView={
			attr.civ_border, attr.civ_borderColor, attr.civ_borderWidth,
			attr.civ_selector, attr.civ_selectorColor, attr.civ_selectorStrokeColor,
			attr.civ_selectorStrokeWidth, attr.civ_shadow, attr.civ_shadowRadius,
			attr.civ_shadowDx, attr.civ_shadowDy, attr.civ_shadowColor};
		
		public static final int CircularImageView_civ_border=0;
		public static final int CircularImageView_civ_borderColor=1;
		public static final int CircularImageView_civ_borderWidth=2;
		public static final int CircularImageView_civ_selector=3;
		public static final int CircularImageView_civ_selectorColor=4;
		public static final int CircularImageView_civ_selectorStrokeColor=5;
		public static final int CircularImageView_civ_selectorStrokeWidth=6;
		public static final int CircularImageView_civ_shadow=7;
		public static final int CircularImageView_civ_shadowColor=11;
		public static final int CircularImageView_civ_shadowDx=9;
		public static final int CircularImageView_civ_shadowDy=10;
		public static final int CircularImageView_civ_shadowRadius=8;
		public static final int[] CircularImageViewStyle={
			attr.circularImageViewDefault};
		public static final int CircularImageViewStyle_circularImageViewDefault=0;
		public static final int[] FlipImageView={
			attr.isAnimated, attr.isFlipped, attr.flipDrawable,
			attr.flipDuration, attr.flipInterpolator, attr.flipRotations,
			attr.reverseRotation};
		public static final int FlipImageView_isAnimated=0;
		public static final int FlipImageView_isFlipped=1;
		public static final int FlipImageView_flipDrawable=2;
		public static final int FlipImageView_flipDuration=3;
		public static final int FlipImageView_flipInterpolator=4;
		public static final int FlipImageView_flipRotations=5;
		public static final int FlipImageView_reverseRotation=6;
		public static final int[] RoundedImageView={
			attr.corner_radius};
		public static final int RoundedImageView_corner_radius=0;
	}
}
