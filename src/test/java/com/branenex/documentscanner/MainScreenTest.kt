/*
 * Drives the folder list screen end to end under Robolectric: the splash handing over to
 * MainActivity, the storage permission flow, the folder rows with their sort and grid modes, each
 * row's popup actions, the drawer and the exit dialog. start() installs the host storage, writes
 * folders of small JPEGs stamped one day apart, builds the activity and waits for one row per
 * folder. The class has no @Before, so every test calls start() or Host.install() itself. Views
 * are reached through the toolbar menu, the RecyclerView rows and the latest dialog or popup, and
 * background work is awaited with until(). Preferences are read back to check what the sort and
 * grid choices stored.
 */
package com.branenex.documentscanner

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.ui.splash.SplashActivity
import com.branenex.documentscanner.utils.AppPreferences
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId

/** The folder list screen: MainActivity with the real MainFragment, nav graph and FileOperations. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Set by start() or by the splash test; main reads the activity from it on each access.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fails with a null error if the app has not yet set up its preferences instance.
     */
    private val prefs get() = AppPreferences.INSTANCE.prefs!!

    // 04 Mar 2021 05:06:07 local time; each further folder one day later.
    private val t0 = LocalDateTime.of(2021, 3, 4, 5, 6, 7).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun dir(name: String) =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Document Scanner/$name")

    /**
     * Only .pdf files are listed; a missing folder gives an empty list.
     */
    private fun pdfs() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
        "Document Scanner").listFiles { f -> f.name.endsWith(".pdf") }.orEmpty().toList()

    /** Folders of small real JPEGs (name to count), then MainActivity up with its rows shown. */
    private fun start(vararg folders: Pair<String, Int>, grant: Boolean = true): MainActivity {
        Host.install()
        // Folder i's files are stamped t0 plus i days, so the first folder shows t0's date and
        // time.
        folders.forEachIndexed { i, (name, count) ->
            dir(name).mkdirs()
            repeat(count) { n ->
                File(dir(name), "p$n.jpg").apply {
                    outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    setLastModified(t0 + i * 86_400_000L)
                }
            }
        }
        // Without a grant the activity asks for permission and lists nothing, so no rows are
        // awaited.
        if (grant) Host.grantStorage()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.idle()
        if (grant) until("folder rows") { names().size == folders.size }
        return main
    }

    /**
     * Each poll runs the looper 100 ms ahead on its clock, so delayed posts fire while background
     * work is awaited.
     */
    private fun until(what: String, done: () -> Boolean) = Host.waitUntil(what) { Host.idle(100); done() }

    private fun started(): Intent {
        var next: Intent? = null
        // Polls the application's started activities, so an intent started from any context is
        // caught.
        until("an activity started") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun rows() = main.findViewById<RecyclerView>(R.id.rv_images)
    private fun names() = (0 until rows().childCount).map { rows().getChildAt(it).text(R.id.tv_folder_name) }
    private fun row(name: String) = (0 until rows().childCount).map { rows().getChildAt(it) }
        .first { it.text(R.id.tv_folder_name) == name }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun menu() = main.findViewById<Toolbar>(R.id.toolbar).menu
    private fun nav() = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogTexts() = texts(dialog().window!!.decorView)
    /**
     * Collects the text of every TextView, depth first, including the title, message and buttons.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    // Button clicks reach the dialog's listener through its handler.
    private fun click(d: AlertDialog, button: Int) = d.getButton(button).performClick().also { Host.idle() }

    /**
     * Returns the first view of the type in a depth-first walk, or null if there is none.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = if (type.isInstance(v)) type.cast(v)
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /** Taps the row's more-options icon and picks [item] in the (androidx) popup menu it shows. */
    private fun popup(folder: String, item: Int) {
        row(folder).findViewById<View>(R.id.img_more_options).performClick()
        Host.idle()
        // The popup's list sits inside the content view of the latest popup window.
        val list = find(shadowOf(app).latestPopupWindow.contentView, ListView::class.java)!!
        // The item is picked by its menu id, since its position depends on the menu.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }
        list.performItemClick(null, position, 0)
        Host.idle()
    }

    @Test
    fun splashCountsToHundredThenMainShowsToolbarAndFolders() {
        // This test builds the activity itself, so it sets up storage without start().
        Host.install()
        dir("Alpha").mkdirs()
        File(dir("Alpha"), "p.jpg").outputStream().use {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        Host.grantStorage()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val bar = splash.findViewById<ProgressBar>(R.id.loading_progress_bar)
        // Advances the splash 30 ms at a time, up to 200 steps, and stops advancing once the bar
        // reaches 100.
        repeat(200) { if (bar.progress < 100) Host.idle(30) }
        assertEquals("100%", splash.findViewById<TextView>(R.id.tv_loading_progress).text.toString())
        // A further 100 ms lets the splash start MainActivity and finish itself.
        Host.idle(100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // MainActivity is built from the intent the splash started.
        controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        assertEquals("Document Scanner", main.supportActionBar!!.title.toString())
        until("folder rows") { names() == listOf("Alpha") }
    }

    @Test
    fun storagePermissionAskedDeniedToSettingsThenGranted() {
        start("Alpha" to 1, grant = false)
        val request = shadowOf(main).lastRequestedPermission!!
        assertEquals(setOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            request.requestedPermissions.toSet())
        Host.answerStoragePermission(controller, grant = false)
        // The same request object after the denial shows the app did not ask again.
        assertSame(request, shadowOf(main).lastRequestedPermission)
        assertTrue("Need Permissions" in dialogTexts())
        assertTrue(names().isEmpty())
        shadowOf(main).clearNextStartedActivities() // the system permission dialog
        click(dialog(), AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen opens on this app's details page.
        assertEquals("package:com.branenex.documentscanner", settings.dataString)
        Host.grantStorage()
        // Resuming with the permission now held loads the folder rows.
        controller.pause().resume()
        until("folder rows") { names() == listOf("Alpha") }
    }

    @Test
    fun folderRowsGridSortAndOpen() {
        start("Alpha" to 2, "Beta" to 1)
        // The default order is by creation time, oldest first, and Alpha is stamped one day before
        // Beta.
        assertEquals(listOf("Alpha", "Beta"), names())
        // Alpha's files carry t0 exactly, so its row shows t0's date and time.
        assertEquals(listOf("2 Files", "04 Mar, 2021", "05:06:07"),
            listOf(R.id.tv_folder_files, R.id.tv_folder_date, R.id.tv_folder_time).map { row("Alpha").text(it) })
        // One file is shown in the singular.
        assertEquals("1 File", row("Beta").text(R.id.tv_folder_files))

        menu().performIdentifierAction(R.id.sub_action_grid_view, 0)
        // The grid choice is stored as 1 under this key.
        assertEquals(1, prefs.getInt("main.folder.type.order", 0))
        // In grid mode each row is a CardView.
        until("grid rows") { rows().childCount == 2 && rows().getChildAt(0) is CardView }

        menu().performIdentifierAction(R.id.action_sort, 0)
        Host.idle()
        dialog().findViewById<View>(R.id.layout_name_z_to_a)!!.performClick()
        // The sort is stored as a media query order on the bucket name column.
        assertEquals("bucket_display_name DESC", prefs.getString("main.folder.sort.order", null))
        until("rows sorted by name, Z to A") { names() == listOf("Beta", "Alpha") }

        row("Beta").performClick()
        Host.idle()
        assertEquals(R.id.imagesFragment, nav().currentDestination!!.id)
        // The images screen receives the folder's path with a trailing "/".
        assertEquals(dir("Beta").path + "/", nav().currentBackStackEntry!!.arguments!!.getString("extra.image.folder.path"))
    }

    @Test
    fun folderPopupCreatesPdfSharesRenamesDeletes() {
        start("Alpha" to 2, "Beta" to 1)
        popup("Alpha", R.id.pop_up_main_action_create_pdf)
        val overlay = main.findViewById<View>(R.id.llProgressBar)
        // The progress overlay shows while the PDF is being made and hides again once the viewer
        // starts.
        assertEquals(View.VISIBLE, overlay.visibility)
        val viewer = started()
        val pdf = pdfs().single()
        assertEquals(Intent.ACTION_VIEW, viewer.action)
        assertEquals("application/pdf", viewer.type)
        // The viewer gets the file provider's uri and may read it.
        assertEquals(FileProvider.getUriForFile(main, "com.branenex.documentscanner.provider", pdf), viewer.data)
        assertTrue(viewer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file begins with the PDF header.
        assertTrue(pdf.readText().startsWith("%PDF"))
        assertEquals(View.GONE, overlay.visibility)

        popup("Alpha", R.id.pop_up_main_action_share)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The share intent carries one content uri per image in Alpha.
        assertEquals(2, uris.size)
        uris.forEach {
            assertEquals("content", it.scheme)
            assertEquals("com.branenex.documentscanner.provider", it.authority)
        }

        popup("Alpha", R.id.pop_up_main_action_rename)
        val rename = dialog()
        val field = rename.findViewById<EditText>(R.id.et_folder_rename)!!
        assertEquals("Alpha", field.text.toString())
        // A blank name is refused with a toast and nothing is renamed.
        field.setText(" ")
        rename.findViewById<View>(R.id.btn_rename)!!.performClick()
        assertEquals("Folder name is required to rename", ShadowToast.getTextOfLatestToast())
        field.setText("Gamma")
        rename.findViewById<View>(R.id.btn_rename)!!.performClick()
        until("rename toast") { ShadowToast.getTextOfLatestToast() == "Folder is renamed successfully" }
        assertFalse(dir("Alpha").exists())
        // Both JPEGs moved to the new folder, and the old one is gone.
        assertEquals(2, dir("Gamma").list()!!.count { it.endsWith(".jpg") })
        until("renamed row") { names().sorted() == listOf("Beta", "Gamma") }

        popup("Beta", R.id.pop_up_main_action_delete)
        click(dialog(), AlertDialog.BUTTON_POSITIVE)
        until("delete toast") { ShadowToast.getTextOfLatestToast() == "Folder is deleted successfully" }
        assertFalse(dir("Beta").exists())
        until("row removed") { names() == listOf("Gamma") }
    }

    // Only the folder's own images go; like alone also took "Tax 2023" ("_" is any character).
    @Test
    fun deletingAFolderKeepsALikeNamedOne() {
        // The two names differ only where "Tax_2023" has "_", so a like match on the name alone
        // would take both folders.
        start("Tax_2023" to 1, "Tax 2023" to 2)
        popup("Tax_2023", R.id.pop_up_main_action_delete)
        click(dialog(), AlertDialog.BUTTON_POSITIVE)
        until("delete toast") { ShadowToast.getTextOfLatestToast() == "Folder is deleted successfully" }
        // Both images of "Tax 2023" are left untouched.
        assertEquals(2, dir("Tax 2023").list()!!.size)
        until("row removed") { names() == listOf("Tax 2023") }
    }

    // Error path: no PDF viewer installed.
    @Test
    fun pdfWithoutViewerShowsUnableToOpenAlert() {
        start("Alpha" to 1)
        // With activity checking on, nothing resolves the viewer intent, so the alert shows; the
        // PDF is still written.
        shadowOf(app).checkActivities(true)
        popup("Alpha", R.id.pop_up_main_action_create_pdf)
        until("alert") { ShadowDialog.getLatestDialog() != null }
        assertTrue("Unable to open PDF" in dialogTexts())
        assertEquals(1, pdfs().size)
    }

    @Test
    fun drawerItems() {
        start()
        val items = main.findViewById<NavigationView>(R.id.nav_view).menu
        // Each pick runs the looper so that any dialog or started activity is in place before it
        // is checked.
        fun pick(id: Int) = items.performIdentifierAction(id, 0).also { Host.idle() }

        pick(R.id.nav_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text holds the app's store id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.branenex.documentscanner"))

        pick(R.id.nav_privacy)
        val privacy = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https", privacy.data!!.scheme)

        pick(R.id.nav_rate_us)
        // The rate dialog's positive button opens the market page.
        click(dialog(), AlertDialog.BUTTON_POSITIVE)
        val market = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.branenex.documentscanner", market.dataString)

        for ((id, text) in listOf(R.id.nav_pdf_reader to "PDF Reader is coming soon...",
                R.id.nav_epub_reader to "Epub Reader is coming soon...")) {
            pick(id)
            assertTrue(text in dialogTexts())
            // Each coming-soon dialog is dismissed so the next check reads a fresh dialog.
            dialog().dismiss()
        }

        pick(R.id.nav_setting_fragment)
        assertEquals(R.id.nav_setting_fragment, nav().currentDestination!!.id)
    }

    @Test
    fun backClosesDrawerThenExitDialogFinishes() {
        start()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // The first back press closes the open drawer and shows no dialog.
        main.onBackPressed()
        // The drawer slides on draw passes, which no window runs here: run them on the looper's clock.
        repeat(20) { Host.idle(50); drawer.computeScroll() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertNull(ShadowDialog.getLatestDialog())

        // With the drawer closed, back shows the exit dialog instead of finishing.
        main.onBackPressed()
        Host.idle()
        val exit = dialog()
        // Both ad views in the exit dialog stay hidden here.
        assertEquals(View.GONE, exit.findViewById<View>(R.id.ad_view)!!.visibility)
        assertEquals(View.GONE, exit.findViewById<View>(R.id.ad_load_view)!!.visibility)
        exit.findViewById<View>(R.id.tv_rate_us)!!.performClick()
        assertEquals("market://details?id=com.branenex.documentscanner", shadowOf(main).nextStartedActivity.dataString)
        // Rating only opens the market page; the activity keeps running until Exit is tapped.
        assertFalse(main.isFinishing)
        exit.findViewById<View>(R.id.tv_exit)!!.performClick()
        assertTrue(main.isFinishing)
    }

    // The sort strings the dialog writes are the ones it reads back: reopened, it checks the stored order.
    @Test
    fun sortDialogChecksTheStoredOrder() {
        start()
        val choices = listOf(
            R.id.layout_creation_time_desc to R.id.radio_sort_creation_time_desc,
            R.id.layout_modified_time_asc to R.id.radio_sort_modified_time_asc,
            R.id.layout_modified_time_desc to R.id.radio_sort_modified_time_desc,
            R.id.layout_name_a_to_z to R.id.radio_sort_name_a_to_z,
            R.id.layout_name_z_to_a to R.id.radio_sort_name_z_to_a,
            R.id.layout_creation_time_asc to R.id.radio_sort_creation_time_asc)
        val radios = choices.map { it.second }
        // Before any choice, the dialog checks creation time, oldest first.
        var expected = R.id.radio_sort_creation_time_asc // the default order
        // The extra (0 to 0) pair adds a last pass that only checks the final choice is the one
        // checked, then stops.
        for ((layout, radio) in choices + (0 to 0)) {
            menu().performIdentifierAction(R.id.action_sort, 0)
            Host.idle()
            val sort = dialog()
            // Exactly one radio button, the expected one, is checked each time the dialog reopens.
            assertEquals(listOf(expected), radios.filter { sort.findViewById<RadioButton>(it)!!.isChecked })
            if (layout == 0) break
            sort.findViewById<View>(layout)!!.performClick()
            Host.idle()
            expected = radio
        }
    }
}
