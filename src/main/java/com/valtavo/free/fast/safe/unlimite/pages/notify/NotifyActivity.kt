/*
 * Lists the user's notifications from the notify job, shows an empty-state view when there are
 * none, and puts the unread count in the toolbar title. load fetches the list and showList redraws
 * it; open shows a notification's dialog and, when it is unread, runs the mark-read job, whose
 * response updates the title. The list is kept in notifies and read by the adapter, and every
 * subscription goes into disposables, which is disposed in onDestroy.
 */
package com.valtavo.free.fast.safe.unlimite.pages.notify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notify.NotifyDialogs
import app.ui.binding.ItemNotifyAdapterBinding
import app.ui.binding.NotifyBinding
import com.valtavo.free.fast.safe.unlimite.R
import io.reactivex.rxjava3.disposables.CompositeDisposable
import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity
import world.letsgo.booster.android.lib.present.PresentManager
import world.letsgo.booster.android.lib.present.job.JobNotifyGetNotifies
import world.letsgo.booster.android.lib.present.job.JobNotifyMarkAsRead
import world.letsgo.booster.android.lib.present.model.NotifyItem

/**
 * The notification centre: the list (or its empty state), pull to refresh, and a tap that shows
 * the notification and marks it read; the title counts the unread ones.
 */
class NotifyActivity : BaseSwipeBackActivity() {
    private lateinit var binding: NotifyBinding
    private val disposables = CompositeDisposable()
    private var notifies: List<NotifyItem> = emptyList()

    override fun getLayoutId(): Int = R.layout.fragment_notify_papaya

    override fun initPage(bundle: Bundle?) {
        // The base class sets the layout before calling initPage, so the layout's root is the
        // first child of the content frame.
        binding = NotifyBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        setSupportActionBar(binding.notifyPageToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.recyclerviewNotify.layoutManager = LinearLayoutManager(this)
        binding.recyclerviewNotify.adapter = adapter
        binding.refreshNotifyList.setOnRefreshListener { load(true) }
        // Both the first load and a pull-to-refresh ask for remote data.
        load(true)
    }

    private fun load(fromRemote: Boolean) {
        disposables.add(PresentManager.get().jobNotifyGetNotifies.executeUseCase(JobNotifyGetNotifies.RequestValue(fromRemote))
            .subscribe({ response ->
                binding.refreshNotifyList.isRefreshing = false
                notifies = response.notifies
                // A null unread count is treated as zero, which leaves the title without a count.
                showList(response.unReadSize ?: 0)
            }, { error ->
                binding.refreshNotifyList.isRefreshing = false
                onError(error, false, null, null)
            }))
    }

    private fun showList(unread: Int) {
        binding.linearNoData.visibility = if (notifies.isEmpty()) View.VISIBLE else View.GONE
        // With 3 unread, for example, the title is followed by " (3)"; with zero the plain title
        // is shown.
        supportActionBar?.title = getString(R.string.menu_notification) + if (unread > 0) " ($unread)" else ""
        adapter.notifyDataSetChanged()
    }

    private fun open(item: NotifyItem) {
        NotifyDialogs.showNotifyDialog(this, item)
        // The dialog opens on every tap; the mark-read job runs only for unread items.
        if (item.isRead) return
        disposables.add(PresentManager.get().jobNotifyMarkAsRead.executeUseCase(JobNotifyMarkAsRead.RequestValue(item.number))
            .subscribe({ showList(it.unReadSize ?: 0) }, { onError(it, false, null, null) }))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the page; the call still falls through to the base handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing first keeps pending callbacks from touching binding after the page is gone.
        disposables.dispose()
        super.onDestroy()
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val item = ItemNotifyAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The item binding is kept in the view's tag so onBindViewHolder can reuse it without
            // a ViewHolder subclass.
            return object : RecyclerView.ViewHolder(item.root) {}.also { it.itemView.tag = item }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val notify = notifies[position]
            val item = holder.itemView.tag as ItemNotifyAdapterBinding
            // Types other than normal and discounts, null included, fall back to the warning icon.
            item.imNotifyType.setImageDrawable(ContextCompat.getDrawable(this@NotifyActivity, when (notify.notifyType) {
                "normal" -> R.drawable.ic_general_notify
                "discounts" -> R.drawable.ic_discount_notify
                else -> R.drawable.ic_warning_notify
            }))
            item.tvNotifyType.text = notify.title
            item.tvNotifyContent.text = notify.content
            // The unread marker shows only while isRead is false.
            item.imgIsRead.visibility = if (notify.isRead) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener { open(notify) }
        }

        override fun getItemCount(): Int = notifies.size
    }
}
