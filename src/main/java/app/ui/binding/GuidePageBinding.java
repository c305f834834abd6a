/*
 * Binds the fragment_guide_papaya layout to typed references: a ConstraintLayout root, a
 * FrameLayout and a ProgressBar. inflate builds the layout without attaching it, adds it to the
 * parent only when asked, and passes the root to bind. bind looks up each child by id in order and
 * throws a NullPointerException naming the first id it cannot find, so a caller gets either a full
 * binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtavo.free.fast.safe.unlimite.R;

public final class GuidePageBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout guideLogoRoot;

  @NonNull
  public final ProgressBar progressBar;

  public GuidePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout guideLogoRoot, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.guideLogoRoot = guideLogoRoot;
    this.progressBar = progressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root, not parent, so bind receives
    // the ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_guide_papaya, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuidePageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      id = R.id.guide_page_b_logo_root;
      FrameLayout guideLogoRoot = (FrameLayout) rootView.findViewById(id);
      if (guideLogoRoot == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new GuidePageBinding((ConstraintLayout) rootView, guideLogoRoot, progressBar);
    }
    // Reached only by a break, so id holds the lookup that returned null; getResourceName turns it
    // into the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
