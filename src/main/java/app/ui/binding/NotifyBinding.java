/*
 * Binds the fragment_notify_papaya layout, whose LinearLayout root is exposed as both rootView and
 * container, next to a toolbar, a RecyclerView, a SwipeRefreshLayout and a LinearLayout. inflate
 * creates the view without attaching it, attaches it when asked and calls bind. bind casts the
 * root between its child lookups, and it throws a NullPointerException that names the first id it
 * cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavo.free.fast.safe.unlimite.R;

public final class NotifyBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearNoData;

  @NonNull
  public final Toolbar notifyPageToolbar;

  /**
   * Same object as rootView; it is the cast root, not a view found by id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView recyclerviewNotify;

  @NonNull
  public final SwipeRefreshLayout refreshNotifyList;

  /**
   * container is the fourth parameter, while bind passes the same view first and fourth; keep that
   * order if parameters move.
   */
  public NotifyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearNoData,
      @NonNull Toolbar notifyPageToolbar, @NonNull LinearLayout container,
      @NonNull RecyclerView recyclerviewNotify, @NonNull SwipeRefreshLayout refreshNotifyList) {
    this.rootView = rootView;
    this.linearNoData = linearNoData;
    this.notifyPageToolbar = notifyPageToolbar;
    this.container = container;
    this.recyclerviewNotify = recyclerviewNotify;
    this.refreshNotifyList = refreshNotifyList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notify_papaya, parent, false);
    // Precondition: parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      id = R.id.linear_no_data;
      LinearLayout linearNoData = (LinearLayout) rootView.findViewById(id);
      if (linearNoData == null) {
        break missingId;
      }

      id = R.id.notify_page_toolbar;
      Toolbar notifyPageToolbar = (Toolbar) rootView.findViewById(id);
      if (notifyPageToolbar == null) {
        break missingId;
      }

      // The cast sits between lookups. A missing linear_no_data or notify_page_toolbar is reported
      // before the root type is checked, while a non-LinearLayout root with both present throws
      // ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.recyclerview_notify;
      RecyclerView recyclerviewNotify = (RecyclerView) rootView.findViewById(id);
      if (recyclerviewNotify == null) {
        break missingId;
      }

      id = R.id.refresh_notify_list;
      SwipeRefreshLayout refreshNotifyList = (SwipeRefreshLayout) rootView.findViewById(id);
      if (refreshNotifyList == null) {
        break missingId;
      }

      // The cast root fills both the rootView and the container slots.
      return new NotifyBinding(container, linearNoData, notifyPageToolbar, container,
          recyclerviewNotify, refreshNotifyList);
    }
    // Reached only by a break; id names the failed lookup, never the root cast, which throws on
    // its own instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
