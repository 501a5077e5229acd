// Stand-in for TedImagePicker (gun0912.tedimagepicker), whose screens need a data-binding mapper
// that only the Android Gradle plugin generates: it asks the system's picker instead.
package gun0912.tedimagepicker.builder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import gun0912.tedimagepicker.builder.type.MediaType

/**
 * `TedImagePicker.with(activity).mediaType(type).start { uris -> }` lets the user choose one or
 * more items of that type and hands their Uris to the callback; a cancel calls nothing.
 */
class TedImagePicker private constructor(private val context: Context) {
    private var mediaType = MediaType.IMAGE

    fun mediaType(mediaType: MediaType): TedImagePicker = apply { this.mediaType = mediaType }

    /** Asks through a headless fragment added to the calling activity, which is the context. */
    fun start(onSelected: (List<Uri>) -> Unit) {
        val fragment = PickerFragment()
        fragment.arguments = Bundle().apply { putString(MIME_TYPE, mediaType.mimeType) }
        fragment.onSelected = onSelected
        (context as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(fragment, PickerFragment::class.java.name)
            .commit()
    }

    /**
     * Starts the system's picker once, receives its answer and removes itself. A picker answered
     * after the activity was recreated has lost its callback, so that answer is dropped.
     */
    class PickerFragment : Fragment() {
        internal var onSelected: ((List<Uri>) -> Unit)? = null

        @Suppress("DEPRECATION")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                    .setType(requireArguments().getString(MIME_TYPE))
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_CODE) return
            parentFragmentManager.beginTransaction().remove(this).commit()
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clipData = data.clipData
                val uris = if (clipData != null) {
                    (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
                } else {
                    listOfNotNull(data.data)
                }
                if (uris.isNotEmpty()) onSelected?.invoke(uris)
            }
        }
    }

    companion object {
        private const val MIME_TYPE = "mimeType"
        private const val REQUEST_CODE = 0x7ED1

        @JvmStatic
        fun with(context: Context): TedImagePicker = TedImagePicker(context)
    }
}
