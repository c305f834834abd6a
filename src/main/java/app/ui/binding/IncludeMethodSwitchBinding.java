/*
 * Holds the layout's root and its one required switch, found by id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.valtavo.free.fast.safe.unlimite.R;

/**
 * Views of include_method_switch: the proxy mode switch of the line page.
 */
public final class IncludeMethodSwitchBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Switch methodSwitch;

  public IncludeMethodSwitchBinding(@NonNull LinearLayout rootView, @NonNull Switch methodSwitch) {
    this.rootView = rootView;
    this.methodSwitch = methodSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeMethodSwitchBinding bind(@NonNull View rootView) {
    Switch methodSwitch = (Switch) rootView.findViewById(R.id.method_switch);
    // With only one view there is no labeled block, so the name lookup and the throw happen
    // inline.
    if (methodSwitch == null) {
      String missingId = rootView.getResources().getResourceName(R.id.method_switch);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Casts the root to LinearLayout, so binding a root of another type throws ClassCastException.
    return new IncludeMethodSwitchBinding((LinearLayout) rootView, methodSwitch);
  }
}
