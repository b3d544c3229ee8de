/*
 * Fills a RecyclerView with one header row followed by one row per entry of JSONHelper.items, so
 * adapter positions are shifted by one against that list. getItemViewType marks position 0 as TOP.
 * onCreateViewHolder turns TOP into a TopHolder and MID into a MidHolder, and onBindViewHolder
 * dispatches on the holder's class. All row data is read from JSONHelper at bind time, so the
 * adapter keeps no copy of it.
 */
package com.app.lib.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.lib.R
import com.squareup.picasso.Picasso

/**
 * themeView is handed to each TopHolder, which uses it for the pager, menu and apply actions.
 */
class AdAdapter(private val themeView: ThemeView): RecyclerView.Adapter<AdAdapter.Companion.VHolder>() {
    companion object{

        /**
         * View type codes; onCreateViewHolder checks only for MID, so any other value produces a
         * header.
         */
        const val TOP = 1
        const val MID = 2
        /**
         * Abbreviates using integer division, so figures are truncated rather than rounded:
         * 1,500,000 gives "1M+", 2,999 gives "2k+" and 999 gives "999+".
         */
        @JvmStatic
        fun formatCount(value: Int): String{
            return if (value >= 1000000){
                "${value/1000000}M+"
            }else if (value >= 1000){
                "${value/1000}k+"
            }else{
                "${value}+"
            }
        }

        /**
         * Common base type that lets the adapter hold both row kinds under one type parameter.
         */
        open class VHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        class MidHolder(itemView: View): VHolder(itemView){
            private val image: ImageView = itemView.findViewById(R.id.i_image)
            private val text: TextView = itemView.findViewById(R.id.t_name)

            fun bind(item: AdItem){
                text.text = item.name

                // Picasso loads item.url asynchronously into the image view.
                Picasso.with(itemView.context).load(item.url).into(image)

                itemView.setOnClickListener{
                    // The package is opened only when the view's context is an Activity; otherwise
                    // the tap does nothing.
                    if (it.context is Activity){
                        JSONHelper.open(it.context as Activity, item.pac)
                    }
                }
            }
        }

        class TopHolder(itemView: View, themeView: ThemeView): VHolder(itemView){
            private val recycler: RecyclerView = itemView.findViewById(R.id.recycler_s)
            private val tvLike: TextView = itemView.findViewById(R.id.t_like)
            private val tvDL: TextView = itemView.findViewById(R.id.t_dl)
            private val tvRate: TextView = itemView.findViewById(R.id.t_rate)

            fun bind(){
                tvRate.text = "4.8"
                tvLike.text = formatCount(JSONHelper.likeCount)
                tvDL.text = formatCount(JSONHelper.dlCount)
                // Rebinding the header also refreshes the nested screenshot list.
                recycler.adapter?.notifyDataSetChanged()

                // The apply button switches to the R.string.at_ label only when the launcher
                // package name is non-empty and JSONHelper.checkPackage accepts it.
                val packName = JSONHelper.launcherPackage
                if (!packName.isNullOrEmpty()) {
                    if (JSONHelper.checkPackage(itemView.context, packName)) {
                        itemView.findViewById<Button>(R.id.b_apply).setText(R.string.at_)
                    }
                }
            }

            /**
             * Setup that depends only on themeView runs once per holder here, not on every bind.
             */
            init {
                // A tap on a screenshot passes its index to themeView.openPager.
                recycler.adapter = SAdapter(false){
                    themeView.openPager(it)
                }

                // The screenshot area is sized to 40% of the screen height, truncated: a 2,000 px
                // tall display gives 800 px.
                itemView.findViewById<FrameLayout>(R.id.content_s).layoutParams.height =
                    (itemView.resources.displayMetrics.heightPixels * 0.4f).toInt()

                itemView.findViewById<ImageButton>(R.id.i_menu).setOnClickListener {
                    JSONHelper.openMenu(it, themeView.activity)
                }
                itemView.findViewById<Button>(R.id.b_apply).setOnClickListener {
                    JSONHelper.applyTheme(themeView)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VHolder {
        return if (viewType != MID){
            TopHolder(LayoutInflater.from(parent.context).inflate(R.layout.top, parent, false), themeView)
        }else{
            MidHolder(LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false))
        }
    }

    override fun onBindViewHolder(
        holder: VHolder,
        position: Int
    ) {
        if (holder is TopHolder){
            holder.bind()
        }else if (holder is MidHolder){
            // position-1 maps the adapter position back into the list, because position 0 is the
            // header; position 1 binds items[0].
            holder.bind(JSONHelper.items[position-1])
        }
    }

    override fun getItemCount(): Int {
        // The extra slot is for the header, so the header still shows when the list is empty.
        return JSONHelper.items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0){
            TOP
        }else{
            MID
        }
    }
}
