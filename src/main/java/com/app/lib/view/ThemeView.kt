/*
 * A custom FrameLayout that holds a three-column grid list and a full-screen pager overlay. The
 * host activity calls create once; it shows a splash ad, attaches both adapters and starts
 * JSONHelper loading, whose callback refreshes the grid. openPager shows the overlay at a page,
 * and canExitApp hides it on back.
 */
package com.app.lib.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.app.lib.R
import com.startapp.sdk.ads.splash.SplashConfig
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

class ThemeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : this(context, attrs, defStyleAttr)

    /**
     * These lazy lookups run on first access, so the child views must already be inflated by then.
     */
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) }
    private val overlay: FrameLayout by lazy { findViewById(R.id.parent2) }
    private val pager2: ViewPager2 by lazy { findViewById(R.id.view_pager2) }
    private val adapter: AdAdapter by lazy { AdAdapter(this) }
    internal val activity: Activity

    private var canShowPopup:Boolean=false

    init {
        // The cast throws if the view is inflated with a non-Activity context, so the host must be
        // an Activity.
        activity = context as Activity
        StartAppSDK.init(activity,"YOUR_STARTAPP_APP_ID",true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Item 0 fills all three columns as a full-width first row, and every later item
                // takes one column. For example, items 1, 2 and 3 share the second row.
                return if (position == 0) 3 else 1
            }
        }
        recyclerView.layoutManager = manager
    }

    fun create(savedInstanceState: Bundle?) {
        StartAppAd.showSplash(activity, savedInstanceState, SplashConfig.getDefaultSplashConfig().setTheme(SplashConfig.Theme.ASHEN_SKY))
        recyclerView.adapter = adapter
        // The pager adapter's callback closes the overlay from inside the pager.
        pager2.adapter = SAdapter(true) { overlay.visibility = GONE }
        // This flag is read once per create, so a later preference change does not affect this
        // load.
        canShowPopup=JSONHelper.checkPrefValue(activity)
        JSONHelper.onStart(activity){status ->
            adapter.notifyDataSetChanged()
            if(status && canShowPopup){
                // Clearing the flag first keeps onDoneLoadingAgain to one call, even if the
                // callback fires more than once with a true status.
                canShowPopup=false
                JSONHelper.onDoneLoadingAgain(activity)
            }
        }
    }

    // Hides the pager overlay if it is showing; only allows exit when it is already hidden.
    fun canExitApp(): Boolean {
        if (overlay.visibility == VISIBLE) {
            overlay.visibility = GONE
            return false
        }
        return true
    }

    fun openPager(position: Int) {
        // The page jumps without animation before the overlay is made visible.
        pager2.setCurrentItem(position, false)
        overlay.visibility = VISIBLE
    }

    /**
     * This only refreshes the grid and never touches the popup flag.
     */
    fun reload(){
        JSONHelper.onStart(activity){
            adapter.notifyDataSetChanged()
        }
    }
}
