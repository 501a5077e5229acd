// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which is not served.
package com.warkiz.widget;

/** One move of an IndicatorSeekBar. */
public class SeekParams {
   /** The text of the tick the bar is on. */
   public final String tickText;

   SeekParams(String tickText) {
      this.tickText = tickText;
   }
}
