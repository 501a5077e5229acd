// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which is not served.
package com.warkiz.widget;

public interface OnSeekChangeListener {
   /** The bar moved, by touch or by setProgress. */
   void onSeeking(SeekParams seekParams);

   /** A touch on the bar starts. */
   void onStartTrackingTouch(IndicatorSeekBar seekBar);

   /** A touch on the bar ends. */
   void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
