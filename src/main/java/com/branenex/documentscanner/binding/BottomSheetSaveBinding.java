package com.branenex.documentscanner.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.branenex.documentscanner.R;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * A view binding for the save bottom sheet.
 */
public final class BottomSheetSaveBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final FrameLayout layoutBottomSheet;

  @NonNull
  public final IndicatorSeekBar seekBarQuality;

  private BottomSheetSaveBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
      @NonNull MaterialButton saveButton, @NonNull FrameLayout container,
      @NonNull IndicatorSeekBar seekBarQuality) {
    this.rootView = rootView;
    this.cancelButton = closeButton;
    this.saveButton = saveButton;
    this.layoutBottomSheet = container;
    this.seekBarQuality = seekBarQuality;
  }

  /**
   * There is no inflate or getRoot. This binding attaches to a view already inside another layout,
   * as FragmentEditBinding does with bottom_sheet_save.
   */
  @NonNull
  public static BottomSheetSaveBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_bottom_sheet_close;
      ImageView closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.btn_save_document;
      MaterialButton saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      // The root doubles as container. This cast comes after the first two lookups, so missing ids
      // are reported before a wrong root type surfaces as ClassCastException.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.seek_bar_quality;
      IndicatorSeekBar seekBarQuality = rootView.findViewById(id);
      if (seekBarQuality == null) {
        break missingId;
      }

      return new BottomSheetSaveBinding((FrameLayout) rootView, closeButton, saveButton, container,
          seekBarQuality);
    }
    // Reached only through a break, carrying the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
