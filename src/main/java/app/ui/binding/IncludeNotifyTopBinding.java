/*
 * Holds the notification row's root, icon and text, looked up once by id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtavo.free.fast.safe.unlimite.R;

/**
 * Views of include_notify_top: the urgent notification row of the home page.
 */
public final class IncludeNotifyTopBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView ivNotifyIcon;

  @NonNull
  public final TextView tvNotifyContent;

  public IncludeNotifyTopBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivNotifyIcon,
      @NonNull TextView tvNotifyContent) {
    this.rootView = rootView;
    this.ivNotifyIcon = ivNotifyIcon;
    this.tvNotifyContent = tvNotifyContent;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeNotifyTopBinding bind(@NonNull View rootView) {
    int id;
    // The id is set before each lookup, so the break carries the missing one to the error below.
    missingId: {
      id = R.id.iv_notify_icon;
      ImageView ivNotifyIcon = (ImageView) rootView.findViewById(id);
      if (ivNotifyIcon == null) {
        break missingId;
      }

      id = R.id.tv_notify_content;
      TextView tvNotifyContent = (TextView) rootView.findViewById(id);
      if (tvNotifyContent == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or the cast throws.
      return new IncludeNotifyTopBinding((LinearLayout) rootView, ivNotifyIcon, tvNotifyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the first missing view by its full resource name, as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
