/*
 * Binds the edit screen layout: an image pager, cancel and done controls for editing and cropping,
 * undo and redo images, tool and filter lists, a disabled overlay view and the save bottom sheet.
 * The inflate overloads inflate R.layout.fragment_edit and call bind. bind first resolves the
 * bottom sheet subtree and hands it to BottomSheetSaveBinding.bind, then looks up the remaining
 * views in order, throwing with the resource name of the first one missing. The result exposes the
 * sheet's own views through the nested bottomSheetSave field.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.branenex.documentscanner.R;

public final class FragmentEditBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Nested binding for the save bottom sheet; its close button, save button and quality seek bar
   * are reached through this field rather than through fields of this class.
   */
  @NonNull
  public final BottomSheetSaveBinding bottomSheetSave;

  @NonNull
  public final ViewPager2 imageEditPager;

  @NonNull
  public final ImageView imgCancel;

  @NonNull
  public final ImageView imgCropDone;

  @NonNull
  public final ImageView imgEditDone;

  @NonNull
  public final ImageView redoImage;

  @NonNull
  public final ImageView undoImage;

  /**
   * Inner ConstraintLayout found by R.id.rootView; it is a separate view from the
   * CoordinatorLayout kept in the private rootView field.
   */
  @NonNull
  public final ConstraintLayout contentRoot;

  @NonNull
  public final RecyclerView rvConstraintTools;

  @NonNull
  public final RecyclerView rvFilterView;

  /**
   * View looked up by R.id.view_disabled and exposed for callers to show or hide.
   */
  @NonNull
  public final View viewDisabled;

  private FragmentEditBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomSheetSaveBinding bottomSheetSave, @NonNull ViewPager2 imageEditPager,
      @NonNull ImageView cancelImage, @NonNull ImageView cropDoneImage,
      @NonNull ImageView editDoneImage, @NonNull ImageView redoImage, @NonNull ImageView undoImage,
      @NonNull ConstraintLayout contentRoot, @NonNull RecyclerView toolsRecycler,
      @NonNull RecyclerView filterRecycler, @NonNull View disabledView) {
    this.rootView = rootView;
    this.bottomSheetSave = bottomSheetSave;
    this.imageEditPager = imageEditPager;
    this.imgCancel = cancelImage;
    this.imgCropDone = cropDoneImage;
    this.imgEditDone = editDoneImage;
    this.redoImage = redoImage;
    this.undoImage = undoImage;
    this.contentRoot = contentRoot;
    this.rvConstraintTools = toolsRecycler;
    this.rvFilterView = filterRecycler;
    this.viewDisabled = disabledView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the CoordinatorLayout root comes back directly; a parent, when
    // given, only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.fragment_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.bottom_sheet_save;
      // Found as a plain View because BottomSheetSaveBinding.bind does its own lookups and casts
      // it to FrameLayout.
      View bottomSheetSave = rootView.findViewById(id);
      if (bottomSheetSave == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups here, so a view missing inside the sheet
      // throws from BottomSheetSaveBinding with that view's name, even if views later in this
      // method are also missing.
      BottomSheetSaveBinding bindingBottomSheetSave = BottomSheetSaveBinding.bind(bottomSheetSave);

      id = R.id.image_edit_pager;
      ViewPager2 imageEditPager = rootView.findViewById(id);
      if (imageEditPager == null) {
        break missingId;
      }

      id = R.id.img_cancel;
      ImageView cancelImage = rootView.findViewById(id);
      if (cancelImage == null) {
        break missingId;
      }

      id = R.id.img_crop_done;
      ImageView cropDoneImage = rootView.findViewById(id);
      if (cropDoneImage == null) {
        break missingId;
      }

      id = R.id.img_edit_done;
      ImageView editDoneImage = rootView.findViewById(id);
      if (editDoneImage == null) {
        break missingId;
      }

      id = R.id.imgRedo;
      ImageView redoImage = rootView.findViewById(id);
      if (redoImage == null) {
        break missingId;
      }

      id = R.id.imgUndo;
      ImageView undoImage = rootView.findViewById(id);
      if (undoImage == null) {
        break missingId;
      }

      // This id must resolve to a ConstraintLayout, since findViewById returns the typed value
      // assigned here; a view of another type under this id throws ClassCastException.
      id = R.id.rootView;
      ConstraintLayout contentRoot = rootView.findViewById(id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.rvConstraintTools;
      RecyclerView toolsRecycler = rootView.findViewById(id);
      if (toolsRecycler == null) {
        break missingId;
      }

      id = R.id.rvFilterView;
      RecyclerView filterRecycler = rootView.findViewById(id);
      if (filterRecycler == null) {
        break missingId;
      }

      id = R.id.view_disabled;
      View disabledView = rootView.findViewById(id);
      if (disabledView == null) {
        break missingId;
      }

      // The root passed to bind must be a CoordinatorLayout, or this cast throws after every
      // lookup has passed.
      return new FragmentEditBinding((CoordinatorLayout) rootView, bindingBottomSheetSave,
          imageEditPager, cancelImage, cropDoneImage, editDoneImage, redoImage, undoImage,
          contentRoot, toolsRecycler, filterRecycler, disabledView);
    }
    // Names the first failing id in lookup order, starting with bottom_sheet_save, then
    // image_edit_pager, and so on.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
