/*
 * Supplies an `InputFilter` that deletes whitespace from text as it is typed or pasted.
 */
package com.brareno.member.util;

import android.text.InputFilter;
import android.text.Spanned;

public class PPInputFilterUtil {

  public static InputFilter getNonSpaceInputFilter() {
    return new NonSpaceInputFilter();
  }


  /**
   * space를 입력할 수 없게 하는 InputFilter
   */
  private static class NonSpaceInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
      StringBuilder sb = new StringBuilder();
      // Only the inserted range is rebuilt without whitespace and returned as the replacement, so
      // pasting "a b" inserts "ab" and typing a lone space inserts nothing.
      for (int i = start; i < end; i++) {
        if (!Character.isWhitespace(charSequence.charAt(i))) {
          sb.append(charSequence.charAt(i));
        }
      }
      return sb.toString();
    }
  }
}
