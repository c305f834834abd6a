/*
 * Holds the views of the connect-button layout, found once by id so pages can use fields instead
 * of repeated lookups. bind looks up every required child and fails with the resource name of the
 * first one that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.valtavo.free.fast.safe.unlimite.R;

/**
 * Views of include_center_button: the connect button with its animation, status text and count.
 */
public final class IncludeCenterButtonBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlDisConn;

  @NonNull
  public final LottieAnimationView lottieConnect;

  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView tvErrorCode;

  public IncludeCenterButtonBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout rlDisConn,
      @NonNull LottieAnimationView lottieConnect, @NonNull TextView tvConnectStatus,
      @NonNull TextView tvErrorCode) {
    this.rootView = rootView;
    this.rlDisConn = rlDisConn;
    this.lottieConnect = lottieConnect;
    this.tvConnectStatus = tvConnectStatus;
    this.tvErrorCode = tvErrorCode;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeCenterButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block reports exactly the
    // id that failed.
    missingId: {
      id = R.id.rl_dis_conn;
      RelativeLayout rlDisConn = (RelativeLayout) rootView.findViewById(id);
      if (rlDisConn == null) {
        break missingId;
      }

      id = R.id.lottie_connect;
      LottieAnimationView lottieConnect = (LottieAnimationView) rootView.findViewById(id);
      if (lottieConnect == null) {
        break missingId;
      }

      id = R.id.tv_connect_status;
      TextView tvConnectStatus = (TextView) rootView.findViewById(id);
      if (tvConnectStatus == null) {
        break missingId;
      }

      id = R.id.tv_error_code;
      TextView tvErrorCode = (TextView) rootView.findViewById(id);
      if (tvErrorCode == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout, or this cast throws ClassCastException.
      return new IncludeCenterButtonBinding((RelativeLayout) rootView, rlDisConn, lottieConnect,
          tvConnectStatus, tvErrorCode);
    }
    // getResourceName turns the id into its full package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
