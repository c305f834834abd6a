/*
 * Binds the fragment_home_papaya layout to one object that holds its FrameLayout root and 21
 * further references. Of those, 18 are child views, and 3 are binding objects for included
 * sub-layouts (IncludeCenterButtonBinding, IncludeDrawerBinding, IncludeNotifyTopBinding). inflate
 * creates the layout, attaches it by hand when asked and delegates to bind. bind resolves the 21
 * ids in a fixed order and throws a NullPointerException with the resource name of the first id it
 * cannot find. Every field is final and set once in the constructor, so a binding never changes
 * which views it points to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valtavo.free.fast.safe.unlimite.R;

import world.letsgo.booster.android.lib.ads.BannerAdsView;

public final class HomeBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * The element with id banner_ads_view must be a BannerAdsView or a subclass; otherwise the cast
   * in bind throws ClassCastException.
   */
  @NonNull
  public final BannerAdsView bannerAdsView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageView closeUpdateTip;

  @NonNull
  public final TextView currentLine;

  @NonNull
  public final LinearLayout currentLineLayout;

  @NonNull
  public final LinearLayout drawerSlideLayout;

  @NonNull
  public final FrameLayout flShowProgress;

  @NonNull
  public final DrawerLayout homeDrawerLayout;

  @NonNull
  public final Toolbar homeToolbar;

  /**
   * These three hold bindings rather than views: bind finds each include's root by id and passes
   * it to that sub-binding's own bind.
   */
  @NonNull
  public final IncludeCenterButtonBinding includeCenterButton;

  @NonNull
  public final IncludeDrawerBinding includeDrawer;

  @NonNull
  public final IncludeNotifyTopBinding includeNotifyTop;

  @NonNull
  public final LinearLayout layoutTopContainer;

  @NonNull
  public final LinearLayout linearTopNotify;

  @NonNull
  public final RelativeLayout rlHomeGroup;

  @NonNull
  public final TextView tvSdkEnvTip;

  @NonNull
  public final CardView versionUpdateTip;

  @NonNull
  public final ImageView vpnSpeedStatusIcon;

  @NonNull
  public final LinearLayout vpnSpeedStatusLayout;

  @NonNull
  public final TextView vpnSpeedStatusTitle1;

  @NonNull
  public final TextView vpnSpeedStatusTitle2;

  /**
   * Stores each argument with no lookup or null check of its own. The parameter order must match
   * the argument list in bind, because many neighbouring parameters share a type (several
   * LinearLayouts and TextViews), so a swap would still compile.
   */
  public HomeBinding(@NonNull FrameLayout rootView, @NonNull BannerAdsView bannerAdsView,
      @NonNull LinearLayout bottomLayout, @NonNull ImageView closeUpdateTip,
      @NonNull TextView currentLine, @NonNull LinearLayout currentLineLayout,
      @NonNull LinearLayout drawerSlideLayout, @NonNull FrameLayout flShowProgress,
      @NonNull DrawerLayout homeDrawerLayout, @NonNull Toolbar homeToolbar,
      @NonNull IncludeCenterButtonBinding includeCenterButton,
      @NonNull IncludeDrawerBinding includeDrawer, @NonNull IncludeNotifyTopBinding includeNotifyTop,
      @NonNull LinearLayout layoutTopContainer, @NonNull LinearLayout linearTopNotify,
      @NonNull RelativeLayout rlHomeGroup, @NonNull TextView tvSdkEnvTip,
      @NonNull CardView versionUpdateTip, @NonNull ImageView vpnSpeedStatusIcon,
      @NonNull LinearLayout vpnSpeedStatusLayout, @NonNull TextView vpnSpeedStatusTitle1,
      @NonNull TextView vpnSpeedStatusTitle2) {
    this.rootView = rootView;
    this.bannerAdsView = bannerAdsView;
    this.bottomLayout = bottomLayout;
    this.closeUpdateTip = closeUpdateTip;
    this.currentLine = currentLine;
    this.currentLineLayout = currentLineLayout;
    this.drawerSlideLayout = drawerSlideLayout;
    this.flShowProgress = flShowProgress;
    this.homeDrawerLayout = homeDrawerLayout;
    this.homeToolbar = homeToolbar;
    this.includeCenterButton = includeCenterButton;
    this.includeDrawer = includeDrawer;
    this.includeNotifyTop = includeNotifyTop;
    this.layoutTopContainer = layoutTopContainer;
    this.linearTopNotify = linearTopNotify;
    this.rlHomeGroup = rlHomeGroup;
    this.tvSdkEnvTip = tvSdkEnvTip;
    this.versionUpdateTip = versionUpdateTip;
    this.vpnSpeedStatusIcon = vpnSpeedStatusIcon;
    this.vpnSpeedStatusLayout = vpnSpeedStatusLayout;
    this.vpnSpeedStatusTitle1 = vpnSpeedStatusTitle1;
    this.vpnSpeedStatusTitle2 = vpnSpeedStatusTitle2;
  }

  /**
   * Returns the FrameLayout root; homeDrawerLayout is a different view that bind finds inside it
   * by id.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false stops inflate from attaching the view, so the return is the layout's root;
    // parent still supplies the LayoutParams for that root.
    View root = inflater.inflate(R.layout.fragment_home_papaya, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      // Lookups run in field order, and id is overwritten before each one, so after a break it
      // names the lookup that failed. Example: if close_update_tip is absent, banner_ads_view and
      // bottom_layout resolve, id equals R.id.close_update_tip at the break, and the message ends
      // with id/close_update_tip.
      id = R.id.banner_ads_view;
      // findViewById searches rootView and its descendants. If the id exists on a view of another
      // type, the cast throws ClassCastException instead of taking the null path.
      BannerAdsView bannerAdsView = (BannerAdsView) rootView.findViewById(id);
      if (bannerAdsView == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.close_update_tip;
      ImageView closeUpdateTip = (ImageView) rootView.findViewById(id);
      if (closeUpdateTip == null) {
        break missingId;
      }

      id = R.id.current_line;
      TextView currentLine = (TextView) rootView.findViewById(id);
      if (currentLine == null) {
        break missingId;
      }

      id = R.id.current_line_layout;
      LinearLayout currentLineLayout = (LinearLayout) rootView.findViewById(id);
      if (currentLineLayout == null) {
        break missingId;
      }

      id = R.id.drawer_slide_layout;
      LinearLayout drawerSlideLayout = (LinearLayout) rootView.findViewById(id);
      if (drawerSlideLayout == null) {
        break missingId;
      }

      id = R.id.fl_show_progress;
      FrameLayout flShowProgress = (FrameLayout) rootView.findViewById(id);
      if (flShowProgress == null) {
        break missingId;
      }

      id = R.id.home_drawer_layout;
      DrawerLayout homeDrawerLayout = (DrawerLayout) rootView.findViewById(id);
      if (homeDrawerLayout == null) {
        break missingId;
      }

      id = R.id.home_toolbar;
      Toolbar homeToolbar = (Toolbar) rootView.findViewById(id);
      if (homeToolbar == null) {
        break missingId;
      }

      id = R.id.include_center_button;
      // Kept as a plain View: only its presence is checked here, and the sub-binding's bind
      // handles the type of the included root.
      View includeCenterButton = rootView.findViewById(id);
      if (includeCenterButton == null) {
        break missingId;
      }
      // Runs only after the null check, so the sub-binding always gets a non-null view; any
      // exception from its bind passes out of this method unchanged.
      IncludeCenterButtonBinding binding_includeCenterButton = IncludeCenterButtonBinding.bind(includeCenterButton);

      // The id include_drawer_layout differs from the field name includeDrawer; it must stay in
      // step with the layout file, not with the field.
      id = R.id.include_drawer_layout;
      View includeDrawer = rootView.findViewById(id);
      if (includeDrawer == null) {
        break missingId;
      }
      // IncludeDrawerBinding.bind casts this view to FrameLayout and resolves 19 more ids under
      // it, so a missing drawer child fails here with that child's id.
      IncludeDrawerBinding binding_includeDrawer = IncludeDrawerBinding.bind(includeDrawer);

      id = R.id.include_notify_top;
      View includeNotifyTop = rootView.findViewById(id);
      if (includeNotifyTop == null) {
        break missingId;
      }
      // Same pattern as the two includes above: a presence check, then delegation to the
      // sub-binding.
      IncludeNotifyTopBinding binding_includeNotifyTop = IncludeNotifyTopBinding.bind(includeNotifyTop);

      id = R.id.layout_top_container;
      LinearLayout layoutTopContainer = (LinearLayout) rootView.findViewById(id);
      if (layoutTopContainer == null) {
        break missingId;
      }

      id = R.id.linear_top_notify;
      LinearLayout linearTopNotify = (LinearLayout) rootView.findViewById(id);
      if (linearTopNotify == null) {
        break missingId;
      }

      id = R.id.rl_home_group;
      RelativeLayout rlHomeGroup = (RelativeLayout) rootView.findViewById(id);
      if (rlHomeGroup == null) {
        break missingId;
      }

      id = R.id.tv_sdk_env_tip;
      TextView tvSdkEnvTip = (TextView) rootView.findViewById(id);
      if (tvSdkEnvTip == null) {
        break missingId;
      }

      id = R.id.version_update_tip;
      CardView versionUpdateTip = (CardView) rootView.findViewById(id);
      if (versionUpdateTip == null) {
        break missingId;
      }

      id = R.id.vpn_speed_status_icon;
      ImageView vpnSpeedStatusIcon = (ImageView) rootView.findViewById(id);
      if (vpnSpeedStatusIcon == null) {
        break missingId;
      }

      id = R.id.vpn_speed_status_layout;
      LinearLayout vpnSpeedStatusLayout = (LinearLayout) rootView.findViewById(id);
      if (vpnSpeedStatusLayout == null) {
        break missingId;
      }

      id = R.id.vpn_speed_status_title_1;
      TextView vpnSpeedStatusTitle1 = (TextView) rootView.findViewById(id);
      if (vpnSpeedStatusTitle1 == null) {
        break missingId;
      }

      id = R.id.vpn_speed_status_title_2;
      TextView vpnSpeedStatusTitle2 = (TextView) rootView.findViewById(id);
      if (vpnSpeedStatusTitle2 == null) {
        break missingId;
      }

      // All 21 lookups succeeded here; the root cast requires the layout's top element to be a
      // FrameLayout. Arguments follow the constructor's parameter order one for one.
      return new HomeBinding((FrameLayout) rootView, bannerAdsView, bottomLayout, closeUpdateTip,
          currentLine, currentLineLayout, drawerSlideLayout, flShowProgress, homeDrawerLayout,
          homeToolbar, binding_includeCenterButton, binding_includeDrawer, binding_includeNotifyTop,
          layoutTopContainer, linearTopNotify, rlHomeGroup, tvSdkEnvTip, versionUpdateTip,
          vpnSpeedStatusIcon, vpnSpeedStatusLayout, vpnSpeedStatusTitle1, vpnSpeedStatusTitle2);
    }
    // getResourceName throws Resources.NotFoundException instead if the id is not known to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than returning null, so callers of bind and inflate never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
