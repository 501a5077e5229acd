// Stand-in for the Google Mobile Ads SDK, which is not served: it never fills.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

/** The slot for a native ad's main image or video. */
public class MediaView extends FrameLayout {
   private ImageView.ScaleType imageScaleType;
   private MediaContent mediaContent;

   public MediaView(Context context) {
      super(context);
   }

   public MediaView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setImageScaleType(ImageView.ScaleType imageScaleType) {
      this.imageScaleType = imageScaleType;
   }

   public void setMediaContent(MediaContent mediaContent) {
      this.mediaContent = mediaContent;
   }
}
