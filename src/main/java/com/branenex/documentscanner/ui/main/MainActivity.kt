/*
 * Hosts the navigation graph with a toolbar and side drawer, and handles the drawer's menu items,
 * back presses and a shared progress overlay. onCreate wires the views and the NavController. It
 * also adds a destination listener that locks the drawer and toggles the folder-name field, then
 * finishes by requesting a native ad. The loaded ad is kept in unifiedNativeAd, shown later in the
 * exit dialog that a back press opens on the start destination, and released in onDestroy. Other
 * screens reach the overlay and folder name through the public methods, and the companion flags
 * are process-wide state any class can read or set.
 */
package com.branenex.documentscanner.ui.main

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView

import com.branenex.documentscanner.R
import com.branenex.documentscanner.binding.ActivityMainBinding
import com.branenex.documentscanner.binding.DialogViewExitBinding
import com.branenex.documentscanner.utils.AppPreferences
import com.branenex.documentscanner.utils.addNegativeButton
import com.branenex.documentscanner.utils.addPositiveButton
import com.branenex.documentscanner.utils.makeGone
import com.branenex.documentscanner.utils.makeInvisible
import com.branenex.documentscanner.utils.makeVisible
import com.branenex.documentscanner.utils.showAlert

class MainActivity : AppCompatActivity() {
    /**
     * Null until the loader delivers an ad; showExitDialog builds the ad view only when it is set,
     * and onDestroy releases it.
     */
    private var unifiedNativeAd: UnifiedNativeAd? = null
    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Both overlay views are looked up in bindViews, so the progress methods throw if they are
     * called before onCreate has run it.
     */
    private lateinit var progressBar: LinearLayout
    private lateinit var progressBarText: TextView

    /**
     * Companion state lives for the whole process and is shared by every instance, so it survives
     * activity recreation.
     */
    companion object {
        var rated = false
        var exitPrompted = false
        var isRefreshRequired = false
        var shouldShowAd = false
        /**
         * Writable from outside only through setDetailsMode.
         */
        private var detailsMode = false

        fun setDetailsMode(enabled: Boolean) {
            detailsMode = enabled
        }
    }

    /**
     * Any view attached to this window yields the token the input method needs, so the drawer
     * layout serves for that.
     */
    private fun hideKeyboard() {
        val imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.drawerLayout.windowToken, 0)
    }

    private fun loadNativeAd() {
        // The SDK is initialized just before the load request is sent; loadAd is called right away
        // rather than from AdInitListener.
        MobileAds.initialize(this, AdInitListener)
        val builder = AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
        // The callback can run after onDestroy; in that case the ad is released at once, because
        // onDestroy has already passed and will not release it.
        builder.forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
            this.unifiedNativeAd = unifiedNativeAd
            // The activity may already be gone when the ad arrives
            if (isDestroyed) {
                unifiedNativeAd.destroy()
            }
        }
        // Failures are only logged, which leaves unifiedNativeAd null so the exit dialog leaves
        // the ad out.
        builder.withAdListener(AdLoadFailureListener())
        val adLoader = builder.build()
        adLoader.loadAd(AdRequest.Builder().build())

    }

    /**
     * Tries the store app's market scheme first; when no app handles it, ActivityNotFoundException
     * switches to the store's web page in a browser.
     */
    private fun openPlayStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                )
            )
        }

    }

    /**
     * Registers each asset view with the NativeAdView before setNativeAd, so the SDK can associate
     * them with the ad; that is why setNativeAd comes last. The loading placeholder is hidden as
     * soon as the content is filled in.
     */
    private fun populateNativeAdView(binding: DialogViewExitBinding) {
        binding.adLoadView.makeGone()
        binding.mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY)
        val adView = binding.adView
        adView.mediaView = binding.mediaView
        adView.headlineView = binding.headline
        adView.callToActionView = binding.callToAction
        adView.iconView = binding.appIcon
        (adView.headlineView as TextView).text = unifiedNativeAd?.headline
        val mediaContent = unifiedNativeAd?.mediaContent
        adView.mediaView.setMediaContent(mediaContent)
        // A missing call-to-action or icon hides its view instead of leaving an empty button or
        // image.
        if (unifiedNativeAd?.callToAction == null) {
            adView.callToActionView.makeInvisible()
        } else {
            adView.callToActionView.makeVisible()
            (adView.callToActionView as MaterialButton).text = unifiedNativeAd?.callToAction
        }
        Log.e("MainActivity", "unifiedNativeAd?.icon ${unifiedNativeAd?.icon}")
        if (unifiedNativeAd?.icon == null) {
            adView.iconView.makeInvisible()
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                unifiedNativeAd!!.icon.drawable
            )
            adView.iconView.makeVisible()
        }
        adView.setNativeAd(unifiedNativeAd)
    }

    /**
     * The title is colored through HTML markup; from API 24 the flag-taking fromHtml overload is
     * used, and older versions use the one-argument form.
     */
    private fun showRateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(
                    "<font color='#1e88e5'>" + getString(R.string.rate_app) + "</font>",
                    Html.FROM_HTML_MODE_LEGACY
                )
            else
                Html.fromHtml("<font color='#1e88e5'>" + getString(R.string.rate_app) + "</font>")
        )
        builder.setMessage(getString(R.string.rate_this_app_message))
        builder.setPositiveButton(getString(R.string.sure)) { dialog, _ ->
            openPlayStore()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.latter), DialogDismissListener)
        val alertDialog = builder.create()
        // Dialog buttons can only be fetched once the dialog is shown, so their text color is set
        // in the show listener rather than before show().
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.exit_dialog_text_color
                )
            )
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.exit_dialog_text_color
                )
            )
        }
        alertDialog.show()
    }

    /**
     * Must run after setContentView, because both views come from the inflated layout.
     */
    private fun bindViews() {
        progressBar = findViewById(R.id.llProgressBar)
        progressBarText = findViewById(R.id.pbText)
    }

    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.app_name)
            )
            // trimIndent drops the leading blank line, so the shared text starts with the
            // recommendation sentence, followed by an empty line and the store link.
            var shareMessage = "\nLet me recommend you this application\n\n"
            shareMessage += "https://play.google.com/store/apps/details?id=com.branenex.documentscanner"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())
            startActivity(Intent.createChooser(shareIntent, "Choose One"))
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("MainActivity", "${e.message}")
        }
    }

    /**
     * Builds a new dialog view on every call. Exit runs the inherited back handling through super,
     * which skips this class's override so the dialog is not shown again. Rate us opens the store
     * and keeps the dialog open.
     */
    private fun showExitDialog() {

        val builder = AlertDialog.Builder(this)
        val viewBinding: DialogViewExitBinding =
            DialogViewExitBinding.inflate(LayoutInflater.from(this))
        builder.setView(viewBinding.root)
        val dialog = builder.create()
        viewBinding.exitText.setOnClickListener {
            dialog.dismiss()
            super.onBackPressed()
        }
        viewBinding.rateUsText.setOnClickListener {
            openPlayStore()
        }
        // Both the ad and its loading placeholder are made visible here; populateNativeAdView then
        // hides the placeholder once it fills in the ad.
        if (unifiedNativeAd != null) {
            viewBinding.adView.makeVisible()
            viewBinding.adLoadView.makeVisible()
            populateNativeAdView(viewBinding)
        } else {
            viewBinding.adView.makeGone()
            viewBinding.adLoadView.makeGone()
        }
        dialog.show()
    }

    /**
     * The overlay stays up until hideProgressBar is called; refreshFolders relies on the default
     * message.
     */
    fun showProgressBar(message: String = "Please wait ...") {
        progressBarText.text = message
        progressBar.visibility = View.VISIBLE
    }

    /**
     * The keyboard is closed first so it does not linger over the next screen. With
     * appBarConfiguration, up on the top-level main screen opens the drawer; elsewhere it pops the
     * back stack, falling back to the default when nothing is popped.
     */
    override fun onSupportNavigateUp(): Boolean {
        hideKeyboard()
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Returns the folder-name field's text as typed, or an empty string when nothing has been
     * entered; no trimming is done.
     */
    fun getFolderName(): String {
        return if (binding.etFolderName.text.toString().isNotEmpty())
            binding.etFolderName.text.toString()
        else
            ""
    }

    /**
     * Only shows the overlay with the default message; nothing here hides it again.
     */
    fun refreshFolders() {
        showProgressBar()
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    /**
     * Checks run in order: an open drawer is closed first, the edit screen asks for confirmation,
     * the start screen shows the exit dialog, and every other screen gets the default back
     * handling.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            // findNode returns the graph's destination object, which is compared with the current
            // one to detect the edit screen.
            val editDestination = navController.graph.findNode(R.id.editFragment)
            if (editDestination == navController.currentDestination) {
                showAlert {
                    setTitle("Alert!")
                    setMessage("Are you sure you want exit while editing the document?")
                    addNegativeButton { dialog -> dialog.dismiss() }
                    // super here is AppCompatActivity's handler, so confirming leaves the edit
                    // screen without showing this prompt again.
                    addPositiveButton { super.onBackPressed() }
                }

            } else {
                // Example: on the start destination the exit dialog appears instead of the default
                // back action; deeper screens pop normally.
                val startDestinationId = navController.graph.startDestination
                if (startDestinationId == navController.currentDestination?.id) {
                    showExitDialog()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        bindViews()
        // Preferences get the application context, which outlives this activity.
        AppPreferences.INSTANCE.init(applicationContext)
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.findNavController()
        // Only mainFragment counts as top-level, so it shows the drawer icon and every other
        // destination shows an up arrow.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.mainFragment
            ), binding.drawerLayout
        )

        setSupportActionBar(binding.toolbar)
        setupActionBarWithNavController(navController, appBarConfiguration)
        binding.navView.setupWithNavController(navController)
        // Runs on every navigation, including the current destination when it is added, which
        // keeps the drawer lock and folder field in step with the screen shown.
        navController.addOnDestinationChangedListener { controller: NavController, destination: NavDestination, _: Bundle? ->
            // The drawer can only be opened on the start destination
            if (destination.id == controller.graph.startDestination) {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            } else {
                binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            // The folder-name field appears only on the edit screen, where getFolderName reads it.
            binding.etFolderName.visibility =
                if (destination.id == R.id.editFragment) View.VISIBLE else View.GONE
        }
        // Returning false leaves no menu item highlighted as selected; the drawer closes after any
        // item, including ids not handled here.
        binding.navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_share -> shareApp()
                R.id.nav_privacy -> {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://docs.google.com/document/d/1-2n4OgcXDumLqpS2LnFZ8XRpd-s-_ouPoCwglyTTN20/edit")
                    )
                    startActivity(intent)
                }
                R.id.nav_rate_us -> showRateDialog()
                // Navigates by action id, which must be valid from the current destination; the
                // drawer can only be opened on the start destination.
                R.id.nav_setting_fragment -> {
                    navController.navigate(R.id.action_mainFragment_to_nav_setting_fragment)
                }
                R.id.nav_pdf_reader -> {
                    showAlert {
                        setTitle("PDF Reader")
                        setMessage("PDF Reader is coming soon...")
                        addPositiveButton("Close") { dialog ->
                            dialog.dismiss()
                        }
                    }
                }

                R.id.nav_epub_reader -> {
                    showAlert {
                        setTitle("Epub Reader")
                        setMessage("Epub Reader is coming soon...")
                        addPositiveButton("Close") { dialog ->
                            dialog.dismiss()
                        }
                    }
                }
            }
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            false
        }
        // The ad is requested on every creation; it is shown only later, in the exit dialog.
        loadNativeAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad after the activity is torn down; an ad that arrives later is released by
        // the load callback instead.
        unifiedNativeAd?.destroy()
    }

}
