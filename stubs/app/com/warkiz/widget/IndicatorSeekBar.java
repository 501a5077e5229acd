// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which is not served.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar with one tick per text of the layout's android:entries, first tick at progress 0.
 */
public class IndicatorSeekBar extends SeekBar {
   private final CharSequence[] tickTexts;

   public IndicatorSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
      tickTexts = a.getTextArray(0);
      a.recycle();
      setMax(tickTexts.length - 1);
   }

   /** Tells listener of every move, with the text of the tick the bar is on, and of each touch. */
   public void setOnSeekChangeListener(OnSeekChangeListener listener) {
      setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            listener.onSeeking(new SeekParams(tickTexts[progress].toString()));
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
            listener.a(IndicatorSeekBar.this);
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            listener.b(IndicatorSeekBar.this);
         }
      });
   }
}
