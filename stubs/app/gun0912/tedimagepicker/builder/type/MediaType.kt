// Stand-in for TedImagePicker (gun0912.tedimagepicker), whose screens need a data-binding mapper
// that only the Android Gradle plugin generates: it asks the system's picker instead.
package gun0912.tedimagepicker.builder.type

/** The kind of media to pick, as the MIME type the system's picker is asked for. */
enum class MediaType(val mimeType: String) {
    IMAGE("image/*")
}
