/*
 * Shows the images of one folder as a three-column grid. From there the user can open one image,
 * build a PDF from every image through the options menu, or enter a selection action mode to build
 * a PDF from a chosen subset under an optional name. Lifecycle callbacks and menu items call
 * ImagesViewModel to load, clear or create a PDF. Its events come back through handleAction, which
 * fills the adapter, requests storage permission or opens the finished PDF. setupRecyclerView
 * reads the folder path from the arguments, so it must run before onResume or the end of the
 * action mode loads from it. Banner and interstitial ads are loaded once the activity is created.
 */
package com.branenex.documentscanner.ui.images

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.view.ActionMode
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.branenex.documentscanner.R
import com.branenex.documentscanner.binding.FragmentImagesBinding
import com.branenex.documentscanner.binding.SelectionViewBinding
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.state.ImagesState
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.utils.ScannerNavigation
import com.branenex.documentscanner.utils.addPositiveButton
import com.branenex.documentscanner.utils.onRightDrawableClicked
import com.branenex.documentscanner.utils.removeItemDecorations
import com.branenex.documentscanner.utils.showAlert
import com.branenex.documentscanner.utils.showToast
import com.branenex.documentscanner.utils.toArrayList

class ImagesFragment : Fragment() {

    private lateinit var binding: FragmentImagesBinding
    /**
     * Images picked while selectionMode is on. The adapter click toggles membership with contains
     * and remove, so it relies on Image equality. onDestroyActionMode empties it.
     */
    private val selectedImages: ArrayList<Image> = arrayListOf()

    /**
     * Changes what a grid click means. action_select sets it true and onDestroyActionMode sets it
     * false.
     */
    private var selectionMode = false
    /**
     * Kept so that confirming the group name can finish the mode from inside the field's click
     * handler.
     */
    private var actionMode: ActionMode? = null
    private val viewModel by viewModels<ImagesViewModel>()
    /**
     * Set only in setupRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var folderPath: String
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Records a refusal so that onResume does not clear the images and ask again right after the
     * permission dialog closes. onDestroyView resets it.
     */
    private var permissionDenied: Boolean = false

    /**
     * The last non-empty list delivered by ImagesLoaded, kept in step with the adapter. It
     * supplies the position lookup for navigation and the full set for action_create_pdf.
     */
    private var images: ArrayList<Image> = arrayListOf()

    /**
     * Built lazily on first use, in onCreateView. The callback returns true when a click toggled a
     * selection and false when it navigated to the image viewer.
     */
    private val imagesAdapter by lazy {
        ImageListAdapter { pos, image ->
            if (selectionMode) {
                if (selectedImages.contains(image)) {
                    selectedImages.remove(image)
                } else {
                    selectedImages.add(image)
                }
                true
            } else {
                // pos indexes into images, which was set from the same event as the adapter's
                // list, so both hold the same order.
                ScannerNavigation.navigateToImages(requireView(), images, pos)
                false
            }
        }
    }

    /**
     * onCreateActionMode inflates no menu, so the bar holds only the custom name view set in
     * onPrepareActionMode.
     */
    private val selectionCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            selectionMode = false
            actionMode = null
            selectedImages.clear()
            // Reloads the folder once the selection is dropped, whether the user cancelled or a
            // PDF was started.
            viewModel.loadImages(folderPath)
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // onPrepareActionMode runs after onCreateActionMode has returned true, so the custom
            // view is attached to a live mode.
            showGroupNameDialog(mode)
            return true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_images, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Without this flag, onCreateOptionsMenu is never called and the PDF and select items do
        // not appear.
        setHasOptionsMenu(true)
        // Tied to viewLifecycleOwner, so the observer is removed in onDestroyView and a re-created
        // view subscribes once more, not twice.
        viewModel.getEvents().observe(viewLifecycleOwner, Observer {
            Log.e("ImagesFragment", "onCreateView viewModel.actions.observe $it")
            handleAction(it)
        })
        binding = FragmentImagesBinding.inflate(inflater)
        binding.rvImages.adapter = imagesAdapter
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_create_pdf -> {
                (requireActivity() as MainActivity).showProgressBar()
                // No name argument is passed here, unlike the selection path, which may pass a
                // name or null.
                viewModel.createPdf(requireContext(), images.map {
                    it.imageUri
                }.toArrayList())
                true
            }
            R.id.action_select -> {
                selectionMode = true
                (requireActivity() as MainActivity).startSupportActionMode(selectionCallback)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }


    }

    override fun onDestroyView() {
        // Clearing the flag lets a newly created view ask for the permission again.
        permissionDenied = false
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // 100 is the request code handleAction passes to requestStoragePermissions.
        if (requestCode == 100) {
            // An empty result, as when the request is interrupted, is ignored and leaves
            // permissionDenied unchanged.
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the grid is set up here; the images are loaded by the onResume that
                    // follows the permission dialog.
                    setupRecyclerView()
                } else {
                    permissionDenied = true
                    Toast.makeText(
                        requireContext(),
                        R.string.toast_permission_media,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a permission revoked in settings is noticed when the user
        // returns.
        if (!ScannerNavigation.hasReadStoragePermission(requireContext())) {
            if (!permissionDenied) viewModel.clearImages()
        } else {
            viewModel.loadImages(folderPath)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e("ImagesFragment", "onActivityCreated calls")
        setupInterstitialAd()
        setupRecyclerView()
    }

    private fun handleAction(action: ImagesState) {
        when (action) {
            is ImagesState.ImagesLoaded -> {
                // A null or empty folder navigates up instead of showing an empty grid, for
                // example after every image was removed.
                if (!action.images.isNullOrEmpty()) {
                    imagesAdapter.setImageList(action.images.toArrayList())
                    imagesAdapter.notifyDataSetChanged()
                    this.images = action.images.toArrayList()
                } else {
                    ScannerNavigation.navigateUp(requireView())
                }
            }
            ImagesState.ImagesCleared -> {
                ScannerNavigation.requestStoragePermissions(this, 100)
            }
            is ImagesState.PdfCreated -> {
                (requireActivity() as MainActivity).hideProgressBar()
                // apply returns the non-null file, so the elvis toast runs only when pdfFile
                // itself is null.
                action.pdfFile?.apply {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // From N on, a file: uri may not leave the app; the viewer gets the provider's.
                    val uri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri.fromFile(this)
                    } else {
                        // The authority must match a FileProvider declared for the app; otherwise
                        // getUriForFile throws.
                        FileProvider.getUriForFile(requireContext(), "com.branenex.documentscanner.provider", this)
                    }
                    intent.setDataAndType(uri, "application/pdf")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    // If no installed app handles application/pdf, startActivity throws. The alert
                    // then explains the problem, and its Close button loads a new interstitial
                    // that is shown as soon as it loads.
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        requireContext().showAlert {
                            setTitle("Unable to open PDF")
                            setMessage("PDF is created successfully. Please, install a PDF reader to read PDF Document.")
                            addPositiveButton("Close") { dialog ->
                                dialog.dismiss()
                                val interstitialAd = InterstitialAd(requireContext())
                                // set the ad unit ID
                                interstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
                                interstitialAd.loadAd(AdRequest.Builder().build())
                                interstitialAd.adListener = object : AdListener() {
                                    override fun onAdLoaded() {
                                        // Shown once it is loaded.
                                        super.onAdLoaded()
                                        if (interstitialAd.isLoaded) {
                                            interstitialAd.show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } ?: showToast(requireContext(), "Some error occurs while creating PDF")
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showGroupNameDialog(mode: ActionMode) {
        // Stored so that the onRightDrawableClicked handler below can finish this mode.
        actionMode = mode
        val actionModeBinding = SelectionViewBinding.inflate(LayoutInflater.from(requireContext()))
        actionModeBinding.etSelectionGroupName.requestFocus()
        actionModeBinding.etSelectionGroupName.onRightDrawableClicked {
            // The field's right drawable acts as the confirm button. A blank name is passed to
            // createPdf as null.
            if (selectedImages.size != 0) {
                (requireActivity() as MainActivity).showProgressBar()
                viewModel.createPdf(requireContext(), selectedImages.map {
                    it.imageUri
                }.toArrayList(),
                    if (actionModeBinding.etSelectionGroupName.text.toString().isBlank()) null else actionModeBinding.etSelectionGroupName.text.toString())
                // Finishing calls onDestroyActionMode, which clears selectedImages. map already
                // copied the URIs into a new list, so the PDF request is unaffected.
                actionMode?.finish()
            } else showToast(requireContext(), "No image is selected")
        }
        mode.customView = actionModeBinding.root
    }

    /**
     * Loads the banner every time, but the interstitial is shown only when MainActivity.rated is
     * set. The flag is reset after showing, so one rating leads to at most one interstitial from
     * here.
     */
    private fun setupInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        binding.imagesAdView.loadAd(adRequest)
        mInterstitialAd = InterstitialAd(requireContext())
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed once the interstitial ad is loaded.
                super.onAdLoaded()
                if (MainActivity.rated) {
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show()
                        MainActivity.rated = false
                    } else {
                        Log.d("ImagesFragment", "The interstitial wasn't loaded yet.")
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // A missing argument or a non-String value makes the cast throw.
        folderPath = requireArguments().get("extra.image.folder.path") as String
        // Half the grid spacing, used both as list padding and as per-item offset
        val spacing = resources.getDimensionPixelSize(R.dimen.grid_space) / 2
        binding.rvImages.apply {
            setHasFixedSize(true)
            setPadding(spacing, spacing, spacing, spacing)
            // Set up again when the permission is granted: the earlier spacing goes first.
            removeItemDecorations()
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    return outRect.set(spacing, spacing, spacing, spacing)
                }
            })
            // Three columns; each item's width comes from the layout manager's span, not from the
            // adapter.
            layoutManager = GridLayoutManager(requireContext(), 3)
        }
    }
}
