/*
 * Shows scanned Data items in a RecyclerView, reading the current list from a StateFlow whenever
 * the view asks for a count or a row. Each row holder is filled with an item's title and icon,
 * then wired to the adapter's listener for row, copy and open taps.
 */
package com.elnofen.qrtile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.elnofen.qrtile.data.Data
import com.elnofen.qrtile.databinding.MatchItemBinding
import kotlinx.coroutines.flow.StateFlow

class MatchAdapter(
    private val matches: StateFlow<List<Data>>,
    var listener: ScanMatchListener? = null
) : RecyclerView.Adapter<MatchAdapter.MatchVH>() {

    interface ScanMatchListener {
        fun onClick(result: Data)
        fun onCopyClicked(result: Data)
        fun onOpenClicked(result: Data)
    }

    class MatchVH(
        private val binding: MatchItemBinding
    ): RecyclerView.ViewHolder(binding.root) {

        /**
         * Set by setData and captured by setListener's click handlers, so setData has to run
         * before setListener for a row to react to taps.
         */
        var currentData: Data? = null

        fun setData(result: Data) {
            currentData = result
            binding.valueView.text = result.title(binding.root.context)
            binding.appIconView.setImageResource(result.icon)
            // Clears any tint so the icon resource shows in its own colours.
            ImageViewCompat.setImageTintList(binding.appIconView, null)
        }

        fun setListener(listener: ScanMatchListener) {
            currentData?.let { data ->
                binding.copyButton.setOnClickListener {
                    listener.onCopyClicked(data)
                }
                binding.openWithButton.setOnClickListener {
                    listener.onOpenClicked(data)
                }
                binding.root.setOnClickListener {
                    listener.onClick(data)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MatchVH {
        val binding = MatchItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MatchVH(binding)
    }

    override fun getItemCount(): Int {
        return matches.value.size
    }

    override fun onBindViewHolder(
        holder: MatchVH,
        position: Int
    ) {
        // Reads the flow's current value, so position must fall within the list size last reported
        // by getItemCount.
        holder.setData(matches.value[position])
        listener?.let(holder::setListener)
    }
}
