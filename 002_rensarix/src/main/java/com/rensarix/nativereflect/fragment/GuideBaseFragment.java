/*
 * Shared helpers for the guide pages: colouring a character range of tip text, finding the host
 * activity as a GuideCallback, and leaving the guide by triggering the activity's back navigation.
 */
package com.rensarix.nativereflect.fragment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.GuideCallback;

public class GuideBaseFragment extends Fragment {

    /**
     * Wraps the string in a new SpannableString. The end index is exclusive, and
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
     */
    protected SpannableString setSpan(String target, int start, int end) {
        SpannableString span = new SpannableString(target);
        span.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.guide_text_yellow_view)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    /**
     * Adds the colour to the given span and returns that same object, so calls can be chained to
     * colour several ranges.
     */
    protected SpannableString setSpan(SpannableString span, int start, int end) {
        span.setSpan(
                new ForegroundColorSpan(getActivity().getResources().getColor(R.color.guide_text_yellow_view)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
  /**
   * Returns null when the host does not implement GuideCallback, so every caller null-checks the
   * result.
   */
  protected GuideCallback getCallback(){
      if(getActivity() instanceof GuideCallback){
        return   (GuideCallback)getActivity();
      }
      return null;
  }
  protected void exit(){
      getActivity().onBackPressed();
  }
}
