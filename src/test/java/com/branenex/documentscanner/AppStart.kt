/*
 * Runs the app's launch path under Robolectric with native graphics and reports what appears
 * rather than checking much: the only assertion is that the splash starts MainActivity. The code
 * calls Host.idle between steps and loops on it until the splash bar reaches 100, since the next
 * activity and the folder list are read only afterwards. The main activity is built from the very
 * intent the splash started, and the permission answer comes after its first idle.
 */
package com.branenex.documentscanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: Robolectric is the app's host here. Launches the launcher activity, lets the splash count
 * to 100 %, opens what it starts, answers the system's storage permission dialog, prints the texts shown
 * and writes a picture of the main screen to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        Host.install()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val progress = splash.findViewById<ProgressBar>(R.id.loading_progress_bar)
        val label = splash.findViewById<TextView>(R.id.tv_loading_progress)
        // Idles in steps of 30 until the bar reads 100; a bar that stops short keeps this loop
        // running.
        while (progress.progress < 100) Host.idle(30)
        println("splash: ${label.text}")
        Host.idle(100)
        val next = shadowOf(splash).nextStartedActivity
        // The !! fails here if the started intent carries no component.
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Built from next, so MainActivity receives the same intent and extras the splash sent.
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = controller.get()
        Host.idle()
        println("system dialog: storage permission asked, answered Allow")
        Host.answerStoragePermission(controller, grant = true)
        Host.idle(1000)

        println("toolbar: ${main.supportActionBar?.title}")
        val rows = main.findViewById<RecyclerView>(R.id.rv_images)
        if (rows.childCount == 0) println("folders: none yet (tap + to pick images)")
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            // mapNotNull drops ids a row lacks, so each row prints only the fields it has, joined
            // by two spaces.
            println("folder: " + listOf(R.id.tv_folder_name, R.id.tv_folder_files, R.id.tv_folder_date, R.id.tv_folder_time)
                .mapNotNull { row.findViewById<TextView>(it)?.text }.joinToString("  "))
        }
        val screen: View = main.window.decorView
        // createBitmap needs a laid-out decor view: a zero width or height throws.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val out = File("target/app-start.png")
        // PNG is lossless, so the quality of 100 is ignored.
        out.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("main screen: ${out.absolutePath}")
    }
}
