/*
 * Binds the fragment_show_log_msg_papaya layout to its LinearLayout root, exposed as both rootView
 * and container, and one TextView. inflate creates the view without attaching it, attaches it when
 * asked and calls bind. bind checks its single id directly, without a labelled block.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavo.free.fast.safe.unlimite.R;

public final class ShowLogMsgBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView showLog;

  @NonNull
  public final LinearLayout container;

  public ShowLogMsgBinding(@NonNull LinearLayout rootView, @NonNull TextView showLog,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.showLog = showLog;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowLogMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_show_log_msg_papaya, parent, false);
    // Precondition: parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowLogMsgBinding bind(@NonNull View rootView) {
    // With only one lookup, the id is used directly; no running id variable is needed to report
    // the failure.
    TextView showLog = (TextView) rootView.findViewById(R.id.showLog);
    if (showLog == null) {
      String missingId = rootView.getResources().getResourceName(R.id.showLog);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast comes after the id check, so a missing showLog is reported even when the root has
    // the wrong type.
    LinearLayout container = (LinearLayout) rootView;

    // The same root is passed for both rootView and container.
    return new ShowLogMsgBinding(container, showLog, container);
  }
}
