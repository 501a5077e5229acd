/*
 * Drives the folder images screen, the picture browser and the PDF page size setting through
 * MainActivity under Robolectric, using real JPEGs written into the public Pictures folder before
 * each launch. A test writes its folder with folder(), grants storage and starts the activity,
 * then moves between screens by tapping views and menu items and reading the nav controller's
 * current destination. Work the app does off the main thread is awaited with Host.waitUntil, which
 * keeps running the main looper between polls. PDFs are checked from their own bytes: viewedPdf()
 * finds the file the viewer intent points at, and pages() reads each page's box from its text.
 */
package com.branenex.documentscanner

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.print.PrintAttributes
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.utils.onRightDrawableClicked
import com.branenex.documentscanner.utils.pdfPageSize
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** A folder's images, the picture browser and the PDF settings; then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FolderImagesTest {
    /**
     * Set by startMain(), or directly in the permission test; every helper that reads screens or
     * menus goes through it, so the activity must be started before any of them is used.
     */
    private lateinit var main: MainActivity

    /**
     * Runs before each test, so every test gets mounted storage of its own, the media index
     * provider and an emptied file provider cache.
     */
    @Before
    fun setUp() = Host.install()

    /** Writes [count] small JPEGs into Pictures/Document Scanner/[name]/, newest first in the media order. */
    private fun folder(name: String, count: Int): List<File> {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Document Scanner/$name")
        dir.mkdirs()
        // Image p$i is 60 + i pixels wide, so p0 is 60x80 and p1 is 61x80; the full-size PDF check
        // tells pages apart by these widths.
        return (0 until count).map { i ->
            File(dir, "p$i.jpg").also { f ->
                f.outputStream().use { Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
                // Each later image is stamped 10 000 ms older than the one before, which makes p0
                // the newest and puts it first.
                f.setLastModified(1_700_000_000_000 - i * 10_000L)
            }
        }
    }

    private fun startMain() {
        // Permissions are granted before the activity is built, so it finds them already held and
        // lists folders instead of asking.
        Host.grantStorage()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle()
    }

    /**
     * The nav host's last child fragment is taken as the screen shown now.
     */
    private fun screen(): Fragment = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .childFragmentManager.fragments.last()

    /**
     * Fails with a null error if the nav controller has no destination yet.
     */
    private fun destination() = (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment)
        .navController.currentDestination!!.id

    /** The list children of [id] on the current screen, once it shows [count] of them. */
    private fun items(id: Int, count: Int): RecyclerView {
        val list = screen().requireView().findViewById<RecyclerView>(id)
        // The list binds only after the images load off the main thread, so its child count is
        // polled rather than read once.
        Host.waitUntil("$count items") { list.childCount == count }
        return list
    }

    /** Taps the folder's row on the main screen and waits for its grid of [count] images. */
    private fun openFolder(name: String, count: Int): RecyclerView {
        // Until the folder list loads, the view or the list may be missing; both count as 0 rows.
        Host.waitUntil("the folder list") { screen().view?.findViewById<RecyclerView>(R.id.rv_images)?.childCount ?: 0 > 0 }
        val rows = screen().requireView().findViewById<RecyclerView>(R.id.rv_images)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_folder_name).text == name }.performClick()
        Host.idle()
        assertEquals(R.id.imagesFragment, destination())
        return items(R.id.rv_images, count)
    }

    /**
     * Fails the test unless the activity's menu handled the item.
     */
    private fun menu(id: Int) = assertTrue(shadowOf(main).clickMenuItem(id))

    /** Waits for the PDF viewer intent (after the view model's delay) and returns the PDF's text. */
    private fun viewedPdf(): String {
        // Each poll also runs the looper 200 ms ahead on its clock, so that a delayed start of the
        // viewer can fire.
        Host.waitUntil("the PDF viewer") { Host.idle(200); shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file provider's uri of a PDF in Documents/Document Scanner.
        val pdf = documents().listFiles()!!.single { FileProvider.getUriForFile(main, "com.branenex.documentscanner.provider", it) == intent.data }
        // ISO-8859-1 maps every byte to one char, so the PDF's binary streams cannot stop the text
        // from being read for the regex in pages().
        return pdf.readText(Charsets.ISO_8859_1)
    }

    private fun documents() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Document Scanner")

    /**
     * Each page object's MediaBox gives its width and height; for example, a box [0 0 595 841]
     * yields "595x841". Only page objects written in exactly this form, with parent 2 0 R, are
     * counted.
     */
    private fun pages(pdf: String) = Regex("/Type /Page /Parent 2 0 R /MediaBox \\[0 0 (\\d+) (\\d+)]").findAll(pdf)
        .map { it.groupValues[1] + "x" + it.groupValues[2] }.toList()

    /** Taps [field] at [x] as a finger does: down, then up. */
    private fun tap(field: View, x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).map {
        // Both events share one timestamp and y = 10; only the action and x change between calls.
        field.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, 10f, 0))
    }

    @Test
    fun folderImagesMakePdfOfAllAndOfASelection() {
        folder("Bills", 3)
        startMain()
        val grid = openFolder("Bills", 3)

        // With nothing selected, the menu item makes a PDF of every image in the folder, so there
        // are 3 pages.
        menu(R.id.action_create_pdf)
        assertEquals(3, pages(viewedPdf()).size)

        menu(R.id.action_select)
        Host.idle()
        val field = main.findViewById<EditText>(R.id.et_selection_group_name)
        // No window lays the field out here, so it is measured and laid out by hand; only then
        // does totalPaddingRight include the end drawable.
        field.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        field.layout(0, 0, 600, 100)
        assertTrue(field.totalPaddingRight > 0)
        // The middle of the right padding band: with a padding of 60, the tap lands at x = 570.
        val band = 600f - field.totalPaddingRight / 2
        tap(field, band)
        // A tap on the end drawable with an empty selection only shows this toast and makes no
        // PDF.
        assertEquals("No image is selected", ShadowToast.getTextOfLatestToast())

        // Selects the first and third images and leaves the middle one unselected.
        grid.getChildAt(0).findViewById<ImageView>(R.id.iv_image).performClick()
        grid.getChildAt(2).findViewById<ImageView>(R.id.iv_image).performClick()
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById<View>(R.id.img_selected_tick).visibility)
        // Bound again, as after a scroll, the images keep the marks of their selection.
        grid.adapter!!.notifyDataSetChanged()
        Host.idle()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE),
            (0..2).map { grid.getChildAt(it).findViewById<View>(R.id.img_selected_tick).visibility })
        // The text in the field becomes the PDF's file name, checked below as Receipts.pdf.
        field.setText("Receipts")
        tap(field, band)
        val pdf = viewedPdf()
        assertTrue(File(documents(), "Receipts.pdf").exists())
        // Only the two selected images become pages.
        assertEquals(2, pages(pdf).size)
    }

    @Test
    fun pictureBrowserJumpsHidesStripAndDeletes() {
        val files = folder("Notes", 3)
        startMain()
        val grid = openFolder("Notes", 3)
        // Tapping the third image opens the browser at index 2.
        grid.getChildAt(2).findViewById<ImageView>(R.id.iv_image).performClick()
        Host.idle()
        assertEquals(R.id.pictureBrowserFragment, destination())
        val view = screen().requireView()
        val pager = view.findViewById<ViewPager>(R.id.imagePager)
        assertEquals(2, pager.currentItem)

        // The indicator strip shows one thumbnail for each image in the folder.
        val strip = items(R.id.indicatorRecycler, 3)
        strip.getChildAt(1).findViewById<ImageView>(R.id.imageIndicator).performClick()
        Host.idle()
        assertEquals(1, pager.currentItem)

        // The pager keeps only some pages as children, so the page is found by its transition
        // name, the index followed by "picture".
        val page = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<ImageView>(R.id.image) }
            .first { it.transitionName == "1picture" }
        // Each tap on the shown page toggles the strip between hidden and shown.
        page.performClick()
        assertEquals(View.GONE, strip.visibility)
        page.performClick()
        assertEquals(View.VISIBLE, strip.visibility)

        // Newest first: [p0, p1, p2]; at p1, each Yes deletes the image shown and shows the next (p2, then p0).
        val left = files.toMutableList()
        // After each Yes, exactly the files not yet deleted must still exist, in their first
        // order.
        for (deleted in listOf(1, 2, 0)) {
            assertEquals(R.id.pictureBrowserFragment, destination())
            menu(R.id.action_delete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            Host.idle()
            left.remove(files[deleted])
            assertEquals(left, files.filter { it.exists() })
        }
        // The last one gone, the browser goes back, and the emptied folder's screen too.
        Host.waitUntil("the main screen") { Host.idle(200); destination() == R.id.mainFragment }
    }

    @Test
    fun imagesScreenPdfWithoutViewerAndFailedPdf() {
        val files = folder("Old", 2)
        startMain()
        openFolder("Old", 2)
        // No PDF viewer: the PDF is still made, and an alert tells so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu(R.id.action_create_pdf)
        Host.waitUntil("the alert") { Host.idle(200); ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Unable to open PDF", alert.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The Documents folder holds exactly one file, the PDF made before the viewer failed.
        assertEquals(1, documents().list()!!.size)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An image gone before the PDF is made: a toast instead of a viewer.
        files[0].delete()
        menu(R.id.action_create_pdf)
        Host.waitUntil("the toast") { Host.idle(200); ShadowToast.getTextOfLatestToast() != null }
        // Making the PDF fails on the missing file, so no viewer is started and this toast is
        // shown.
        assertEquals("Some error occurs while creating PDF", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imagesScreenPermissionDeniedIsToldAndNotAskedAgain() {
        folder("Locked", 1)
        // Storage is not granted here, so the images screen has to ask for it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        Host.idle()
        // The path ends in "/", in the same form the main screen passes when a row is tapped.
        val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Document Scanner/Locked").path + "/"
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
            .navigate(R.id.actionDetails, Bundle().apply { putString("extra.image.folder.path", path) })
        Host.idle()
        assertEquals(R.id.imagesFragment, destination())
        // Denial is answered while the activity is paused, as under the system dialog, then the
        // activity resumes.
        Host.answerStoragePermission(controller, grant = false)
        assertEquals(main.getString(R.string.toast_permission_media), ShadowToast.getTextOfLatestToast())
        // The same request object after a pause and resume shows that no new request was made, and
        // the screen stays open.
        val asked = shadowOf(main).lastRequestedPermission
        controller.pause().resume()
        Host.idle()
        assertTrue(asked === shadowOf(main).lastRequestedPermission)
        assertEquals(R.id.imagesFragment, destination())
    }

    /** Opens Settings from the drawer and returns its page size list. */
    private fun settings(): ListPreference {
        // Picks the drawer item as a tap would, without opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_setting_fragment, 0)
        Host.idle()
        assertEquals(R.id.nav_setting_fragment, destination())
        return (screen() as PreferenceFragmentCompat).findPreference("list_preference_pdf_size")!!
    }

    /** Chooses [size] in the page size dialog, then goes back to the main screen. */
    private fun choose(sizes: ListPreference, size: String) {
        sizes.performClick()
        Host.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, sizes.findIndexOfValue(size), 0)
        Host.idle()
        assertEquals(size, sizes.value)
        // Back from Settings returns to the main screen, where the next step opens a folder or a
        // popup.
        main.onBackPressed()
        Host.idle()
    }

    @Test
    fun settingsPageSizeIsReadByThePdfCode() {
        folder("Forms", 2)
        startMain()
        val sizes = settings()
        val names = sizes.entries.map { it.toString() }
        // Every shown name is also its stored value, so the names can be passed to pdfPageSize()
        // directly.
        assertEquals(names, sizes.entryValues.map { it.toString() })
        // All but "Image Full Size" are names pdfPageSize() matches (none falls back to A1), and all 42 are there.
        assertEquals(listOf("Image Full Size"), names.filter { it != "A1" && it.pdfPageSize() == PrintAttributes.MediaSize.ISO_A1 })
        // There are 43 names; "Image Full Size" and "A1" both map to A1, so the 42 distinct sizes
        // prove that no other two names share a size.
        assertEquals(names.size - 1, names.map { it.pdfPageSize() }.toSet().size)
        assertEquals(42, names.size - 1)
        val settings = screen() as PreferenceFragmentCompat
        assertTrue(settings.findPreference<SwitchPreferenceCompat>("switch_pdf_margin") != null)
        val root = settings.requireView() as ViewGroup
        // The Settings view ends with an ad banner as its last child.
        assertTrue(root.getChildAt(root.childCount - 1) is AdView)

        choose(sizes, "A4")
        openFolder("Forms", 2)
        menu(R.id.action_create_pdf)
        // With A4 chosen, both pages take the A4 box whatever size the images are.
        assertEquals(listOf("595x841", "595x841"), pages(viewedPdf()))
        main.onBackPressed()
        Host.idle()

        // "Image Full Size" gives each page its image's own pixel size.
        choose(settings(), "Image Full Size")
        // The PDF is made from the main screen's popup here, so the rows are awaited first.
        Host.waitUntil("the folder list") { screen().view?.findViewById<RecyclerView>(R.id.rv_images)?.childCount ?: 0 > 0 }
        screen().requireView().findViewById<RecyclerView>(R.id.rv_images).getChildAt(0).findViewById<View>(R.id.img_more_options).performClick()
        Host.idle()
        val popup = popupList()
        // The popup item is found by its menu id, not by position.
        popup.performItemClick(null, (0 until popup.count).first { (popup.adapter.getItem(it) as MenuItem).itemId == R.id.pop_up_main_action_create_pdf }, 0)
        // Sorted, because only the sizes are checked, not the order of the pages.
        assertEquals(listOf("60x80", "61x80"), pages(viewedPdf()).sorted())
    }

    /** The list of the popup menu shown last, in its own window. */
    private fun popupList(): ListView {
        // A popup menu lives in a window of its own, outside the activity's view tree, so every
        // window root held by WindowManagerGlobal is searched, newest first, for a ListView.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = ReflectionHelpers.callInstanceMethod<List<View>>(ReflectionHelpers.callStaticMethod(global, "getInstance"), "getWindowViews")
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return views.reversed().firstNotNullOf { find(it) }
    }

    @Test
    fun selectionFieldTapBand() {
        val context = RuntimeEnvironment.getApplication()
        // Only a tap within the right padding band (the end drawable) counts, and only on its UP.
        val field = EditText(context)
        var taps = 0
        field.onRightDrawableClicked { taps++ }
        field.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_make_pdf, 0)
        // The view is laid out without a measure pass; the drawable set just before already counts
        // in totalPaddingRight.
        field.layout(0, 0, 600, 100)
        // 20 px left of the band, in the text area, so the tap is ignored.
        tap(field, 600f - field.totalPaddingRight - 20)
        assertEquals(0, taps)
        // x = 599 lies inside the band, so the listener runs once.
        tap(field, 599f)
        assertEquals(1, taps)
    }
}
