/*
 * Shows a fixed row of three screenshots bundled under the app's assets/screen folder, loads them
 * with Picasso and reports taps by position. The full flag decides whether items keep their
 * inflated layout or shrink to content width with small padding. tapped defaults to doing nothing.
 */
package com.app.lib.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.lib.R
import com.squareup.picasso.Picasso

class SAdapter(
    private val full: Boolean = false,
    private val tapped: (Int) -> Unit = {}
): RecyclerView.Adapter<SAdapter.Companion.SHolder>() {
    private val list: List<String> = listOf(
        "screen_1.webp", "screen_2.webp", "screen_3.webp")
    companion object{
        class SHolder(itemView: View, full: Boolean): RecyclerView.ViewHolder(itemView){
            private val image = itemView.findViewById<ImageView>(R.id.s_image)

            fun bind(path: String){
                Picasso.with(image.context).load("file:///android_asset/screen/${path}").into(image)
            }

            init {
                // When full is false, each item's width wraps its content and it gets 4dp of
                // padding on every side; for example, density 2.75 gives (4*2.75).toInt() = 11 px.
                if(!full){
                    itemView.apply {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        val density = resources.displayMetrics.density
                        val padding = (4 * density).toInt()
                        setPadding(
                            padding,padding,padding,padding
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SHolder {
        return SHolder(LayoutInflater.from(parent.context).inflate(R.layout.sitem, parent, false), full)
    }

    override fun onBindViewHolder(holder: SHolder, position: Int) {
        holder.bind(list[position])
        // The listener captures the position at bind time, and that is the value tapped receives.
        holder.itemView.setOnClickListener {
            tapped(position)
        }
    }

    override fun getItemCount(): Int {
        // This is always three, the size of the fixed list.
        return list.size
    }
}
