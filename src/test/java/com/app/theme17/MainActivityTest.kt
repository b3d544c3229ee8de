/*
 * Drives MainActivity under Robolectric against a feed written to a temp file, checking the
 * header, the three-column grid, the screenshot pager, the buttons and the rating popup.
 * JSONHelper is a singleton, so setUp resets its fields and points feedUrl at that file before
 * each test. Its feed is read on a worker thread and applied through the main looper, so tests
 * call waitUntil, which sleeps and advances the paused main looper until the grid shows the
 * expected cells.
 */
package com.app.theme17

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.lib.BuildConfig.APPLICATION_ID
import com.app.lib.R
import com.app.lib.view.JSONHelper
import com.app.lib.view.ThemeView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test writes its own file.
     */
    private val feed = File.createTempFile("apps", ".json").apply { deleteOnExit() }

    @Before
    fun setUp() {
        JSONHelper.items = emptyList()
        JSONHelper.likeCount = 0
        JSONHelper.launcherPackage = null
        // A file URI lets URL.readText read the feed from disk with no server.
        JSONHelper.feedUrl = feed.toURI().toString()
        writeFeed("One", "Two", "Three")
    }

    /**
     * Each name n becomes an item with package "t.n", the icon file under stubs as its image, and
     * dl and like of 1. For example, "Two" gives package "t.Two".
     */
    private fun writeFeed(vararg names: String) {
        val items = names.joinToString(",") {
            """{"name":"$it","pac":"t.$it","url":"${File("stubs/icon.png").toURI()}","dl":1,"like":1,"time":0}"""
        }
        feed.writeText("""{"like":12500,"dl":1250000,"lpackage":"t.launcher","items":[$items]}""")
    }

    /** Runs the main looper, clock too, until the condition holds. */
    private fun waitUntil(condition: () -> Boolean) {
        // Gives up after 5000 ms. Each pass sleeps so the worker thread can progress, then idles
        // the looper 50 ms ahead so delayed posts also run.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun grid(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Null until the holder at that position has been laid out.
     */
    private fun cell(a: Activity, position: Int) = grid(a).findViewHolderForAdapterPosition(position)?.itemView

    private fun text(a: Activity, position: Int, id: Int) = cell(a, position)!!.findViewById<TextView>(id).text.toString()

    private fun tap(a: Activity, id: Int) = cell(a, 0)!!.findViewById<View>(id).performClick()

    private fun start(): MainActivity {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Position 0 is the header, so cell 3 appearing means all three feed items are bound.
        waitUntil { cell(a, 3) != null }
        return a
    }

    /**
     * Robolectric removes the intent it returns, so each call sees the next started activity.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    private fun assertStorePage(a: Activity, pac: String) =
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=$pac"), next(a).run { listOf(action, dataString) })

    @Test
    fun startShowsHeaderAboveThreeColumnGrid() {
        JSONHelper.feedUrl = "http://localhost:8000/apps.json" // the feed stand-in, as the app has it
        val a = start()
        assertEquals(listOf("4.8", "12k+", "1M+"), listOf(R.id.t_rate, R.id.t_like, R.id.t_dl).map { text(a, 0, it) })
        val header = cell(a, 0)!!
        assertTrue(listOf(R.id.i_menu, R.id.b_apply).all { header.findViewById<View>(it).isShown })
        assertEquals(3, header.findViewById<RecyclerView>(R.id.recycler_s).adapter!!.itemCount)
        // The screenshot area is 40% of the screen height: 800 px gives 320.
        assertEquals((a.resources.displayMetrics.heightPixels * 0.4f).toInt(), header.findViewById<View>(R.id.content_s).height)
        val span = (grid(a).layoutManager as GridLayoutManager).spanSizeLookup
        // The header spans all three columns; each feed cell takes one.
        assertEquals(listOf(3, 1), listOf(span.getSpanSize(0), span.getSpanSize(1)))
    }

    @Test
    fun screenshotTapOpensPagerAtItAndPageTapHidesIt() {
        val a = start()
        cell(a, 0)!!.findViewById<RecyclerView>(R.id.recycler_s).getChildAt(1).performClick()
        val overlay = a.findViewById<View>(R.id.parent2)
        assertEquals(View.VISIBLE, overlay.visibility)
        // The pager's first child is its inner RecyclerView, whose holders the test can click.
        val pages = a.findViewById<ViewGroup>(R.id.view_pager2).getChildAt(0) as RecyclerView
        waitUntil { pages.findViewHolderForAdapterPosition(1) != null }
        pages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun backHidesPagerFirstThenFinishes() {
        val a = start()
        a.findViewById<ThemeView>(R.id.theme_view).openPager(2)
        // The first back press only hides the open pager; the second finishes the activity.
        a.onBackPressed()
        assertEquals(View.GONE, a.findViewById<View>(R.id.parent2).visibility)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun feedFillsGridCellsAndReloads() {
        val a = start()
        assertEquals(listOf("One", "Two", "Three"), (1..3).map { text(a, it, R.id.t_name) })
        // Waits until the icon from the item's url is loaded into the first feed cell.
        waitUntil { cell(a, 1)!!.findViewById<ImageView>(R.id.i_image).drawable != null }
        writeFeed("One", "Two", "Three", "Four")
        a.findViewById<ThemeView>(R.id.theme_view).reload()
        // Five items means the header plus the four rewritten names.
        waitUntil { grid(a).adapter!!.itemCount == 5 }
        // Position 4 may lie below the screen, so it is scrolled in before being read.
        grid(a).scrollToPosition(4)
        waitUntil { cell(a, 4) != null }
        assertEquals("Four", text(a, 4, R.id.t_name))
    }

    @Test
    fun unreadableFeedShowsHeaderAndApplyDoesNothing() {
        // With the file gone, readText throws, and onStart leaves the reset fields in place.
        feed.delete()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives the worker thread time to fail and post its result, since the header may already
        // show before then.
        Thread.sleep(200)
        waitUntil { cell(a, 0) != null }
        assertEquals(1, grid(a).adapter!!.itemCount)
        assertEquals("0+", text(a, 0, R.id.t_like))
        tap(a, R.id.b_apply)
        // launcherPackage is still null, so applyTheme returns before starting anything.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun cellTapOpensItsStorePage() {
        val a = start()
        // Position 2 is the second feed item, whose package is "t.Two".
        cell(a, 2)!!.performClick()
        assertStorePage(a, "t.Two")
    }

    @Test
    fun applyStartsInstalledLauncherElseOpensItsStorePage() {
        var a = start()
        assertEquals(a.getString(R.string.install), text(a, 0, R.id.b_apply))
        tap(a, R.id.b_apply)
        assertStorePage(a, "t.launcher")

        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val home = ComponentName("t.launcher", "t.Home")
        // Adding a MAIN/LAUNCHER activity makes t.launcher count as installed, so
        // getLaunchIntentForPackage resolves to t.Home.
        pm.addActivityIfNotPresent(home)
        pm.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        a = start()
        assertEquals("Apply", text(a, 0, R.id.b_apply))
        tap(a, R.id.b_apply)
        assertEquals(home, next(a).component)
    }

    @Test
    fun menuRatesAndShares() {
        val a = start()
        tap(a, R.id.i_menu)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)
        assertStorePage(a, APPLICATION_ID)
        menu.performIdentifierAction(menu.getItem(1).itemId, 0)
        // Share starts a chooser whose EXTRA_INTENT holds the send intent.
        val send = next(a).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://play.google.com/store/apps/details?id=$APPLICATION_ID", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun ratingPopupOnlyOnLaterStart() {
        // The first start records the "started" flag, so no dialog is shown until the second
        // start.
        start()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val a = start()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the click's posted work so the store page is started before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertStorePage(a, APPLICATION_ID)
    }
}
