// Stand-in for Android Image Cropper (com.theartofdev.edmodo.cropper), which is not served.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image and crops it. The crop window is the whole image until a drag on the view draws
 * one (the drag's start and end are opposite corners); a tap clears it again.
 */
public class CropImageView extends ImageView {
   private final Handler mainHandler = new Handler(Looper.getMainLooper());
   private final Paint windowPaint = new Paint();
   private Bitmap bitmap;
   /** The crop window in view coordinates, or null for the whole image. */
   private RectF window;
   private float downX;
   private float downY;
   /** Counts setImageUriAsync calls, so that only the latest one's image is shown. */
   private int loads;
   private OnCropImageCompleteListener listener;

   public CropImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setScaleType(ScaleType.FIT_CENTER);
      windowPaint.setStyle(Paint.Style.STROKE);
      windowPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
      windowPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
   }

   public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
      this.listener = listener;
   }

   /** Decodes the image off the main thread (a content: or file: Uri, or a plain path), then shows it. */
   public void setImageUriAsync(Uri uri) {
      int load = ++loads;
      new Thread(() -> {
         Bitmap decoded = null;
         try (InputStream in = uri.getScheme() == null
               ? new FileInputStream(uri.getPath())
               : getContext().getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in);
         } catch (IOException e) {
            Log.e("CropImageView", "Cannot read " + uri, e);
         }
         Bitmap shown = decoded;
         mainHandler.post(() -> {
            if (load == loads) {
               bitmap = shown;
               window = null;
               setImageBitmap(shown);
            }
         });
      }).start();
   }

   /**
    * Crops the shown image to the crop window and writes it as JPEG to uri off the main thread,
    * then tells the listener on the main thread. Nothing is written while no image is shown.
    */
   public void saveCroppedImageAsync(Uri uri) {
      Bitmap source = bitmap;
      if (source == null) {
         Log.w("CropImageView", "No image to crop yet");
         return;
      }
      Rect crop = cropRect(source);
      new Thread(() -> {
         Bitmap cropped =
               Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
         try (OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
         } catch (IOException e) {
            Log.e("CropImageView", "Cannot write " + uri, e);
            return;
         }
         mainHandler.post(() -> {
            if (listener != null) {
               listener.onCropImageComplete(this, new CropResult(uri));
            }
         });
      }).start();
   }

   /** The crop window in the bitmap's pixels, clipped to the bitmap. */
   private Rect cropRect(Bitmap source) {
      Rect whole = new Rect(0, 0, source.getWidth(), source.getHeight());
      if (window == null) {
         return whole;
      }
      RectF mapped = new RectF(window);
      mapped.offset(-getPaddingLeft(), -getPaddingTop());
      Matrix toBitmap = new Matrix();
      getImageMatrix().invert(toBitmap);
      toBitmap.mapRect(mapped);
      Rect crop = new Rect();
      mapped.round(crop);
      return crop.intersect(whole) ? crop : whole;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (bitmap == null) {
         return false;
      }
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            // The pager would otherwise take a sideways drag as a page swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
            downX = event.getX();
            downY = event.getY();
            return true;
         case MotionEvent.ACTION_MOVE:
         case MotionEvent.ACTION_UP:
            window = new RectF(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                  Math.max(downX, event.getX()), Math.max(downY, event.getY()));
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                  && (window.width() < slop || window.height() < slop)) {
               window = null;
            }
            invalidate();
            return true;
         default:
            return false;
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (window != null) {
         canvas.drawRect(window, windowPaint);
      }
   }

   public interface OnCropImageCompleteListener {
      void onCropImageComplete(CropImageView view, CropResult result);
   }

   /** The outcome of saveCroppedImageAsync. */
   public static class CropResult {
      private final Uri uri;

      CropResult(Uri uri) {
         this.uri = uri;
      }

      /** The Uri the cropped image was written to, as given to saveCroppedImageAsync. */
      public Uri getUri() {
         return uri;
      }
   }
}
