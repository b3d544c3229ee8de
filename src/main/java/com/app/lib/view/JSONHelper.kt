package com.app.lib.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import com.app.lib.BuildConfig
import com.app.lib.R
import org.json.JSONObject
import java.net.URL

/** The apps feed of the header and the grid, and what their buttons open. */
object JSONHelper {
    /** The feed's address; by default the feed stand-in on this machine. */
    var feedUrl = "http://localhost:8000/apps.json"

    var items: List<AdItem> = emptyList()
    var likeCount = 0
    var dlCount = 0
    var launcherPackage: String? = null

    /** Reads the feed off the main thread; applies it and calls back on the main thread. */
    fun onStart(activity: Activity, callback: (Boolean) -> Unit) {
        Thread {
            val update: Runnable? = try {
                val json = JSONObject(URL(feedUrl).readText())
                val array = json.getJSONArray("items")
                val list = (0 until array.length()).map { array.getJSONObject(it).run {
                    AdItem(getString("name"), getString("pac"), getString("url"), getInt("dl"), getInt("like"), getLong("time"))
                } }
                val like = json.getInt("like")
                val dl = json.getInt("dl")
                val pac = json.getString("lpackage")
                Runnable { items = list; likeCount = like; dlCount = dl; launcherPackage = pac }
            } catch (e: Exception) {
                null
            }
            activity.runOnUiThread {
                update?.run()
                callback(update != null)
            }
        }.start()
    }

    /** Opens the store page of package pac. */
    fun open(activity: Activity, pac: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pac")))
    }

    fun checkPackage(context: Context, pac: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(pac, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Apply: starts the feed's launcher if installed, else opens its store page. */
    fun applyTheme(themeView: ThemeView) {
        val pac = launcherPackage
        if (pac.isNullOrEmpty()) return
        val activity = themeView.activity
        if (checkPackage(activity, pac)) {
            activity.packageManager.getLaunchIntentForPackage(pac)?.let { activity.startActivity(it) }
        } else {
            open(activity, pac)
        }
    }

    fun openMenu(view: View, activity: Activity) {
        val popup = PopupMenu(activity, view)
        popup.menu.add(0, 1, 0, R.string.rate).setOnMenuItemClickListener {
            open(activity, BuildConfig.APPLICATION_ID)
            true
        }
        popup.menu.add(0, 2, 1, R.string.share).setOnMenuItemClickListener {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)))
            true
        }
        popup.show()
    }

    /** Tells whether the app has started before, and records that it has. */
    fun checkPrefValue(activity: Activity): Boolean {
        val prefs = activity.getSharedPreferences("theme", Context.MODE_PRIVATE)
        val started = prefs.getBoolean("started", false)
        prefs.edit().putBoolean("started", true).apply()
        return started
    }

    /** The rating popup of a later start. */
    fun onDoneLoadingAgain(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_ask)
            .setPositiveButton(R.string.rate) { _, _ -> open(activity, BuildConfig.APPLICATION_ID) }
            .setNegativeButton(R.string.later, null)
            .show()
    }
}
