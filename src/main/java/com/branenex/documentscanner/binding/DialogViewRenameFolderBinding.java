/*
 * Binds the rename-folder dialog layout: a name EditText, rename and cancel TextViews acting as
 * buttons, a label and a divider view. The inflate overloads inflate
 * R.layout.dialog_view_rename_folder and defer to bind, which checks the five ids in a fixed order
 * and throws for the first one absent. The caller reads the typed edit text and buttons and shows
 * getRoot in the dialog.
 */
package com.branenex.documentscanner.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.branenex.documentscanner.R;

public final class DialogViewRenameFolderBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView renameButton;

  @NonNull
  public final TextView renameCancelButton;

  /**
   * The text field whose contents hold the new folder name; bind takes it from
   * R.id.et_folder_rename.
   */
  @NonNull
  public final EditText etFolderRename;

  @NonNull
  public final View divider;

  private DialogViewRenameFolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView renameButton, @NonNull TextView renameCancelButton,
      @NonNull EditText folderNameEdit, @NonNull TextView textView2, @NonNull View divider) {
    this.rootView = rootView;
    this.renameButton = renameButton;
    this.renameCancelButton = renameCancelButton;
    this.etFolderRename = folderNameEdit;
    this.divider = divider;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogViewRenameFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogViewRenameFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; attachment, if asked
    // for, is done by addView just after.
    View root = inflater.inflate(R.layout.dialog_view_rename_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in this order: rename button, cancel button, edit text, label, divider; when
   * several are missing, only the first in that order is reported.
   */
  @NonNull
  public static DialogViewRenameFolderBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.btn_rename;
      TextView renameButton = rootView.findViewById(id);
      if (renameButton == null) {
        break missingId;
      }

      id = R.id.btn_rename_cancel;
      TextView renameCancelButton = rootView.findViewById(id);
      if (renameCancelButton == null) {
        break missingId;
      }

      id = R.id.et_folder_rename;
      EditText folderNameEdit = rootView.findViewById(id);
      if (folderNameEdit == null) {
        break missingId;
      }

      // The label with id textView2 is required: bind fails if it is absent.
      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.view;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type makes this cast throw
      // ClassCastException after all lookups succeed.
      return new DialogViewRenameFolderBinding((ConstraintLayout) rootView, renameButton,
          renameCancelButton, folderNameEdit, textView2, divider);
    }
    // Builds the exception message from the resource name of the id that failed, for example the
    // name of btn_rename_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
