/*
 * Binds a small layout holding one EditText for a group name under a RelativeLayout. The inflate
 * overloads inflate R.layout.selection_view and call bind, which requires
 * R.id.et_selection_group_name and throws naming it if absent.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branenex.documentscanner.R;

public final class SelectionViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only view this binding exposes; callers read the entered group name from it.
   */
  @NonNull
  public final EditText etSelectionGroupName;

  private SelectionViewBinding(@NonNull RelativeLayout rootView, @NonNull EditText groupNameEdit) {
    this.rootView = rootView;
    this.etSelectionGroupName = groupNameEdit;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and returns the layout root; addView attaches it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.selection_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectionViewBinding bind(@NonNull View rootView) {
    // Look up the required view; if it is missing, break out with its id.
    int id;
    missingId: {
      id = R.id.et_selection_group_name;
      EditText groupNameEdit = rootView.findViewById(id);
      if (groupNameEdit == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new SelectionViewBinding((RelativeLayout) rootView, groupNameEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
