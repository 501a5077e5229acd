// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), which is not served.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A seek bar with one tick per text of the layout's android:entries, first tick at progress 0; each
 * text is drawn under its tick.
 */
public class IndicatorSeekBar extends SeekBar {
   private final CharSequence[] tickTexts;
   private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

   public IndicatorSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
      tickTexts = a.getTextArray(0);
      a.recycle();
      setMax(tickTexts.length - 1);
      textPaint.setColor(Color.DKGRAY);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
            getResources().getDisplayMetrics()));
      setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
            getPaddingBottom() + Math.round(textPaint.getTextSize() * 1.5f));
   }

   @Override
   protected synchronized void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float width = getWidth() - getPaddingLeft() - getPaddingRight();
      for (int i = 0; i < tickTexts.length; i++) {
         float x = getPaddingLeft() + width * i / Math.max(1, tickTexts.length - 1);
         canvas.drawText(tickTexts[i].toString(), x, getHeight() - textPaint.descent(), textPaint);
      }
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
            listener.onStartTrackingTouch(IndicatorSeekBar.this);
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            listener.onStopTrackingTouch(IndicatorSeekBar.this);
         }
      });
   }
}
