/*
 * Shows the user's scanned-document folders, lets them pick images to start a new scan, and offers
 * per-folder actions (open as PDF, share, rename, delete), list or grid layout, sort order and
 * ads. MainViewModel reports results as FolderState values through getEvents(), which is observed
 * in onActivityCreated and routed through handleAction; each user action calls a view model method
 * and waits for the matching state. Layout and sort choices are written to AppPreferences and
 * followed by a reload. Storage permission is checked in onResume; the Idle state starts the
 * request, a grant sets up the list and picker, and a denial shows a rationale dialog.
 */
package com.branenex.documentscanner.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.button.MaterialButton
import com.branenex.documentscanner.R
import com.branenex.documentscanner.binding.DialogMainSortBinding
import com.branenex.documentscanner.binding.DialogViewRenameFolderBinding
import com.branenex.documentscanner.binding.FragmentMainBinding
import com.branenex.documentscanner.state.FolderState
import com.branenex.documentscanner.state.MainAction
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.utils.AppPreferences
import com.branenex.documentscanner.utils.ScannerNavigation
import com.branenex.documentscanner.utils.addNegativeButton
import com.branenex.documentscanner.utils.addPositiveButton
import com.branenex.documentscanner.utils.calculateNoOfColumns
import com.branenex.documentscanner.utils.dismissKeyboard
import com.branenex.documentscanner.utils.makeGone
import com.branenex.documentscanner.utils.makeInvisible
import com.branenex.documentscanner.utils.makeVisible
import com.branenex.documentscanner.utils.placeCursorToEnd
import com.branenex.documentscanner.utils.removeItemDecorations
import com.branenex.documentscanner.utils.showAlert
import com.branenex.documentscanner.utils.showKeyboard
import com.branenex.documentscanner.utils.showToast
import gun0912.tedimagepicker.builder.TedImagePicker
import gun0912.tedimagepicker.builder.type.MediaType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainFragment : Fragment() {

    /**
     * Scoped to this fragment, so it survives configuration changes; every result it produces
     * comes back through handleAction.
     */
    private val viewModel: MainViewModel by viewModels()
    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException, which is why ad and list setup wait until
     * onActivityCreated.
     */
    private lateinit var binding: FragmentMainBinding

    /**
     * Created in loadAds. Its listener shows the ad only when MainActivity.exitPrompted is set at
     * the moment it finishes loading.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Holds the most recent native ad so that the next load and onDestroy can release it.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Set after a successful rename so that the next ImagesLoaded empties the list before
     * submitting the new one; cleared again at that point.
     */
    private var folderRenamed = false
    /**
     * Set when the user denies storage permission. While it is true, onResume skips
     * viewModel.resetState(), and onPause clears it.
     */
    private var permissionDenied = false

    /**
     * Built lazily and kept as one instance, so setupRecyclerView can detach and reattach it
     * without losing its list. A folder tap navigates using its path, and `!!` throws if that path
     * is null. The second callback receives the options view, name and path for the popup menu.
     */
    private val adapter: FolderListAdapter by lazy {
        FolderListAdapter(
            { clickedFolder ->
                ScannerNavigation.navigateToFolderDetails(requireView(), clickedFolder.path!!)
            },
            { optionView, name, path ->
                showPopupMenu(optionView, name, path)
            }
        )
    }

    /**
     * Reacts to each state from the view model. The states that end a long operation (Renamed,
     * PdfCreated, Deleted) hide MainActivity's progress bar first. Rename and delete then reload
     * the folders on success, which in turn arrives here as ImagesLoaded.
     */
    private fun handleAction(action: FolderState) {
        when (action) {
            is FolderState.ImagesLoaded -> {
                // Submitting null first empties the list, so the next submit is not compared
                // against the previous rows. This happens only once per rename, because the flag
                // is reset here.
                if (folderRenamed) {
                    folderRenamed = false
                    adapter.submitList(null)
                }
                adapter.submitList(action.folders)
            }
            // Idle starts the storage permission request with code 100; the answer arrives in
            // onRequestPermissionsResult.
            FolderState.Idle -> ScannerNavigation.requestStoragePermissions(this, 100)
            is FolderState.ConfirmDelete -> handleDeleteAction(action.intentSender, action.action)
            is FolderState.Renamed -> {
                (requireActivity() as MainActivity).hideProgressBar()
                if (action.success) {
                    showToast(requireContext(), "Folder is renamed successfully")
                    // The flag is set before loadImages so that the ImagesLoaded this reload
                    // produces is the one that clears the list.
                    folderRenamed = true
                    viewModel.loadImages()
                } else {
                    showToast(requireContext(), "Some error occurs in renaming folder")
                }
            }
            is FolderState.PdfCreated -> {
                (requireActivity() as MainActivity).hideProgressBar()
                val pdfFile = action.pdfFile
                // A null file is how the view model reports that PDF creation failed.
                if (pdfFile != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // From N on, a file: uri may not leave the app; the viewer gets the provider's.
                    val uri =
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            Uri.fromFile(pdfFile)
                        } else {
                            FileProvider.getUriForFile(requireContext(), "com.branenex.documentscanner.provider", pdfFile)
                        }
                    intent.setDataAndType(uri, "application/pdf")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    // startActivity throws when no installed app handles application/pdf. The
                    // alert then says the PDF exists, and closing it loads a new interstitial.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        requireContext().showAlert {
                            setTitle("Unable to open PDF")
                            setMessage("PDF is created successfully. Please, install a PDF reader to read PDF Document.")
                            addPositiveButton("Close") {
                                it.dismiss()
                                // Load a fresh interstitial ad
                                val interstitialAd = InterstitialAd(requireContext())
                                interstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                                val adRequest: AdRequest = AdRequest.Builder().build()
                                interstitialAd.loadAd(adRequest)
                                // The listener is attached after loadAd. onAdLoaded checks
                                // isLoaded again before calling show.
                                interstitialAd.adListener = object : AdListener() {
                                    override fun onAdLoaded() {
                                        super.onAdLoaded()
                                        if (interstitialAd.isLoaded) {
                                            interstitialAd.show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    showToast(requireContext(), "Some error occurs while creating PDF")
                }
            }
            is FolderState.Deleted -> {
                (requireActivity() as MainActivity).hideProgressBar()
                if (action.success) {
                    showToast(requireContext(), "Folder is deleted successfully")
                    // The reload refreshes the list, and the result comes back as ImagesLoaded.
                    viewModel.loadImages()
                } else {
                    showToast(requireContext(), "Some error occurs in deleting folder")
                }
            }
            is FolderState.FolderImagesLoaded -> {
                // Reached after the share menu item calls loadImagesFromFolder.
                shareImages(action.images)
            }
        }
    }

    /**
     * Only DELETE is handled. The sender is launched with request code 100, so the user's answer
     * reaches onActivityResult, which also checks for code 100.
     */
    private fun handleDeleteAction(sender: IntentSender, action: MainAction) {
        when (action) {
            MainAction.DELETE -> startIntentSenderForResult(sender, 100, null, 0, 0, 0, null)
        }
    }

    /**
     * Turns each image's imageUri (treated as a file path) into a FileProvider content URI on the
     * IO dispatcher. Any exception abandons the whole share and is only logged. On success it
     * switches to Main and offers the URIs through a chooser, and an empty list opens nothing. The
     * coroutine is tied to the view lifecycle, so it is cancelled if the view is destroyed first.
     */
    private fun shareImages(images: List<Image>) {
        val shareFileNewUri = ArrayList<Uri>()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                //Share Extra Photos

                for (f in images) {
                    File(f.imageUri).also {
                        // FileProvider.getUriForFile throws IllegalArgumentException for a file
                        // outside the provider's configured paths, which sends the whole loop to
                        // onFailure.
                        val shareFileUri = FileProvider.getUriForFile(requireActivity().applicationContext, "com.branenex.documentscanner.provider", it)
                        shareFileNewUri.add(shareFileUri)
                    }
                }
            }.onSuccess {
                withContext(Dispatchers.Main) {
                    if (shareFileNewUri.size > 0) {
                        val shareActionIntent = Intent().apply {
                            action = Intent.ACTION_SEND_MULTIPLE
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileNewUri)
                            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            // The wildcard type lets any share target accept the mixed stream
                            // list.
                            type = "*/*"
                        }
                        startActivity(Intent.createChooser(shareActionIntent, "Share Files"))
                    }
                }
            }.onFailure { error ->
                Log.e("MainFragment", "message " + error.message)
                Log.e("MainFragment", "cause " + error.cause)
                error.printStackTrace()
                Log.e("MainFragment", "printStackTrace " + Unit)
            }
        }
    }

    /**
     * Every handled item returns true, even when path is null and nothing is done. Unknown ids
     * return false so the menu's default handling applies.
     */
    private fun showPopupMenu(view: View, name: String?, path: String?) {
        val popup = PopupMenu(requireContext(), view)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.pop_up_main_action_create_pdf -> {
                    path?.let { p ->
                        (requireActivity() as MainActivity).refreshFolders()

                        // The application context is passed in rather than the activity. The
                        // result arrives as FolderState.PdfCreated.
                        viewModel.createPdf(requireActivity().applicationContext, p)
                    }
                    true
                }
                R.id.pop_up_main_action_share -> {
                    path?.let { p ->
                        viewModel.loadImagesFromFolder(p)
                    }
                    true
                }
                R.id.pop_up_main_action_rename -> {
                    path?.let { p ->
                        showRenameDialog(name, p)
                    }
                    true
                }
                R.id.pop_up_main_action_delete -> {
                    path?.let { p ->
                        requireContext().showAlert {
                            setTitle("Delete Folder")
                            setMessage("Are you sure you want to delete this document folder?")
                            addPositiveButton("Yes") {
                                it.dismiss()

                                (requireActivity() as MainActivity).refreshFolders()

                                viewModel.deleteFolder(requireContext(), p)
                            }
                            addNegativeButton("No") { it.dismiss() }
                        }
                    }
                    true
                }
                else -> false
            }
        }

        // The menu is inflated before the reflection below, so the icons it forces on belong to
        // these items.
        popup.inflate(R.menu.pop_menu_main)

        // Force icons to show
        try {
            // Reaches PopupMenu's private mPopup field and calls its setForceShowIcon(true) so the
            // menu icons appear. If the field or method is missing, the exception is only printed,
            // and finally still shows the popup.
            val fieldPopup = PopupMenu::class.java.getDeclaredField("mPopup")
            fieldPopup.isAccessible = true
            val mPopup = fieldPopup.get(popup)
            mPopup.javaClass
                .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                .invoke(mPopup, true)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            popup.show()
        }
    }

    /**
     * The dialog is prefilled with the current name (empty when null), puts the cursor at the end
     * and raises the keyboard. A blank entry only shows a toast and keeps the dialog open. Any
     * other text is passed to renameFolder exactly as typed, including surrounding spaces, and the
     * outcome returns as FolderState.Renamed.
     */
    private fun showRenameDialog(name: String?, path: String) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(requireContext())

        // 2. Chain together various setter methods to set the dialog characteristics
        val dialogBindings = DialogViewRenameFolderBinding.inflate(LayoutInflater.from(requireContext()))
        builder.setView(dialogBindings.root)

        // 3. Get the AlertDialog from create()
        val dialog = builder.create()
        requireContext().showKeyboard(dialogBindings.etFolderRename)
        dialogBindings.etFolderRename.setText((name ?: ""))
        dialogBindings.etFolderRename.placeCursorToEnd()
        dialogBindings.renameCancelButton.setOnClickListener {
            requireContext().dismissKeyboard(it)
            dialog.dismiss()
        }
        dialogBindings.renameButton.setOnClickListener {
            if (dialogBindings.etFolderRename.text.toString().isBlank())
                showToast(requireContext(), "Folder name is required to rename")
            else {
                requireContext().dismissKeyboard(it)
                viewModel.renameFolder(requireActivity().applicationContext, path, dialogBindings.etFolderRename.text.toString())
                dialog.dismiss()
                (requireActivity() as MainActivity).refreshFolders()
            }
        }
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when the dialog appears,
        // alongside the showKeyboard call above.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    /**
     * Called only because setHasOptionsMenu(true) is set in onCreateView.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
        binding = FragmentMainBinding.inflate(inflater)
        return binding.root
    }

    /**
     * The native ad is released only when the fragment itself is destroyed, not when its view is.
     */
    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }

    /**
     * The grid and list items store 1 or 0 under "main.folder.type.order" and rebuild the list
     * with clearing on, so the old layout manager and decorations are removed first. When prefs is
     * null, the value is not saved, but the rebuild still runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.sub_action_grid_view -> {
                AppPreferences.INSTANCE.prefs?.let {
                    AppPreferences.INSTANCE.putAnyThing(it, "main.folder.type.order", 1)
                }
                setupRecyclerView(true)
                true
            }
            R.id.sub_action_list_view -> {
                AppPreferences.INSTANCE.prefs?.let {
                    AppPreferences.INSTANCE.putAnyThing(it, "main.folder.type.order", 0)
                }
                setupRecyclerView(true)
                true
            }
            R.id.action_sort -> {
                showSortDialog()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Offers six sort orders, each written as a MediaStore column name plus " ASC" or " DESC".
     * Choosing a row saves that string under "main.folder.sort.order", reloads the folders and
     * closes the dialog.
     */
    @SuppressLint("InflateParams", "InlinedApi")
    private fun showSortDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(requireContext())

        // 2. Chain together various setter methods to set the dialog characteristics
        val dialogBindings = DialogMainSortBinding.inflate(LayoutInflater.from(requireContext()))
        builder.setView(dialogBindings.root)

        // 3. Get the AlertDialog from create()
        val dialog = builder.create()
        dialogBindings.run {
            // Unchecks all six radios, because they sit in separate row layouts and are toggled by
            // hand rather than by a radio group.
            fun reset() {
                radioSortCreationTimeAsc.isChecked = false
                radioSortCreationTimeDesc.isChecked = false

                radioSortModifiedTimeAsc.isChecked = false
                radioSortModifiedTimeDesc.isChecked = false

                radioSortNameAToZ.isChecked = false
                radioSortNameZToA.isChecked = false
            }

            reset()

            // Marks the saved order. A value matching none of the six strings leaves every radio
            // unchecked.
            when (AppPreferences.INSTANCE.folderSortOrder) {
                MediaStore.Images.ImageColumns.DATE_ADDED + " ASC" -> radioSortCreationTimeAsc.isChecked = true
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC" -> radioSortCreationTimeDesc.isChecked = true

                MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC" -> radioSortModifiedTimeAsc.isChecked = true
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC" -> radioSortModifiedTimeDesc.isChecked = true

                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC" -> radioSortNameAToZ.isChecked = true
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC" -> radioSortNameZToA.isChecked = true
            }

            layoutCreationTimeAsc.apply {
                setOnClickListener {
                    reset()
                    radioSortCreationTimeAsc.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.DATE_ADDED + " ASC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }

            layoutCreationTimeDesc.apply {
                setOnClickListener {
                    reset()
                    radioSortCreationTimeDesc.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }

            layoutModifiedTimeAsc.apply {
                setOnClickListener {
                    reset()
                    radioSortModifiedTimeAsc.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.DATE_MODIFIED + " ASC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }

            layoutModifiedTimeDesc.apply {
                setOnClickListener {
                    reset()
                    radioSortModifiedTimeDesc.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }

            layoutNameAToZ.apply {
                setOnClickListener {
                    reset()
                    radioSortNameAToZ.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }

            layoutNameZToA.apply {
                setOnClickListener {
                    reset()
                    radioSortNameZToA.isChecked = true
                    AppPreferences.INSTANCE.prefs?.let {
                        AppPreferences.INSTANCE.putAnyThing(it, "main.folder.sort.order", MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " DESC")
                    }
                    viewModel.loadImages()
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    /**
     * Clears the denial flag at each pause, so it only affects the onResume that directly follows
     * the permission answer.
     */
    override fun onPause() {
        permissionDenied = false
        super.onPause()
    }

    /**
     * Reloads on every resume when permission is held. Without it, resetState is skipped right
     * after a denial; this keeps the permission request from reappearing straight after the user
     * refuses it.
     */
    override fun onResume() {
        super.onResume()
        if (ScannerNavigation.hasReadStoragePermission(requireContext()).not()) {
            if (!permissionDenied)
                viewModel.resetState()
        } else {
            viewModel.loadImages()
        }
    }

    /**
     * Opens this app's system settings page, named by its package URI. On return, onResume checks
     * the permission again.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri: Uri = Uri.fromParts("package", requireContext().packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    /**
     * The positive button closes the dialog and opens app settings, and Cancel only closes it.
     */
    private fun showPermissionRationale() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val builder = AlertDialog.Builder(requireContext())

        // 2. Chain together various setter methods to set the dialog characteristics
        val message = "This app needs permission to use this feature. You can grant them in app settings."
        builder.setTitle("Need Permissions")
        builder.setMessage(message)
        builder.setPositiveButton("GOTO SETTINGS") { dialog, _ ->
            dialog.cancel()
            openAppSettings()
        }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.cancel()
        }
        builder.show()
    }

    /**
     * Loads an interstitial and a native ad. The interstitial is kept for the exit flow gated by
     * MainActivity.exitPrompted; the native ad fills the banner view in this layout.
     */
    private fun loadAds() {
        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        val adRequest: AdRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The interstitial is shown only if an exit was already requested when loading
                // finished, and the flag is reset once it is shown.
                if (MainActivity.exitPrompted) {
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                        MainActivity.exitPrompted = false
                    }
                } else {
                    Log.d("MainFragment", "The interstitial wasn't loaded yet.")
                }
            }
        }

        val adLoader = AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                // Keep the ad so it can be destroyed later, releasing the one it replaces; destroy
                // it at once if the activity is already gone.
                nativeAd?.destroy()
                nativeAd = unifiedNativeAd
                populateNativeAd(unifiedNativeAd)
                activity?.let {
                    if (it.isDestroyed)
                        unifiedNativeAd.destroy()
                }
            }
            .withAdListener(object : AdListener() {
                // Hides the native ad container so that no empty frame is left in the layout.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the failure by logging, altering the UI, and so on.
                    binding.mainNativeAdView.makeGone()

                    val error =
                        "domain: ${loadAdError.domain}, code: ${loadAdError.code}, " +
                                "message: ${loadAdError.message}"
                    Log.e("MainFragment", "Failed to load native ad with error $error")
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The headline, call-to-action and icon views are registered before the assets are set. A
     * missing call-to-action or icon is made invisible, keeping its space in the layout. The view
     * is shown only after setNativeAd links it to the ad.
     */
    private fun populateNativeAd(nativeAd: UnifiedNativeAd) {
        binding.mainNativeAdView.headlineView = binding.headline
        binding.mainNativeAdView.callToActionView = binding.callToAction
        binding.mainNativeAdView.iconView = binding.appIcon

        (binding.mainNativeAdView.headlineView as TextView).text = nativeAd.headline

        // Set other ad assets.
        if (nativeAd.callToAction == null) {
            binding.mainNativeAdView.callToActionView.makeInvisible()
        } else {
            binding.mainNativeAdView.callToActionView.makeVisible()
            (binding.mainNativeAdView.callToActionView as MaterialButton).text =
                nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            binding.mainNativeAdView.iconView.makeInvisible()
        } else {
            (binding.mainNativeAdView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            binding.mainNativeAdView.iconView.makeVisible()
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        binding.mainNativeAdView.setNativeAd(nativeAd)
        binding.mainNativeAdView.makeVisible()
    }

    /**
     * With clearRecycler set, the adapter, layout manager, recycled views and decorations are all
     * removed, so switching modes does not stack decorations. Then "main.folder.type.order" picks
     * the layout: 0 gives a vertical list with dividers, and 1 gives a grid. When prefs is null,
     * the when receives null, neither branch runs, and the recycler keeps no adapter.
     */
    private fun setupRecyclerView(clearRecycler: Boolean) {
        if (clearRecycler) {

            binding.imagesRecycler.adapter = null
            binding.imagesRecycler.layoutManager = null
            binding.imagesRecycler.recycledViewPool.clear()
            binding.imagesRecycler.removeItemDecorations()
        }

        when (AppPreferences.INSTANCE.prefs?.getInt("main.folder.type.order", 0)) {
            0 -> binding.imagesRecycler.run {
                adapter = this@MainFragment.adapter
                setHasFixedSize(true)
                addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
                layoutManager = LinearLayoutManager(this@MainFragment.requireContext(), RecyclerView.VERTICAL, false)
            }
            1 -> {
                // Half the grid spacing is used both as recycler padding and as each item's offset
                // on every side. With grid_space = 16px, space is 8: two neighbours leave 8 + 8 =
                // 16px between them, and an edge gets 8 padding + 8 offset = 16px.
                val space = resources.getDimensionPixelSize(R.dimen.grid_space) / 2
                binding.imagesRecycler.run {
                    adapter = this@MainFragment.adapter
                    setHasFixedSize(true)
                    setPadding(space, space, space, space)
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect, view: View, parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            outRect.set(space, space, space, space)
                        }
                    })
                    // The column count comes from calculateNoOfColumns on the context.
                    layoutManager = GridLayoutManager(requireContext(), requireContext().calculateNoOfColumns())
                }
            }
        }
    }

    private fun setupCreateButton() {
        // Cleared first: a second setup, once the permission is granted, would otherwise stack
        // another decoration on the list.
        setupRecyclerView(true)

        // The picker returns the chosen image Uris. They are turned into strings and passed on to
        // navigateToImageUris.
        binding.pickerButton.setOnClickListener {
            TedImagePicker.with(requireContext())
                .mediaType(MediaType.IMAGE)
                .start {
                    val uris = ArrayList(it.map {
                        it.toString()
                    })
                    ScannerNavigation.navigateToImageUris(requireView(), uris)
                }
        }
    }

    /**
     * Only request code 100 is handled. An empty result array means the request was cancelled and
     * nothing is done. Only the first result is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 100 && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                setupCreateButton()
            } else {
                // if user denied permission
                permissionDenied = true
                // The flag is set before the rationale, so the onResume after this callback does
                // not reset the state and request permission again.
                showPermissionRationale()
            }
        }
    }

    /**
     * The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed. Ads and
     * the list are set up here because binding already exists by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.getEvents().observe(viewLifecycleOwner, { action ->
            Log.e("MainFragment", "onCreateView viewModel.actions.observe $action")
            handleAction(action)
        })
        loadAds()
        setupCreateButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is also used for the delete IntentSender, so its result takes this
        // path. The toast depends only on resultCode.
        if (requestCode == 100) {
            showToast(requireContext(), if (resultCode == Activity.RESULT_OK) "Permission Granted..!" else getString(R.string.toast_image_fail))
        }
    }
}
