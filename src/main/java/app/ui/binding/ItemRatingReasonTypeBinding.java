/*
 * Binds the item_rating_reason_type_papaya layout, whose LinearLayout root is exposed as both
 * rootView and container. inflate creates the view without attaching it, attaches it when asked
 * and calls bind. bind casts the root first, then resolves four children by id and throws a
 * NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavo.free.fast.safe.unlimite.R;

public final class ItemRatingReasonTypeBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Same instance as rootView; bind passes the cast root for both, with no separate id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout layoutReasonType;

  @NonNull
  public final EditText reasonEditText;

  @NonNull
  public final CheckBox typeCheckBox;

  @NonNull
  public final TextView typeTextView;

  public ItemRatingReasonTypeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull LinearLayout layoutReasonType,
      @NonNull EditText reasonEditText, @NonNull CheckBox typeCheckBox,
      @NonNull TextView typeTextView) {
    this.rootView = rootView;
    this.container = container;
    this.layoutReasonType = layoutReasonType;
    this.reasonEditText = reasonEditText;
    this.typeCheckBox = typeCheckBox;
    this.typeTextView = typeTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRatingReasonTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rating_reason_type_papaya, parent, false);
    // Precondition: with attachToParent true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRatingReasonTypeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      // A root of any type other than LinearLayout throws ClassCastException here, before any
      // child lookup runs.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.layout_reason_type;
      LinearLayout layoutReasonType = (LinearLayout) rootView.findViewById(id);
      if (layoutReasonType == null) {
        break missingId;
      }

      // The EditText and CheckBox casts also require those exact widget types (or subclasses)
      // under these ids.
      id = R.id.reason_edit_text;
      EditText reasonEditText = (EditText) rootView.findViewById(id);
      if (reasonEditText == null) {
        break missingId;
      }

      id = R.id.type_check_box;
      CheckBox typeCheckBox = (CheckBox) rootView.findViewById(id);
      if (typeCheckBox == null) {
        break missingId;
      }

      id = R.id.type_text_view;
      TextView typeTextView = (TextView) rootView.findViewById(id);
      if (typeTextView == null) {
        break missingId;
      }

      // container fills both of the first two parameters; the remaining arguments follow the
      // constructor order.
      return new ItemRatingReasonTypeBinding(container, container, layoutReasonType,
          reasonEditText, typeCheckBox, typeTextView);
    }
    // id holds whichever of the four lookups broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
