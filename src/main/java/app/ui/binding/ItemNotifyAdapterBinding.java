/*
 * Binds the item_notify_adapter_papaya layout, whose root CardView is exposed twice, as rootView
 * and as cardView. inflate creates the item without attaching it, attaches it only when asked, and
 * passes the root to bind. bind casts the root first and then resolves four children by id,
 * throwing a NullPointerException that names the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valtavo.free.fast.safe.unlimite.R;

public final class ItemNotifyAdapterBinding {
  @NonNull
  public final CardView rootView;

  /**
   * Same object as rootView: bind passes the cast root for both, so the card needs no id lookup of
   * its own.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView imNotifyType;

  @NonNull
  public final ImageView imgIsRead;

  @NonNull
  public final LinearLayout itemLinearLeft;

  @NonNull
  public final TextView tvNotifyContent;

  @NonNull
  public final TextView tvNotifyType;

  public ItemNotifyAdapterBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull ImageView imNotifyType, @NonNull ImageView imgIsRead,
      @NonNull LinearLayout itemLinearLeft, @NonNull TextView tvNotifyContent,
      @NonNull TextView tvNotifyType) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imNotifyType = imNotifyType;
    this.imgIsRead = imgIsRead;
    this.itemLinearLeft = itemLinearLeft;
    this.tvNotifyContent = tvNotifyContent;
    this.tvNotifyType = tvNotifyType;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotifyAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_notify_adapter_papaya, parent, false);
    // Precondition: parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotifyAdapterBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view so that its id can be reported.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a CardView throws
      // ClassCastException before any id is checked. Java's definite-assignment rule forces id to
      // be set before each break below.
      CardView cardView = (CardView) rootView;

      id = R.id.im_notify_type;
      ImageView imNotifyType = (ImageView) rootView.findViewById(id);
      if (imNotifyType == null) {
        break missingId;
      }

      id = R.id.img_is_read;
      ImageView imgIsRead = (ImageView) rootView.findViewById(id);
      if (imgIsRead == null) {
        break missingId;
      }

      id = R.id.item_linear_left;
      LinearLayout itemLinearLeft = (LinearLayout) rootView.findViewById(id);
      if (itemLinearLeft == null) {
        break missingId;
      }

      id = R.id.tv_notify_content;
      TextView tvNotifyContent = (TextView) rootView.findViewById(id);
      if (tvNotifyContent == null) {
        break missingId;
      }

      // This is the last of four lookups; a null here reports tv_notify_type even though the three
      // before it succeeded.
      id = R.id.tv_notify_type;
      TextView tvNotifyType = (TextView) rootView.findViewById(id);
      if (tvNotifyType == null) {
        break missingId;
      }

      return new ItemNotifyAdapterBinding(cardView, cardView, imNotifyType, imgIsRead,
          itemLinearLeft, tvNotifyContent, tvNotifyType);
    }
    // Reached only by a break, after id was set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
