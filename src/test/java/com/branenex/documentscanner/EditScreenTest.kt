/*
 * Drives MainActivity under Robolectric through picking images, each editing tool, saving and
 * leaving the edit screen, checking views, files and toasts. The @Before step grants storage and
 * opens the main screen; each test then picks freshly written JPEGs through pick, which answers
 * the picker intent and waits until the pager shows every page. Helpers find pages through the
 * pager's internal RecyclerView, so only bound pages are seen, and reach tools by their ToolType
 * ordinal. Save tests read back the folders written under the public Pictures directory and check
 * JPEG quality from each file's first quantisation table.
 */
package com.branenex.documentscanner

import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.branenex.documentscanner.editor.tools.ToolType
import com.branenex.documentscanner.ui.main.MainActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.theartofdev.edmodo.cropper.CropImageView
import ja.burhanrashid52.photoeditor.DrawingView
import ja.burhanrashid52.photoeditor.PhotoEditorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Picking images, the edit screen's tools, saving, back. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditScreenTest {
    private lateinit var main: MainActivity
    /**
     * Computed on each read; save expects its folders directly under this directory.
     */
    private val pictures get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Document Scanner")

    @Before
    fun start() {
        Host.install()
        Host.grantStorage()
        // setup() takes the activity through creation to visible, so the navigation host and its
        // views exist before any test looks them up.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle(1000)
    }

    /**
     * Writes a w × h bitmap of one solid colour as a JPEG at quality 90 under scans and returns
     * its file; mkdirs comes first because opening the stream fails when the folder is missing.
     */
    private fun jpeg(name: String, w: Int, h: Int) = File(pictures, "scans/$name.jpg").also { f ->
        f.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun nav() = Navigation.findNavController(main, R.id.navHostFragment)

    /** Taps +, answers the system picker with [files], and waits until every page shows its image. */
    private fun pick(vararg files: File): Intent {
        main.findViewById<View>(R.id.btn_image_capture_picker).performClick()
        Host.idle()
        // The picker request the activity started; receiveResult is given this same intent so the
        // result reaches the request that asked for it.
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        // The first file starts the ClipData and the rest are appended, so the order of files
        // becomes the order of pages; one file gives a clip of one item.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, Intent().apply { clipData = clip })
        Host.idle()
        // Done only when there is one bound page per file, every PhotoEditorView holds a bitmap
        // and every crop view has an image.
        Host.waitUntil("pages loaded") {
            pages().size == files.size && pages().all { it.source.drawable is BitmapDrawable } &&
                crops().all { it.drawable != null }
        }
        return asked
    }

    private fun holders(): List<View> {
        // Child 0 of a ViewPager2 is its internal RecyclerView; positions without a bound holder
        // are dropped, so the list can be shorter than the adapter.
        val list = main.findViewById<ViewPager2>(R.id.image_edit_pager).getChildAt(0) as RecyclerView
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Both lookups use the ids that ItemViewEditImagesBinding requires of each page item.
     */
    private fun pages() = holders().map { it.findViewById<PhotoEditorView>(R.id.image) }
    private fun crops() = holders().map { it.findViewById<CropImageView>(R.id.cropImageView) }
    /**
     * single() throws unless the page has exactly one DrawingView child, so a missing or doubled
     * drawing layer fails right here.
     */
    private fun drawing(page: Int) = (0 until pages()[page].childCount).map { pages()[page].getChildAt(it) }.filterIsInstance<DrawingView>().single()

    /**
     * Depth-first walk collecting every TextView under v, the view itself and any EditText
     * included; other leaf views add nothing.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * singleOrNull gives null both when the text is absent and when two views show it, so a
     * duplicated text fails like a missing one.
     */
    private fun textOnPage(page: Int, text: String) = texts(pages()[page]).singleOrNull { it.text.toString() == text }

    /** Taps [type] in the tools row, which lists the tools in ToolType's order. */
    private fun tool(type: ToolType) {
        val tools = main.findViewById<RecyclerView>(R.id.rvConstraintTools)
        // Scrolling first makes the row bind the wanted holder; without it the lookup below can
        // return null and the !! throws.
        tools.scrollToPosition(type.ordinal)
        Host.idle()
        tools.findViewHolderForAdapterPosition(type.ordinal)!!.itemView.performClick()
        Host.idle()
    }

    private fun size(v: CropImageView) = (v.drawable as BitmapDrawable).bitmap.run { width to height }

    /**
     * Reads the same colour array that addColorSwatches shows, so index i is the colour of the
     * i-th square; the array is recycled after the read.
     */
    private fun swatch(i: Int) = main.resources.obtainTypedArray(R.array.editor_swatch_colors).run { getColor(i, 0).also { recycle() } }

    /**
     * All events of one gesture share the down time passed in by the caller; metaState 0 means no
     * modifier keys.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float, down: Long) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))

    private fun stroke(v: View) {
        val down = SystemClock.uptimeMillis()
        // Down at (5, 5), a move to (40, 40) and up there; the line between them passes through
        // (20, 20), where alphaAt samples.
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)
            .forEach { (action, at) -> touch(v, action, at, at, down) }
    }

    /**
     * Draws v into a new ARGB bitmap and returns the alpha of one pixel; 0 means that pixel came
     * out fully transparent.
     */
    private fun alphaAt(v: View, x: Int, y: Int): Int {
        val shot = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(shot))
        return Color.alpha(shot.getPixel(x, y))
    }

    /** Done in the menu, the quality bar to [tick], Save; waits for the save to report and returns the new folder. */
    private fun save(tick: Int, folder: String): File {
        // Runs the toolbar's Done item as if tapped; the save sheet must then be expanded.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_done, 0)
        Host.idle(1000)
        val sheet = main.findViewById<View>(R.id.bottom_sheet_save)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).state)
        sheet.findViewById<SeekBar>(R.id.seek_bar_quality).progress = tick
        sheet.findViewById<View>(R.id.btn_save_document).performClick()
        // The progress layout must show right after the click, before the save has reported.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llProgressBar).visibility)
        val saved = main.getString(R.string.toast_image_saved)
        // Each round idles 200 before checking the newest toast.
        Host.waitUntil("save reported") { Host.idle(200); ShadowToast.getTextOfLatestToast() == saved }
        // Cleared so a later save in the same test cannot match this toast.
        ShadowToast.reset()
        return File(pictures, folder).also { assertTrue("$it", it.isDirectory) }
    }

    /**
     * One "name count" string per laid-out row of the folder list, such as "Receipts 2 Files" in
     * the save test.
     */
    private fun rows(): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.rv_images)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            "${it.findViewById<TextView>(R.id.tv_folder_name).text} ${it.findViewById<TextView>(R.id.tv_folder_files).text}"
        }
    }

    /** The first quantisation value of a JPEG's first table: 32, 16, 8, 1 for qualities 25, 50, 75, 100. */
    private fun dcQuantisation(f: File): Int {
        val b = f.readBytes()
        // Finds the first 0xFF 0xDB marker, which opens a JPEG quantisation table; first throws if
        // the file has none.
        val at = b.indices.first { b[it] == 0xFF.toByte() && b[it + 1] == 0xDB.toByte() }
        // Past the 2 marker bytes, 2 length bytes and 1 precision and table id byte, at + 5 is the
        // table's first value; and 0xFF reads it unsigned.
        return b[at + 5].toInt() and 0xFF
    }

    @Test
    fun plusAsksTheSystemPickerAndOpensTheEditorWithThePickedImages() {
        // A tall image then a wide one, so the order of pages can be told apart by size.
        val files = arrayOf(jpeg("a", 60, 90), jpeg("b", 80, 50))
        val asked = pick(*files)
        assertEquals(Intent.ACTION_GET_CONTENT, asked.action)
        assertEquals("image/*", asked.type)
        assertTrue(asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        assertEquals(R.id.editFragment, nav().currentDestination!!.id)
        assertEquals(files.map { Uri.fromFile(it).toString() },
            nav().currentBackStackEntry!!.arguments!!.getStringArray("extraImageUriList")!!.toList())
        // Each crop view holds its file at full size, in picking order.
        assertEquals(listOf(60 to 90, 80 to 50), crops().map { size(it) })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.et_folder_name).visibility)
    }

    @Test
    fun brushSheetAndEraserReachTheShownPage() {
        pick(jpeg("a", 60, 90), jpeg("b", 80, 50))
        // Page 1 is shown, so the brush must reach it and leave page 0 alone.
        main.findViewById<ViewPager2>(R.id.image_edit_pager).currentItem = 1
        Host.idle()
        tool(ToolType.BRUSH)
        val sheet = ShadowDialog.getLatestDialog()
        // BrushController reports progress set from code as well, so setting these bars here
        // reaches the brush as a drag would.
        sheet.findViewById<LinearLayout>(R.id.editor_brush_colors).getChildAt(2).performClick()
        sheet.findViewById<SeekBar>(R.id.editor_brush_opacity).progress = 40
        sheet.findViewById<SeekBar>(R.id.editor_brush_size).progress = 12
        val brush = drawing(1).currentShapeBuilder
        assertEquals(swatch(2), brush.shapeColor)
        // The expected 102 is 40 × 255 / 100, truncated: the bar's 0 to 100 mapped onto the 0 to
        // 255 alpha range.
        assertEquals(102, brush.shapeOpacity)
        assertEquals(12f, brush.shapeSize, 0f)
        assertTrue(drawing(1).isDrawingEnabled)
        // Page 0 keeps its own brush colour.
        assertTrue(drawing(0).currentShapeBuilder.shapeColor != swatch(2))
        sheet.dismiss()

        // A stroke in the brush, then the same stroke with the eraser, which clears it
        stroke(drawing(1))
        // Any alpha above 0 at (20, 20) shows the stroke was drawn.
        assertTrue(alphaAt(drawing(1), 20, 20) > 0)
        tool(ToolType.ERASER)
        stroke(drawing(1))
        // The eraser stroke along the same line brings that pixel back to fully transparent.
        assertEquals(0, alphaAt(drawing(1), 20, 20))
    }

    @Test
    fun textIsAddedInItsColourAndEditedOnTouchEmojiAddedUndoRedo() {
        pick(jpeg("a", 60, 90), jpeg("b", 80, 50))
        tool(ToolType.TEXT)
        var dialog = ShadowDialog.getLatestDialog()
        // The colour is picked before typing; the dialog keeps the last pick and sends it with the
        // text on Done.
        dialog.findViewById<LinearLayout>(R.id.editor_text_colors).getChildAt(3).performClick()
        dialog.findViewById<EditText>(R.id.editor_text_input).setText("Hello")
        dialog.findViewById<View>(R.id.editor_text_done).performClick()
        Host.idle()
        val hello = textOnPage(0, "Hello")!!
        assertEquals(swatch(3), hello.currentTextColor)

        // Touching the added text and holding it asks the editor to edit it
        var root: View = hello
        // Climbs from the TextView to the page's direct child, the view that takes touches for the
        // added text.
        while (root.parent !== pages()[0]) root = root.parent as View
        val down = SystemClock.uptimeMillis()
        // Down, a second of idling, then up, one gesture through the shared down time.
        touch(root, MotionEvent.ACTION_DOWN, root.width / 2f, root.height / 2f, down)
        Host.idle(1000)
        touch(root, MotionEvent.ACTION_UP, root.width / 2f, root.height / 2f, down)
        Host.idle()
        // A new dialog must have opened, not the first one again.
        assertTrue(ShadowDialog.getLatestDialog() !== dialog)
        dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.editor_text_input)
        assertEquals("Hello", input.text.toString())
        input.setText("Bye")
        dialog.findViewById<View>(R.id.editor_text_done).performClick()
        Host.idle()
        // The same TextView now reads Bye, so the edit changed the text already on the page
        // instead of adding another.
        assertEquals("Bye", hello.text.toString())

        tool(ToolType.EMOJI)
        val grid = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.editor_emoji_grid)
        // The grid's first emoji; tapping it sends it to the editor and closes the sheet.
        val emoji = grid.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        emoji.performClick()
        Host.idle()
        assertTrue(textOnPage(0, emoji.text.toString()) != null)
        // Undo and redo act at once: each check follows its click with no idling.
        main.findViewById<View>(R.id.imgUndo).performClick()
        assertEquals(null, textOnPage(0, emoji.text.toString()))
        main.findViewById<View>(R.id.imgRedo).performClick()
        assertTrue(textOnPage(0, emoji.text.toString()) != null)
    }

    @Test
    fun filterListSlidesInAndAnItemFiltersThePage() {
        pick(jpeg("a", 60, 90))
        val filters = main.findViewById<RecyclerView>(R.id.rvFilterView)
        // Before the tool is chosen, the filter list sits past the right edge of the root view.
        assertTrue(filters.left >= main.findViewById<View>(R.id.rootView).width)
        tool(ToolType.FILTER)
        // Half a second of idling lets the list slide in to left 0.
        Host.idle(500)
        assertEquals(0, filters.left)
        val glView = (0 until pages()[0].childCount).map { pages()[0].getChildAt(it) }.filterIsInstance<GLSurfaceView>().single()
        // The page's GLSurfaceView stays gone until a filter is picked.
        assertEquals(View.GONE, glView.visibility)
        // The third filter in PhotoFilter order.
        filters.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.VISIBLE, glView.visibility)
        // Done closes the filter list: it slides back out and swiping the pager works again.
        main.findViewById<View>(R.id.img_edit_done).performClick()
        Host.idle(500)
        assertTrue(filters.left >= main.findViewById<View>(R.id.rootView).width)
        assertTrue(main.findViewById<ViewPager2>(R.id.image_edit_pager).isUserInputEnabled)
    }

    @Test
    fun cropDoneWritesTheCropAndThePageReloadsFromIt() {
        pick(jpeg("a", 60, 90), jpeg("b", 80, 50))
        // Unsaved text on page 0; then page 1 is cropped.
        tool(ToolType.TEXT)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editor_text_input).setText("Hello")
        dialog.findViewById<View>(R.id.editor_text_done).performClick()
        Host.idle()
        // Done ends the text step before moving to page 1.
        main.findViewById<View>(R.id.img_edit_done).performClick()
        val pager = main.findViewById<ViewPager2>(R.id.image_edit_pager)
        pager.currentItem = 1
        Host.idle()
        tool(ToolType.CROP)
        val crop = crops()[1]
        assertEquals(View.VISIBLE, crop.visibility)
        // Cropping swaps the page for its crop view; the page becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, pages()[1].visibility)
        // No swipe while the crop view shows.
        assertFalse(pager.isUserInputEnabled)
        tool(ToolType.BRUSH)
        // Any other tool is refused with this toast while the crop view shows.
        assertEquals("Apply or Close Filter First to Apply Brush Effect", ShadowToast.getTextOfLatestToast())
        // Cancel swaps back to the page.
        main.findViewById<View>(R.id.img_cancel).performClick()
        assertEquals(View.INVISIBLE, crop.visibility)
        assertEquals(View.VISIBLE, pages()[1].visibility)
        assertTrue(pager.isUserInputEnabled)
        tool(ToolType.CROP)
        val down = SystemClock.uptimeMillis()
        // A drag from the top-left corner to the middle; the checks below only require the result
        // to be smaller than 80 × 50 on both sides.
        touch(crop, MotionEvent.ACTION_DOWN, 0f, 0f, down)
        touch(crop, MotionEvent.ACTION_UP, crop.width / 2f, crop.height / 2f, down)
        main.findViewById<View>(R.id.img_crop_done).performClick()
        // Crop results go to this folder of the external cache; the wait needs one file there and
        // a crop view no longer showing 80 × 50.
        val dir = File(main.externalCacheDir, "Cache Crop Images")
        // The page's own views reload, so they stay at their editor's index.
        Host.waitUntil("page reloaded") { dir.listFiles()?.size == 1 && size(crop) != (80 to 50) }
        val file = dir.listFiles()!!.single()
        // inJustDecodeBounds makes decodeFile fill in only the size and allocate no pixels.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(file.path, it) }
        // 1 until 80 excludes 80, so both sides must shrink and stay above 0.
        assertTrue(size.outWidth in 1 until 80 && size.outHeight in 1 until 50)
        // The page's crop view now shows the written file at its size.
        assertEquals(size.outWidth to size.outHeight, size(crop))
        assertEquals(View.VISIBLE, pages()[1].visibility)
        assertTrue(pager.isUserInputEnabled)
        // The other page keeps its unsaved text.
        assertTrue(textOnPage(0, "Hello") != null)
    }

    @Test
    fun saveWritesOneJpegAPageIntoTheNamedFolderAndListsIt() {
        pick(jpeg("a", 60, 90), jpeg("b", 80, 50))
        // A typed name; tick 3 below is the last of the four ticks.
        main.findViewById<EditText>(R.id.et_folder_name).setText("Receipts")
        val folder = save(3, "Receipts")
        // One JPEG per page: two pages give two files.
        assertEquals(2, folder.listFiles()!!.count { it.name.endsWith(".jpg") })
        assertEquals(View.GONE, main.findViewById<View>(R.id.llProgressBar).visibility)
        assertEquals(R.id.mainFragment, nav().currentDestination!!.id)
        // The list updates later, so the row is awaited instead of read at once.
        Host.waitUntil("list") { "Receipts 2 Files" in rows() }
    }

    @Test
    fun backOnTheEditScreenAsksFirstThenLeaves() {
        pick(jpeg("a", 60, 90))
        // Back first asks: the destination stays editFragment while the alert shows.
        main.onBackPressed()
        Host.idle()
        assertEquals(R.id.editFragment, nav().currentDestination!!.id)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Are you sure"))
        // The positive button leaves for the main screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals(R.id.mainFragment, nav().currentDestination!!.id)
    }

    /** Each quality tick gives its JPEG quality (Low, the start, 25; Medium 50; Regular 75; Max 100), and an
     *  empty folder name gives "New Documents N", N counting up from 1 across saves. */
    @Test
    fun qualityTicksAndUnnamedFolders() {
        val page = jpeg("a", 60, 90)
        // Pairs each tick index with its expected value; each round picks again from the main
        // screen, where the previous save returned.
        listOf(32, 16, 8, 1).forEachIndexed { tick, quantisation ->
            pick(page)
            // No name is typed, so tick + 1 is the expected N, one save per round.
            val folder = save(tick, "New Documents ${tick + 1}")
            // Each folder holds only this one page's JPEG, so single() finds it.
            assertEquals(quantisation, dcQuantisation(folder.listFiles()!!.single()))
        }
    }
}
