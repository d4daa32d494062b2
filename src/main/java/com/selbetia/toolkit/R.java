package com.selbetia.toolkit;

public final class R {
    public static final class attr {
        public static final int keypadStyle=0x7f01016c;
        public static final int content=0x7f010165;
        public static final int handle=0x7f010166;
        public static final int orientation=0x7f010167;
        public static final int bottomOffset=0x7f010168;
        public static final int topOffset=0x7f010169;
        public static final int allowSingleTap=0x7f01016a;
        public static final int animateOnClick=0x7f01016b;
        public static final int buttonSpacing=0x7f01016d;
        public static final int buttonTextStyle=0x7f01016e;
        public static final int buttonBackground=0x7f01016f;
        public static final int leftButtonText=0x7f010170;
        public static final int leftButtonImage=0x7f010171;
        public static final int leftButtonTextStyle=0x7f010172;
        public static final int leftButtonImageTint=0x7f010173;
        public static final int leftButtonBackground=0x7f010174;
        public static final int leftButtonEnabled=0x7f010175;
        public static final int rightButtonText=0x7f010176;
        public static final int rightButtonImage=0x7f010177;
        public static final int rightButtonTextStyle=0x7f010178;
        public static final int rightButtonImageTint=0x7f010179;
        public static final int rightButtonBackground=0x7f01017a;
        public static final int rightButtonEnabled=0x7f01017b;
        public static final int invertNumbers=0x7f01017c;
        public static final int outputView=0x7f01017d;
        public static final int outputFormat=0x7f01017e;
        public static final int decimalPlaces=0x7f01017f;
        public static final int showCommas=0x7f010180;
        public static final int zeroPlaceholder=0x7f010181;
        public static final int maximumValue=0x7f010182;
        public static final int font=0x7f010183;
        public static final int drawableTint=0x7f010184;
        public static final int tint=0x7f010185;
    }
    public static final class styleable {
        public static final int iM3Keypad_keypadStyle=0;
        public static final int iM3Keypad_buttonSpacing=1;
        public static final int iM3Keypad_buttonTextStyle=2;
        public static final int iM3Keypad_buttonBackground=3;
        public static final int iM3Keypad_leftButtonText=4;
        public static final int iM3Keypad_leftButtonImage=5;
        public static final int iM3Keypad_leftButtonTextStyle=6;
        public static final int iM3Keypad_leftButtonImageTint=7;
        public static final int iM3Keypad_leftButtonBackground=8;
        public static final int iM3Keypad_leftButtonEnabled=9;
        public static final int iM3Keypad_rightButtonText=10;
        public static final int iM3Keypad_rightButtonImage=11;
        public static final int iM3Keypad_rightButtonTextStyle=12;
        public static final int iM3Keypad_rightButtonImageTint=13;
        public static final int iM3Keypad_rightButtonBackground=14;
        public static final int iM3Keypad_rightButtonEnabled=15;
        public static final int iM3Keypad_invertNumbers=16;
        public static final int iM3Keypad_outputView=17;
        public static final int iM3Keypad_outputFormat=18;
        public static final int iM3Keypad_decimalPlaces=19;
        public static final int iM3Keypad_showCommas=20;
        public static final int iM3Keypad_zeroPlaceholder=21;
        public static final int iM3Keypad_maximumValue=22;
        public static final int iM3DrawerView_content=0;
        public static final int iM3DrawerView_handle=1;
        public static final int iM3DrawerView_orientation=2;
        public static final int iM3DrawerView_bottomOffset=3;
        public static final int iM3DrawerView_topOffset=4;
        public static final int iM3DrawerView_allowSingleTap=5;
        public static final int iM3DrawerView_animateOnClick=6;
        public static final int iM3TextView_font=0;
        public static final int iM3TextView_drawableTint=1;
        public static final int iM3TintImageView_tint=0;
        public static final int[] iM3Keypad={
        	0x7f01016c, 0x7f01016d, 0x7f01016e, 0x7f01016f,
        	0x7f010170, 0x7f010171, 0x7f010172, 0x7f010173,
        	0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177,
        	0x7f010178, 0x7f010179, 0x7f01017a, 0x7f01017b,
        	0x7f01017c, 0x7f01017d, 0x7f01017e, 0x7f01017f,
        	0x7f010180, 0x7f010181, 0x7f010182
        };
        public static final int[] iM3DrawerView={
        	0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168,
        	0x7f010169, 0x7f01016a, 0x7f01016b
        };
        public static final int[] iM3TextView={
        	0x7f010183, 0x7f010184
        };
        public static final int[] iM3TintImageView={
        	0x7f010185
        };
    };
    public static final class layout {
        public static final int keypad=0x7f030046;
    };
    public static final class id {
        public static final int keypad_row_1=0x7f0e0130;
        public static final int keypad_row_2=0x7f0e0131;
        public static final int keypad_row_3=0x7f0e0132;
        public static final int keypad_btn_left=0x7f0e0133;
        public static final int keypad_img_btn_left=0x7f0e0134;
        public static final int keypad_btn_0=0x7f0e0135;
        public static final int keypad_btn_right=0x7f0e0136;
        public static final int keypad_img_btn_right=0x7f0e0137;
        public static final int horizontal=0x7f0e0075;
        public static final int vertical=0x7f0e0076;
    };
};
