/*
 * Shows the app's notice and support dialogs. showNotificationPrompt asks the user to enable
 * notifications while they are off, leading to the system settings screen. If the user ignores the
 * prompt and openMessenger is set, it continues on to support; with notifications already on, it
 * goes straight to support. openSupportMessenger opens the Intercom messenger only when Intercom
 * is both enabled and registered, and otherwise shows an email dialog whose positive button sends
 * an email with the app's gid. showNotifyDialog renders a NotifyItem in a custom non-cancelable
 * layout with an optional link button.
 */
package app.notify

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import io.intercom.android.sdk.Intercom

import app.notify.settings.NotificationSettings

import proxy.aidl.R.drawable as ResDrawable
import proxy.aidl.R.id as ResId
import proxy.aidl.R.layout as ResLayout
import proxy.aidl.R.string as ResString

import world.letsgo.booster.android.lib.present.model.NotifyItem

import world.letsgo.booster.android.lib.application.LetsBaseApplication

internal object NotifyDialogs {
    /**
     * When notifications are already enabled and openMessenger is false, nothing is shown.
     */
    fun showNotificationPrompt(context: Context, openMessenger: Boolean) {
        if (!NotificationSettings.isNotificationsEnabled()) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            // The prompt is not cancelable, so it closes only through one of its two buttons.
            builder.setCancelable(false)
            builder.setTitle(context.getString(ResString.dialog_notification_title))
            builder.setMessage(context.getString(ResString.dialog_notification_content))
            builder.setPositiveButton(context.getString(ResString.dialog_btn_to_open)) { dialogInterface: DialogInterface?, i: Int ->
                openNotificationSettingsClicked(
                    context, dialogInterface, i
                )
            }
            builder.setNegativeButton(context.getString(ResString.dialog_btn_ignore)) { dialogInterface: DialogInterface?, i: Int ->
                onIgnoreClicked(openMessenger, context, dialogInterface, i)
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
            DialogUtils.adjustDialog(context, dialog)
        } else if (openMessenger) {
            openSupportMessenger(context)
        }
    }

    private fun openNotificationSettingsClicked(
        context: Context, dialogInterface: DialogInterface?, i: Int
    ) {
        dialogInterface?.dismiss()
        NotificationSettings.openAppNotificationSettings(context)
    }

    private fun onIgnoreClicked(
        openMessenger: Boolean,
        context: Context,
        dialogInterface: DialogInterface?,
        i: Int
    ) {
        dialogInterface?.dismiss()
        if (openMessenger) {
            openSupportMessenger(context)
        }
    }

    fun openSupportMessenger(context: Context) {
        if (LetsBaseApplication.INSTANCE.isIntercomEnabled() && LetsBaseApplication.INSTANCE.isIntercomRegistered()) {
            Intercom.client().displayMessenger()
        } else {
            showEmailDialog(context)
        }
    }

    fun showNotifyDialog(context: Context, notify: NotifyItem) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ResLayout.dialog_notify_tip)
        // Back presses and outside taps are both disabled. The only ways out are the close icon,
        // or the link button when it is shown.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val layout = dialog.findViewById<LinearLayout>(ResId.content_layout)
        val imageClose = dialog.findViewById<ImageView>(ResId.img_close)
        val imageType = dialog.findViewById<ImageView>(ResId.img_notify_type)
        val title = dialog.findViewById<TextView>(ResId.tv_notify_title)
        val desc = dialog.findViewById<TextView>(ResId.tv_notify_desc)
        val btnPositive = dialog.findViewById<Button>(ResId.btn_skip_url)

        // The dialog content takes 65% of the screen width
        val params = layout.layoutParams as FrameLayout.LayoutParams
        // The cast requires content_layout's parent to be a FrameLayout. For example, a screen
        // width of 1080 gives 1080 * 65 / 100 = 702, and any fraction is truncated by toInt().
        params.width = (DialogUtils.getScreenWidth(context).toDouble() * 65 / 100).toInt()
        layout.layoutParams = params

        // "normal" and "discounts" each pick their own icon; any other value falls through to the
        // warning icon.
        imageType.setImageDrawable(
            when (notify.notifyType) {
                "normal" -> ContextCompat.getDrawable(context, ResDrawable.ic_general_notify)
                "discounts" -> ContextCompat.getDrawable(context, ResDrawable.ic_discount_notify)
                else -> ContextCompat.getDrawable(context, ResDrawable.ic_warning_notify)
            }
        )

        title.text = notify.title
        desc.text = notify.content

        // The button is shown only for a non-null, non-empty label; otherwise it keeps the
        // visibility set in the layout.
        notify.btnText?.takeIf { it.isNotEmpty() }?.let {
            btnPositive.visibility = View.VISIBLE
            btnPositive.text = it
            btnPositive.setOnClickListener { openNotifyUrlClicked(dialog, context, notify, it) }
        }

        imageClose.setOnClickListener { dismissDialogClicked(dialog, it) }

        dialog.show()
    }

    private fun openNotifyUrlClicked(
        dialog: Dialog,
        context: Context,
        notify: NotifyItem,
        view: View
    ) {
        dialog.dismiss()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(notify.url))
        // resolveActivity skips URLs that no installed app can open. Since the dialog is already
        // dismissed, such a link simply closes it.
        if (intent.resolveActivity(context.packageManager) != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                CrashLogger.log("startActivity Unexpected Exception caught: $e")
            }
        }
    }

    private fun dismissDialogClicked(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun sendEmailClicked(
        context: Context, dialogInterface: DialogInterface?, i: Int
    ) {
        dialogInterface?.dismiss()
        EmailHelper.sendEmail(context, LetsBaseApplication.INSTANCE.getGid().toString())
    }

    private fun onCloseClicked(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface?.dismiss()
    }

    /**
     * This is the fallback when Intercom is unavailable. Like the notification prompt, it is not
     * cancelable and is adjusted after show().
     */
    fun showEmailDialog(context: Context) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setTitle(context.getString(ResString.dialog_email_title))
        builder.setMessage(context.getString(ResString.dialog_email_content))
        builder.setPositiveButton(context.getString(ResString.dialog_btn_cs)) { dialogInterface: DialogInterface?, i: Int ->
            sendEmailClicked(
                context, dialogInterface, i
            )
        }
        // A function reference fits here because onCloseClicked has the listener's
        // (DialogInterface?, Int) shape.
        builder.setNegativeButton(
            context.getString(ResString.dialog_btn_close),
            ::onCloseClicked
        )
        val dialog: AlertDialog = builder.create()
        dialog.show()
        DialogUtils.adjustDialog(context, dialog)
    }
}
