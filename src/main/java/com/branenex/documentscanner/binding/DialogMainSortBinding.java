/*
 * Binds the sort dialog's twelve views, six clickable rows and six radio buttons, to typed fields.
 * inflate creates the tree unattached, optionally adds it to a given parent, and hands the root to
 * bind. bind checks the rows first and then the radios, one id at a time. It builds the instance
 * only when all twelve are found and otherwise throws for the first missing id. Every field is
 * final and set once, so one binding stays tied to one inflated tree.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branenex.documentscanner.R;

/**
 * Binding for R.layout.dialog_main_sort: six clickable rows, one per sort order, each holding a
 * radio that the rows' click listeners check by hand.
 */
public final class DialogMainSortBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each layout* row has a radioSort* field with the same suffix, such as layoutNameAToZ with
   * radioSortNameAToZ.
   */
  @NonNull
  public final LinearLayout layoutCreationTimeAsc;

  @NonNull
  public final LinearLayout layoutCreationTimeDesc;

  @NonNull
  public final LinearLayout layoutModifiedTimeAsc;

  @NonNull
  public final LinearLayout layoutModifiedTimeDesc;

  @NonNull
  public final LinearLayout layoutNameAToZ;

  @NonNull
  public final LinearLayout layoutNameZToA;

  /**
   * The radios are stored as six independent fields. Nothing in this binding links them, so
   * keeping only one checked is left to the code that uses them.
   */
  @NonNull
  public final RadioButton radioSortCreationTimeAsc;

  @NonNull
  public final RadioButton radioSortCreationTimeDesc;

  @NonNull
  public final RadioButton radioSortModifiedTimeAsc;

  @NonNull
  public final RadioButton radioSortModifiedTimeDesc;

  @NonNull
  public final RadioButton radioSortNameAToZ;

  @NonNull
  public final RadioButton radioSortNameZToA;

  /**
   * Six parameters share the type LinearLayout and six share RadioButton. Swapping two of them
   * still compiles, so argument order must match the lookups in bind.
   */
  private DialogMainSortBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCreationTimeAsc, @NonNull LinearLayout layoutCreationTimeDesc,
      @NonNull LinearLayout layoutModifiedTimeAsc, @NonNull LinearLayout layoutModifiedTimeDesc,
      @NonNull LinearLayout layoutNameAToZ, @NonNull LinearLayout layoutNameZToA,
      @NonNull RadioButton radioSortCreationTimeAsc, @NonNull RadioButton radioSortCreationTimeDesc,
      @NonNull RadioButton radioSortModifiedTimeAsc, @NonNull RadioButton radioSortModifiedTimeDesc,
      @NonNull RadioButton radioSortNameAToZ, @NonNull RadioButton radioSortNameZToA) {
    this.rootView = rootView;
    this.layoutCreationTimeAsc = layoutCreationTimeAsc;
    this.layoutCreationTimeDesc = layoutCreationTimeDesc;
    this.layoutModifiedTimeAsc = layoutModifiedTimeAsc;
    this.layoutModifiedTimeDesc = layoutModifiedTimeDesc;
    this.layoutNameAToZ = layoutNameAToZ;
    this.layoutNameZToA = layoutNameZToA;
    this.radioSortCreationTimeAsc = radioSortCreationTimeAsc;
    this.radioSortCreationTimeDesc = radioSortCreationTimeDesc;
    this.radioSortModifiedTimeAsc = radioSortModifiedTimeAsc;
    this.radioSortModifiedTimeDesc = radioSortModifiedTimeDesc;
    this.radioSortNameAToZ = radioSortNameAToZ;
    this.radioSortNameZToA = radioSortNameZToA;
  }

  /**
   * Returns the LinearLayout cast from the view passed to bind.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMainSortBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent gives the root no LayoutParams from the XML. This matters if the view is
    // later added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMainSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here and the view is added by hand below. With attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.dialog_main_sort, parent, false);
    // The view is added only after inflation with attach false, so the root passed to bind is the
    // dialog's own LinearLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMainSortBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    // Any break skips the return and lands on the throw, where id is the last assigned id, namely
    // the missing one.
    missingId: {
      // The order is the six rows and then the six radios. If layout_name_z_to_a and
      // radio_sort_name_a_to_z are both absent, layout_name_z_to_a is reported because the rows
      // are checked first.
      id = R.id.layout_creation_time_asc;
      LinearLayout layoutCreationTimeAsc = rootView.findViewById(id);
      if (layoutCreationTimeAsc == null) {
        break missingId;
      }

      id = R.id.layout_creation_time_desc;
      LinearLayout layoutCreationTimeDesc = rootView.findViewById(id);
      if (layoutCreationTimeDesc == null) {
        break missingId;
      }

      id = R.id.layout_modified_time_asc;
      LinearLayout layoutModifiedTimeAsc = rootView.findViewById(id);
      if (layoutModifiedTimeAsc == null) {
        break missingId;
      }

      id = R.id.layout_modified_time_desc;
      LinearLayout layoutModifiedTimeDesc = rootView.findViewById(id);
      if (layoutModifiedTimeDesc == null) {
        break missingId;
      }

      id = R.id.layout_name_a_to_z;
      LinearLayout layoutNameAToZ = rootView.findViewById(id);
      if (layoutNameAToZ == null) {
        break missingId;
      }

      id = R.id.layout_name_z_to_a;
      LinearLayout layoutNameZToA = rootView.findViewById(id);
      if (layoutNameZToA == null) {
        break missingId;
      }

      // By this point all six rows are found, so a failure from here on always names a radio id.
      id = R.id.radio_sort_creation_time_asc;
      RadioButton radioSortCreationTimeAsc = rootView.findViewById(id);
      if (radioSortCreationTimeAsc == null) {
        break missingId;
      }

      id = R.id.radio_sort_creation_time_desc;
      RadioButton radioSortCreationTimeDesc = rootView.findViewById(id);
      if (radioSortCreationTimeDesc == null) {
        break missingId;
      }

      id = R.id.radio_sort_modified_time_asc;
      RadioButton radioSortModifiedTimeAsc = rootView.findViewById(id);
      if (radioSortModifiedTimeAsc == null) {
        break missingId;
      }

      id = R.id.radio_sort_modified_time_desc;
      RadioButton radioSortModifiedTimeDesc = rootView.findViewById(id);
      if (radioSortModifiedTimeDesc == null) {
        break missingId;
      }

      id = R.id.radio_sort_name_a_to_z;
      RadioButton radioSortNameAToZ = rootView.findViewById(id);
      if (radioSortNameAToZ == null) {
        break missingId;
      }

      id = R.id.radio_sort_name_z_to_a;
      RadioButton radioSortNameZToA = rootView.findViewById(id);
      if (radioSortNameZToA == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new DialogMainSortBinding((LinearLayout) rootView, layoutCreationTimeAsc,
          layoutCreationTimeDesc, layoutModifiedTimeAsc, layoutModifiedTimeDesc, layoutNameAToZ,
          layoutNameZToA, radioSortCreationTimeAsc, radioSortCreationTimeDesc,
          radioSortModifiedTimeAsc, radioSortModifiedTimeDesc, radioSortNameAToZ,
          radioSortNameZToA);
    }
    // Reached only through a break, carrying the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as NullPointerException, with the package-qualified resource name
    // from getResourceName in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
