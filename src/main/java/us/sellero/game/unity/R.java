package us.sellero.game.unity;

public final class R {
	private R(){}

	public static final class attr {
		private attr(){}
		public static final int close_button_image=0x7f030055;
		public static final int default_image=0x7f030081;
		public static final int image_size_index=0x7f0300b6;
		public static final int keep_aspect_ratio=0x7f0300bb;
	}
	public static final class color {
		private color(){}
		public static final int title_bgcolor=0x7f0500f4;
		public static final int title_text_color=0x7f0500f5;
	}
	public static final class dimen {
		private dimen(){}
		public static final int activity_horizontal_margin=0x7f06004e;
		public static final int activity_vertical_margin=0x7f06004f;
	}
	public static final class drawable {
		private drawable(){}
		public static final int adpopcorn_pmanglogo=0x7f070056;
		public static final int btn_close=0x7f07005c;
	}
	public static final class id {
		private id(){}
		public static final int height=0x7f08008c;
		public static final int none=0x7f0800fb;
		public static final int nwWebView_buttonExit=0x7f080100;
		public static final int nwWebView_topView=0x7f080103;
		public static final int nwWebView_txt_title=0x7f080104;
		public static final int nwWebView_webView=0x7f080105;
		public static final int nwWebView_webViewParent=0x7f080106;
		public static final int web_view_root=0x7f0801f1;
		public static final int width=0x7f0801f6;
	}
	public static final class layout {
		private layout(){}
		public static final int activity_nw=0x7f0b001d;
		public static final int nwwebview_event=0x7f0b0061;
	}
	public static final class menu {
		private menu(){}
		public static final int nw=0x7f0c0001;
	}
	public static final class raw {
		private raw(){}
		public static final int gcm_notification_sound=0x7f0e0000;
	}
	public static final class string {
		private string(){}
		public static final int title_event=0x7f0f01c4;
		public static final int title_guide=0x7f0f01c5;
	}
	public static final class styleable {
		private styleable(){}
		public static final int adfresca_close_button_image = 0;
		public static final int adfresca_default_image = 1;
		public static final int adfresca_image_size_index = 2;
		public static final int adfresca_keep_aspect_ratio = 3;
		public static final int[] adfresca = {
			0x7f030055, 0x7f030081, 0x7f0300b6, 0x7f0300bb
		};
	}
}
