/*
 * Binds the fragment_select_line layout, whose LinearLayout root is exposed as both rootView and
 * container, plus an included sub-layout and three child views. inflate creates the view without
 * attaching it, attaches it when asked and calls bind. bind first checks the include_method_switch
 * view and hands it to IncludeMethodSwitchBinding.bind, then resolves the rest, throwing a
 * NullPointerException that names the first missing id.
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

public final class SelectLineBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds a binding object for the included layout rather than the raw view.
   */
  @NonNull
  public final IncludeMethodSwitchBinding includeMethodSwitch;

  @NonNull
  public final SwipeRefreshLayout selectLineRefresh;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView selectLineRv;

  @NonNull
  public final Toolbar selectLineToolbar;

  public SelectLineBinding(@NonNull LinearLayout rootView,
      @NonNull IncludeMethodSwitchBinding includeMethodSwitch,
      @NonNull SwipeRefreshLayout selectLineRefresh, @NonNull LinearLayout container,
      @NonNull RecyclerView selectLineRv, @NonNull Toolbar selectLineToolbar) {
    this.rootView = rootView;
    this.includeMethodSwitch = includeMethodSwitch;
    this.selectLineRefresh = selectLineRefresh;
    this.container = container;
    this.selectLineRv = selectLineRv;
    this.selectLineToolbar = selectLineToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_line, parent, false);
    if (attachToParent) {
      // Precondition: with attachToParent true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLineBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      id = R.id.include_method_switch;
      // Kept as a plain View; only its presence is checked before delegation.
      View includeMethodSwitch = rootView.findViewById(id);
      if (includeMethodSwitch == null) {
        break missingId;
      }
      // Runs before the other lookups, so any exception thrown by the sub-binding's bind
      // propagates out first, even if later ids are missing too.
      IncludeMethodSwitchBinding binding_includeMethodSwitch = IncludeMethodSwitchBinding.bind(includeMethodSwitch);

      id = R.id.select_line_refresh;
      SwipeRefreshLayout selectLineRefresh = (SwipeRefreshLayout) rootView.findViewById(id);
      if (selectLineRefresh == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after the first two
      // lookups have succeeded.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.select_line_rv;
      RecyclerView selectLineRv = (RecyclerView) rootView.findViewById(id);
      if (selectLineRv == null) {
        break missingId;
      }

      id = R.id.select_line_toolbar;
      Toolbar selectLineToolbar = (Toolbar) rootView.findViewById(id);
      if (selectLineToolbar == null) {
        break missingId;
      }

      // The same root fills the rootView and container parameters, the first and fourth.
      return new SelectLineBinding(container, binding_includeMethodSwitch,
          selectLineRefresh, container, selectLineRv, selectLineToolbar);
    }
    // id names whichever of the three id lookups returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
