/*
 * Shows a refreshable list of connection lines with an automatic entry first, marks the selected
 * one, and stores the user's pick in the app's key-value store before closing the page.
 * onViewReady wires the toolbar, the list and the proxy-mode switch, then loadLines asks the line
 * job for data and feeds the response to LineAdapter.submit. The area string is the shared key:
 * "00" stands for the automatic entry both in the list and in the selected value, and choose
 * writes the tapped area under user_select_line_area.
 */
package app.vpn.free.ui.main.view.pages.line

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.page.base.BaseFragment
import app.page.base.addTo
import app.ui.binding.SelectLineBinding
import app.vpn.ProxyMode
import com.valtavo.free.fast.safe.unlimite.R
import world.letsgo.booster.android.lib.application.LetsBaseApplication
import world.letsgo.booster.android.lib.info.CountryNames
import world.letsgo.booster.android.lib.pages.base.BaseSwipeBackActivity
import world.letsgo.booster.android.lib.present.PresentManager
import world.letsgo.booster.android.lib.present.job.JobLineGetLines
import world.letsgo.booster.android.lib.present.model.LineItem

/**
 * The line list: automatic first, then the backend's lines; a tap stores the choice and goes back.
 */
class SelectLineFragment : BaseFragment() {
    private var binding: SelectLineBinding? = null
    /**
     * Created with the fragment rather than with the view, so it outlives a recreated view and
     * keeps the last list until the next load.
     */
    private val adapter = LineAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SelectLineBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun getContentView(): View = binding!!.root

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        val activity = requireActivity() as BaseSwipeBackActivity
        activity.setSupportActionBar(binding.selectLineToolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setTitle(R.string.menu_select_line)
        binding.selectLineRv.layoutManager = LinearLayoutManager(requireContext())
        binding.selectLineRv.adapter = adapter
        binding.selectLineRefresh.setOnRefreshListener { loadLines(true) }
        val modeSwitch = binding.includeMethodSwitch.methodSwitch
        // The mode is stored as a ProxyMode ordinal; when nothing is stored the VPN ordinal is the
        // default, so the switch starts checked. Reordering ProxyMode would change what the stored
        // numbers mean.
        modeSwitch.isChecked = LetsBaseApplication.MK.decodeInt("proxy_mode", ProxyMode.VPN.ordinal) == ProxyMode.VPN.ordinal
        modeSwitch.setOnCheckedChangeListener { _, checked ->
            LetsBaseApplication.MK.encode("proxy_mode", (if (checked) ProxyMode.VPN else ProxyMode.GENERAL).ordinal)
        }
        loadLines(false)
    }

    private fun loadLines(fromRemote: Boolean) {
        // The callbacks use binding?. because the view may be gone when the job answers; the
        // subscription is added to autoDisposable.
        PresentManager.get().jobLineGetLines.executeUseCase(JobLineGetLines.RequestValue(fromRemote))
            .subscribe({ response ->
                binding?.selectLineRefresh?.isRefreshing = false
                // The automatic entry is always prepended with area "00"; the backend's
                // mSelectLine picks the checked row, e.g. "us" marks the us row and "00" marks the
                // automatic one.
                adapter.submit(listOf(LineItem("00", getString(R.string.line_auto))) + response.lines, response.mSelectLine)
            }, { error ->
                binding?.selectLineRefresh?.isRefreshing = false
                onError(error, false)
            })
            .addTo(autoDisposable)
    }

    private fun choose(line: LineItem) {
        LetsBaseApplication.MK.encode("user_select_line_area", line.area)
        requireActivity().finish()
    }

    private inner class LineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var lines: List<LineItem> = emptyList()
        private var selected = "00"

        fun submit(newLines: List<LineItem>, selectedArea: String) {
            lines = newLines
            selected = selectedArea
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_line, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val line = lines[position]
            // Backend lines are labelled by their area's country name; only the automatic entry
            // keeps its own name.
            val name = if (line.area == "00") line.name else CountryNames.getName(line.area)
            (holder.itemView as TextView).text = if (line.area == selected) "✓ $name" else name
            holder.itemView.setOnClickListener { choose(line) }
        }

        override fun getItemCount(): Int = lines.size
    }
}
