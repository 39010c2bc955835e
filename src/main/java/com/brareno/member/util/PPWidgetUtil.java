package com.brareno.member.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

/**
 * UI 관련 유틸
 */
public class PPWidgetUtil {
  private static PPLogger logger = PPLoggerFactory.getLogger(PPWidgetUtil.class);
  /**
   * 기본 폰트 (시스템 기본으로)
   */
  private static final Typeface PP_DEFAULT_FONT = Typeface.DEFAULT;
  /**
   * android 속성 namespace
   */
  private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

  /**
   * 키보드 숨기기
   *
   * @param context Context
   * @return 결과 (성공여부)
   */
  public static boolean isHideKeyboard(final Context context, final IBinder appToken) {
    try {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // Returns false, not an exception, when the service is missing or the token is invalid;
      // failures are only logged.
      return imm.hideSoftInputFromWindow(appToken, 0);
    } catch (Throwable e) {
      logger.w("hide keyboard failed", e);
      return false;
    }
  }

  /**
   * textView 문자열 형식으로 텍스트 설정
   * textView의 tag에 초기 text 포맷을 가지고 문자열 설정한다.
   * textView의 text 값을 변경하기 때문에 반복적으로 호출시 이전의 포맷을 가져오는 경우가 있기 때문에 textView의 tag(TextView.getTag()) 사용
   *
   * @param textView    textView
   * @param formatArgs  포맷 형식에 맞게 textView의 text 설정
   */
  public static void applyFormatArg(final TextView textView, final Object... formatArgs) {
    // The original text is kept in the tag on the first call, so later calls format from the
    // template, not from the already formatted text. Callers must not use the tag for anything
    // else.
    String format = (String) textView.getTag();

    if (format == null) {
      format = textView.getText().toString();
      textView.setTag(format);
    }

    textView.setText(String.format(format, formatArgs));
  }

  /**
   * TypedArray 존재하지 않아 AttributeSet을 통해서 값이 로드될떄 context없이 사용할 수 있는 메소드
   *
   * @param res            Resources
   * @param attrs          AttributeSe
   * @param attributeName  attrs에서의 attribute 이름을 통해 attribute값에 해당하는 Resource의 String을 반환한다.
   * @return String
   */
  public static String getAttrString(final Resources res, final AttributeSet attrs, final String attributeName) {
    // Literal values return as they are; resource references are resolved. A missing string falls
    // back to the resource entry name. A missing attribute returns null.
    int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, attributeName, -1);
    if (resId == -1) {
      return attrs.getAttributeValue(ANDROID_SCHEMA, attributeName);
    }

    try {
      return res.getString(resId);
    } catch (Resources.NotFoundException e) {
      logger.w("resource not found. need localization? ", e);
    }

    return res.getResourceEntryName(resId);
  }

  /**
   * 기본 폰트 설정
   *
   * @param rootView 폰트를 변경하고자 하는 최상위 View
   */
  public static void setGlobalFont(final View rootView) {
    if (rootView == null) {
      return;
    }

    // Walks the whole tree; views that are neither groups nor TextViews are left as they are.
    if (rootView instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) rootView;
      for (int i = 0; i < vg.getChildCount(); i++) {
        View childView = vg.getChildAt(i);
        setGlobalFont(childView);
      }
    } else if (rootView instanceof TextView) {
      ((TextView) rootView).setTypeface(PP_DEFAULT_FONT);
    }
  }

  /**
   * dp 값에 대한 실제 이미지 픽셀 값을 반환한다.
   *
   * @param context Context
   * @param dp      dp사이즈
   * @return dp에 해당하는 픽셀값
   */
  public static int getDpToPixel(final Context context, final float dp) {
    Resources r = context.getResources();
    DisplayMetrics metrics = r.getDisplayMetrics();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    // Truncates toward zero, so 1.5dp at density 1.0 yields 1 pixel.
    return (int) px;
  }
}
