/*
 * Robolectric tests with native graphics that run the app's own code against real files in the
 * public Pictures directory. They check the folder query, PDF page sizes and naming, preference
 * storage, one-shot events, navigation argument parsing, parcel round trips, folder row text and
 * the grid column count. Three helpers shape the inputs. jpeg writes a real image with a chosen
 * modification time, pageSize stores the PDF size preference, and pages reads page sizes back out
 * of a written PDF. setUp runs before every test.
 */
package com.branenex.documentscanner

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.print.PrintAttributes.MediaSize
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.preference.PreferenceManager
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.model.ImageFolder
import com.branenex.documentscanner.ui.details.PictureBrowserFragmentArgs
import com.branenex.documentscanner.ui.edit.EditFragmentArgs
import com.branenex.documentscanner.ui.main.FolderListAdapter
import com.branenex.documentscanner.utils.AppPreferences
import com.branenex.documentscanner.utils.FileOperations
import com.branenex.documentscanner.utils.SingleLiveEvent
import com.branenex.documentscanner.utils.calculateNoOfColumns
import com.branenex.documentscanner.utils.pdfPageSize
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/** The rules the screens rest on, through the app's own code, with the host's media index and storage in place. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    /**
     * A getter, so each use fetches the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fixed base time in ms. Tests add offsets to it to control modification order, and expected
     * date strings are formatted from the same values, so no literal depends on the time zone.
     */
    private val t0 = 1_700_000_000_000L

    @Before
    fun setUp() {
        // Host.install() runs before AppPreferences is initialised, and that order is kept here.
        Host.install()
        // Initialising with the application makes INSTANCE.prefs and folderSortOrder usable in
        // every test.
        AppPreferences.INSTANCE.init(app)
    }

    /** A small real JPEG under Pictures/[dir], last changed at [time] ms. */
    private fun jpeg(dir: String, name: String, time: Long, w: Int = 8, h: Int = 8): File {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // parentFile is never null here because the path always has a directory part, and mkdirs
        // creates nested folders such as Document Scanner/Alpha.
        val file = File(pictures, "$dir/$name.jpg").apply { parentFile!!.mkdirs() }
        // w and h become the image's pixel size, which is what "Image Full Size" pages are
        // expected to take.
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // This timestamp is what the queries under test order images by.
        file.setLastModified(time)
        return file
    }

    /**
     * ISO_8859_1 maps every byte to one char, so binary streams cannot break decoding. Each match
     * gives one page in file order, so "/MediaBox [0 0 595 841]" becomes "595x841".
     */
    private fun pages(pdf: File) = Regex("/MediaBox \\[0 0 (\\d+) (\\d+)]")
        .findAll(pdf.readText(Charsets.ISO_8859_1)).map { "${it.groupValues[1]}x${it.groupValues[2]}" }.toList()

    /**
     * commit() writes synchronously, so the PDF code reads the new size on its next call.
     */
    private fun pageSize(name: String) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("list_preference_pdf_size", name).commit()

    @Test
    fun foldersAreGroupedByPathWithCountFirstPicDateAndTime() {
        // Alpha gets three images, Beta one, and Elsewhere lies outside the Document Scanner tree,
        // so the query must leave it out.
        val a1 = jpeg("Document Scanner/Alpha", "a1", t0 + 60_000)
        jpeg("Document Scanner/Alpha", "a2", t0 + 120_000)
        val a3 = jpeg("Document Scanner/Alpha", "a3", t0 + 180_000)
        val b1 = jpeg("Document Scanner/Beta", "b1", t0 + 90_000)
        jpeg("Elsewhere", "x", t0 + 30_000)

        // The query is a suspend function, so runBlocking waits for its list.
        val folders = runBlocking { FileOperations.queryAppFolderOnDevice(app) }

        // The formatted result looks like "14 Nov, 2023 22:13:20" and is compared with date and
        // time joined by one space.
        val stamp = SimpleDateFormat("dd MMM, yyyy HH:mm:ss", Locale.ENGLISH)
        // date_added ASC: a folder's date and time come from its first row, firstPic from its last.
        assertEquals(listOf(
            listOf("Alpha", a1.parent + "/", 3, a3.path, stamp.format(t0 + 60_000)),
            listOf("Beta", b1.parent + "/", 1, b1.path, stamp.format(t0 + 90_000))),
            folders.map { listOf(it.folderName, it.path, it.numberOfPics, it.firstPic, "${it.date} ${it.time}") })
    }

    @Test
    fun pdfPageSizeNamesFallBackToA1() {
        // Only exact upper-case names map to their sizes. A different case ("a4"), an unknown name
        // ("Letter") and "Image Full Size" all give ISO_A1.
        assertEquals(
            listOf(MediaSize.ISO_A4, MediaSize.ISO_B5, MediaSize.ISO_C10, MediaSize.NA_LETTER, MediaSize.NA_INDEX_3X5,
                MediaSize.ISO_A1, MediaSize.ISO_A1, MediaSize.ISO_A1),
            listOf("A4", "B5", "C10", "NA LETTER", "NA INDEX 3X5", "a4", "Letter", "Image Full Size").map { it.pdfPageSize() })
    }

    @Test
    fun imageFullSizePagesTakeTheBitmapsSizeANamedSizeItsOwn() {
        // The folder as the folder list hands it on: its path with a trailing slash.
        val folder = jpeg("Document Scanner/Full", "wide", t0 + 60_000, 40, 30).parent + "/"
        // Written later, so "tall" sorts first under the newest-first order.
        jpeg("Document Scanner/Full", "tall", t0 + 120_000, 20, 50)

        pageSize("Image Full Size")
        // The !! makes the test fail with an exception if no PDF is returned.
        val full = runBlocking { FileOperations.createPdfAndSaveFromMain(app, folder) }!!
        // Newest image first (DATE_MODIFIED DESC).
        assertEquals(listOf("20x50", "40x30"), pages(full))

        pageSize("A4")
        val a4 = runBlocking { FileOperations.createPdfAndSaveFromMain(app, folder) }!!
        // Saving the same folder again must give a new file, not overwrite the first.
        assertNotEquals(full, a4)
        // ISO A4 is 8268 by 11693 mils, and times 72/1000 that truncates to 595 by 841 points.
        // Both pages take it, whatever each bitmap's size.
        assertEquals(listOf("595x841", "595x841"), pages(a4))
    }

    @Test
    fun anExistingPdfNameIsNeverOverwritten() {
        val image = jpeg("Document Scanner/Named", "p", t0).path
        pageSize("A5")
        val first = runBlocking { FileOperations.createPdfAndSave(app, arrayListOf(image), "report") }!!
        // The second call asks for the same name with the image twice, so its two pages tell the
        // files apart.
        val second = runBlocking { FileOperations.createPdfAndSave(app, arrayListOf(image, image), "report") }!!

        assertEquals("report.pdf", first.name)
        assertEquals(first.parentFile, second.parentFile)
        assertNotEquals(first, second)
        assertEquals(1, pages(first).size)
        assertEquals(2, pages(second).size)
    }

    @Test
    fun preferencesTakeFiveTypesAndDefaultTheSortOrder() {
        val prefs = AppPreferences.INSTANCE.prefs
        // Before any write, the sort order falls back to this default.
        assertEquals("date_added ASC", AppPreferences.INSTANCE.folderSortOrder)

        // This key backs folderSortOrder, so writing it changes the property read below.
        AppPreferences.INSTANCE.putAnyThing(prefs, "main.folder.sort.order", "bucket_display_name DESC")
        AppPreferences.INSTANCE.putAnyThing(prefs, "b", true)
        AppPreferences.INSTANCE.putAnyThing(prefs, "i", 7)
        AppPreferences.INSTANCE.putAnyThing(prefs, "l", 8L)
        AppPreferences.INSTANCE.putAnyThing(prefs, "f", 1.5f)
        assertEquals("bucket_display_name DESC", AppPreferences.INSTANCE.folderSortOrder)
        assertEquals(listOf(true, 7, 8L, 1.5f),
            listOf(prefs.getBoolean("b", false), prefs.getInt("i", 0), prefs.getLong("l", 0), prefs.getFloat("f", 0f)))

        // A Double and a Set are outside the five supported types and must throw.
        assertThrows(IllegalArgumentException::class.java) { AppPreferences.INSTANCE.putAnyThing(prefs, "d", 2.5) }
        assertThrows(IllegalArgumentException::class.java) { AppPreferences.INSTANCE.putAnyThing(prefs, "s", setOf("x")) }
        // A rejected value must leave no key behind.
        assertFalse(prefs.contains("d") || prefs.contains("s"))
    }

    @Test
    fun singleLiveEventDeliversEachValueOnce() {
        // A minimal owner whose lifecycle the test drives by hand.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        // RESUMED makes observers active, so each value set below is dispatched at once.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val event = SingleLiveEvent<String>()
        val first = mutableListOf<String>()
        val second = mutableListOf<String>()

        event.observe(owner) { first += it }
        event.value = "a"
        // This observer arrives after "a" was delivered and must not get it replayed. The
        // assertions also require that "b" reaches only the first observer.
        event.observe(owner) { second += it }
        event.value = "b"

        assertEquals(listOf("a", "b"), first + second)
        assertEquals(emptyList<String>(), second)
    }

    @Test
    fun navArgumentsFromBundleRejectMissingAndNullAndDefaultThePosition() {
        // Returns the message of the IllegalArgumentException the block must throw.
        fun message(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message

        // A key that is missing and a key present with null must give these two distinct messages.
        assertEquals("Required argument \"extraImageUriList\" is missing and does not have an android:defaultValue",
            message { EditFragmentArgs.fromBundle(Bundle()) })
        assertEquals("Argument \"extraImageUriList\" is marked as non-null but was passed a null value.",
            message { EditFragmentArgs.fromBundle(Bundle().apply { putStringArray("extraImageUriList", null) }) })
        assertEquals(listOf("u"), EditFragmentArgs.fromBundle(Bundle().apply {
            putStringArray("extraImageUriList", arrayOf("u")) }).extraImageUriList.toList())

        assertEquals("Required argument \"extra.image.list\" is missing and does not have an android:defaultValue",
            message { PictureBrowserFragmentArgs.fromBundle(Bundle().apply { putInt("extra.image.position", 1) }) })
        assertEquals("Argument \"extra.image.list\" is marked as non-null but was passed a null value.",
            message { PictureBrowserFragmentArgs.fromBundle(Bundle().apply { putParcelableArray("extra.image.list", null) }) })
        val image = Image(1, "/p/a.jpg", "a.jpg", "10", "8", "8", "1", false, false)
        val args = PictureBrowserFragmentArgs.fromBundle(Bundle().apply { putParcelableArray("extra.image.list", arrayOf(image)) })
        // With no position in the bundle, the argument defaults to 0.
        assertEquals(0, args.extraImagePosition)
        assertEquals(listOf(image), args.extraImageList.toList())
    }

    @Test
    fun imageAndFolderSurviveAParcel() {
        // Writes, rewinds to position 0 so reading starts at the first byte, rebuilds through the
        // creator, then recycles the parcel.
        fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
            val parcel = Parcel.obtain()
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel).also { parcel.recycle() }
        }
        // A null field and both boolean values must come back equal.
        val image = Image(42, "/p/a.jpg", "a.jpg", "1234", "640", null, "1700000000", true, false)
        assertEquals(image, roundTrip(image, Image.CREATOR))
        for (folder in listOf(ImageFolder(7L, "/p/A/", "A", "/p/A/a.jpg", 3, "14 Nov, 2023", "22:13:20"),
            ImageFolder(null, "/p/B/", "B", null, 0, "d", "t"))) {
            assertEquals(folder, roundTrip(folder, ImageFolder.CREATOR))
        }
    }

    @Test
    fun folderRowsSayOneFileOrNFiles() {
        // Themed so the row layouts can resolve theme attributes when inflated.
        val context = ContextThemeWrapper(app, R.style.Theme_DocumentScanner)
        // The counts 1, 0 and 5 check that only 1 takes the singular, while 0 is plural.
        val folders = listOf(1, 0, 5).map { ImageFolder(it.toLong(), "/p/$it/", "F$it", null, it, "d", "t") }
        // List rows (main.folder.type.order 0), then grid rows (1).
        for (type in 0..1) {
            // Set before each adapter is built, so both row types are checked.
            AppPreferences.INSTANCE.putAnyThing(AppPreferences.INSTANCE.prefs, "main.folder.type.order", type)
            val adapter = FolderListAdapter({}, { _, _, _ -> })
            adapter.submitList(folders)
            val texts = folders.indices.map { position ->
                val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
                adapter.onBindViewHolder(holder, position)
                holder.itemView.findViewById<TextView>(R.id.tv_folder_files).text.toString()
            }
            assertEquals(listOf("1 File", "0 Files", "5 Files"), texts)
        }
    }

    @Test
    fun columnsAreAtLeastTwoAndMoreOnAWideScreen() {
        // The default test screen must give the minimum of two columns.
        assertEquals(2, app.calculateNoOfColumns())
        // The new width stays in effect for the rest of this test.
        RuntimeEnvironment.setQualifiers("w1600dp")
        assertEquals(3, app.calculateNoOfColumns())
    }
}
