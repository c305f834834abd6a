/*
 * Wraps an already inflated drawer sub-layout: bind takes a root that must be a FrameLayout and
 * resolves 19 child views by id in a fixed order. There is no inflate and no getRoot, so the view
 * comes from a caller, such as HomeBinding.bind passing the view it found for
 * include_drawer_layout, and rootView is read directly. A missing child stops the lookup at once
 * and throws a NullPointerException naming its id. Otherwise one immutable object holds all 20
 * references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtavo.free.fast.safe.unlimite.R;

public final class IncludeDrawerBinding {
  /**
   * The same view that was passed to bind, cast to FrameLayout; no id is checked for it.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView autoRenewIcon;

  @NonNull
  public final LinearLayout checkUpdate;

  @NonNull
  public final LinearLayout clickCopyGid;

  @NonNull
  public final ImageView imgLogIcon;

  @NonNull
  public final ImageView imgRateApp;

  @NonNull
  public final ImageView levelBg;

  @NonNull
  public final LinearLayout linearNotification;

  @NonNull
  public final TextView menuVersion;

  @NonNull
  public final TextView menuVersionUpgrade;

  @NonNull
  public final LinearLayout rateApp;

  @NonNull
  public final LinearLayout selectLine;

  /**
   * Backed by the id tv_copyOk, which mixes case, unlike most ids here; the spelling must match
   * the layout exactly.
   */
  @NonNull
  public final TextView tvCopyOk;

  @NonNull
  public final TextView tvNotifySize;

  @NonNull
  public final TextView tvRateApp;

  @NonNull
  public final TextView tvUpLog;

  @NonNull
  public final LinearLayout uploadLog;

  @NonNull
  public final TextView userAccountName;

  @NonNull
  public final LinearLayout userAccountPage;

  @NonNull
  public final TextView userGid;

  /**
   * Stores references without checks; only bind guarantees non-null values. The parameter order
   * must match the argument list in bind, since most neighbours share the ImageView, LinearLayout
   * or TextView type and a swap would compile.
   */
  public IncludeDrawerBinding(@NonNull FrameLayout rootView, @NonNull ImageView autoRenewIcon,
      @NonNull LinearLayout checkUpdate, @NonNull LinearLayout clickCopyGid,
      @NonNull ImageView imgLogIcon, @NonNull ImageView imgRateApp, @NonNull ImageView levelBg,
      @NonNull LinearLayout linearNotification, @NonNull TextView menuVersion,
      @NonNull TextView menuVersionUpgrade, @NonNull LinearLayout rateApp,
      @NonNull LinearLayout selectLine, @NonNull TextView tvCopyOk, @NonNull TextView tvNotifySize,
      @NonNull TextView tvRateApp, @NonNull TextView tvUpLog, @NonNull LinearLayout uploadLog,
      @NonNull TextView userAccountName, @NonNull LinearLayout userAccountPage,
      @NonNull TextView userGid) {
    this.rootView = rootView;
    this.autoRenewIcon = autoRenewIcon;
    this.checkUpdate = checkUpdate;
    this.clickCopyGid = clickCopyGid;
    this.imgLogIcon = imgLogIcon;
    this.imgRateApp = imgRateApp;
    this.levelBg = levelBg;
    this.linearNotification = linearNotification;
    this.menuVersion = menuVersion;
    this.menuVersionUpgrade = menuVersionUpgrade;
    this.rateApp = rateApp;
    this.selectLine = selectLine;
    this.tvCopyOk = tvCopyOk;
    this.tvNotifySize = tvNotifySize;
    this.tvRateApp = tvRateApp;
    this.tvUpLog = tvUpLog;
    this.uploadLog = uploadLog;
    this.userAccountName = userAccountName;
    this.userAccountPage = userAccountPage;
    this.userGid = userGid;
  }

  /**
   * Precondition: rootView is a FrameLayout. Its type is checked only by the cast at the end, so a
   * wrong root with all ids present throws ClassCastException, not the missing-id exception.
   */
  @NonNull
  public static IncludeDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      // id is set before each lookup and still names it at a break. Example: if level_bg is
      // missing, the five lookups before it succeed and the message ends with id/level_bg.
      // autoRenew_icon also mixes case.
      id = R.id.autoRenew_icon;
      ImageView autoRenewIcon = (ImageView) rootView.findViewById(id);
      if (autoRenewIcon == null) {
        break missingId;
      }

      id = R.id.check_update;
      LinearLayout checkUpdate = (LinearLayout) rootView.findViewById(id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.click_copy_gid;
      LinearLayout clickCopyGid = (LinearLayout) rootView.findViewById(id);
      if (clickCopyGid == null) {
        break missingId;
      }

      id = R.id.img_log_icon;
      ImageView imgLogIcon = (ImageView) rootView.findViewById(id);
      if (imgLogIcon == null) {
        break missingId;
      }

      id = R.id.img_rate_app;
      ImageView imgRateApp = (ImageView) rootView.findViewById(id);
      if (imgRateApp == null) {
        break missingId;
      }

      id = R.id.level_bg;
      ImageView levelBg = (ImageView) rootView.findViewById(id);
      if (levelBg == null) {
        break missingId;
      }

      id = R.id.linear_notification;
      LinearLayout linearNotification = (LinearLayout) rootView.findViewById(id);
      if (linearNotification == null) {
        break missingId;
      }

      id = R.id.menu_version;
      TextView menuVersion = (TextView) rootView.findViewById(id);
      if (menuVersion == null) {
        break missingId;
      }

      id = R.id.menu_version_upgrade;
      TextView menuVersionUpgrade = (TextView) rootView.findViewById(id);
      if (menuVersionUpgrade == null) {
        break missingId;
      }

      id = R.id.rate_app;
      LinearLayout rateApp = (LinearLayout) rootView.findViewById(id);
      if (rateApp == null) {
        break missingId;
      }

      id = R.id.select_line;
      LinearLayout selectLine = (LinearLayout) rootView.findViewById(id);
      if (selectLine == null) {
        break missingId;
      }

      id = R.id.tv_copyOk;
      TextView tvCopyOk = (TextView) rootView.findViewById(id);
      if (tvCopyOk == null) {
        break missingId;
      }

      id = R.id.tv_notify_size;
      TextView tvNotifySize = (TextView) rootView.findViewById(id);
      if (tvNotifySize == null) {
        break missingId;
      }

      id = R.id.tv_rate_app;
      TextView tvRateApp = (TextView) rootView.findViewById(id);
      if (tvRateApp == null) {
        break missingId;
      }

      id = R.id.tv_up_log;
      TextView tvUpLog = (TextView) rootView.findViewById(id);
      if (tvUpLog == null) {
        break missingId;
      }

      id = R.id.upload_log;
      LinearLayout uploadLog = (LinearLayout) rootView.findViewById(id);
      if (uploadLog == null) {
        break missingId;
      }

      id = R.id.user_account_name;
      TextView userAccountName = (TextView) rootView.findViewById(id);
      if (userAccountName == null) {
        break missingId;
      }

      id = R.id.user_account_page;
      LinearLayout userAccountPage = (LinearLayout) rootView.findViewById(id);
      if (userAccountPage == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return means all 19 ids resolved and every cast
      // succeeded.
      id = R.id.user_gid;
      TextView userGid = (TextView) rootView.findViewById(id);
      if (userGid == null) {
        break missingId;
      }

      // Arguments follow the constructor's order one for one, and each call builds a new object,
      // so two binds over the same view give two bindings that share views.
      return new IncludeDrawerBinding((FrameLayout) rootView, autoRenewIcon, checkUpdate,
          clickCopyGid, imgLogIcon, imgRateApp, levelBg, linearNotification, menuVersion,
          menuVersionUpgrade, rateApp, selectLine, tvCopyOk, tvNotifySize, tvRateApp, tvUpLog,
          uploadLog, userAccountName, userAccountPage, userGid);
    }
    // Reached only through a break. getResourceName throws Resources.NotFoundException instead if
    // the id is unknown to the view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
