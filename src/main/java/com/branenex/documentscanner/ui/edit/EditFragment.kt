/*
 * Lets the user edit, crop and save the scanned images passed in through the navigation arguments.
 * A ViewPager2 shows one page per image path, and each page holds a PhotoEditorView for drawing,
 * text, emoji and filters, with a CropImageView stacked over it for cropping. Once every page has
 * been bound, one PhotoEditor is built per page. From then on, each tool, controller and undo/redo
 * callback acts on the editor at currentImagePosition, which the pager callback keeps current. The
 * flags isCropping, filterVisible and pagingEnabled decide which mode is shown and whether swiping
 * is allowed. The save sheet hands all editors, the chosen quality and a folder name to the view
 * model, and the view model's events end in a toast followed by navigating up.
 */
package com.branenex.documentscanner.ui.edit

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.theartofdev.edmodo.cropper.CropImageView
import com.branenex.documentscanner.R
import com.branenex.documentscanner.binding.FragmentEditBinding
import com.branenex.documentscanner.binding.ItemViewEditImagesBinding
import com.branenex.documentscanner.editor.BrushController
import com.branenex.documentscanner.editor.EmojiController
import com.branenex.documentscanner.editor.TextEditorDialog
import com.branenex.documentscanner.editor.filter.FilterAdapter
import com.branenex.documentscanner.editor.filter.FilterListener
import com.branenex.documentscanner.editor.tools.ToolType
import com.branenex.documentscanner.editor.tools.ToolsAdapter
import com.branenex.documentscanner.event.EditEvent
import com.branenex.documentscanner.state.MainAction
import com.branenex.documentscanner.model.ImageQuality
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.utils.FileOperations
import com.branenex.documentscanner.utils.ScannerNavigation
import com.branenex.documentscanner.utils.makeGone
import com.branenex.documentscanner.utils.makeVisible
import com.branenex.documentscanner.utils.toArrayList
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import ja.burhanrashid52.photoeditor.TextStyleBuilder
import ja.burhanrashid52.photoeditor.ViewType

import java.io.File

/**
 * The fragment implements every callback interface itself, so setupListeners, the adapters and
 * initEditors register `this` rather than separate listener objects.
 */
class EditFragment : Fragment(), OnPhotoEditorListener, BrushController.Listener,
    EmojiController.Listener, ToolsAdapter.Listener, FilterListener,
    CropImageView.OnCropImageCompleteListener {

    private val viewModel: EditSaveViewModel by viewModels()
    private val args: EditFragmentArgs by navArgs()
    /**
     * Stays null until onActivityCreated fills it from the navigation arguments, and the pager
     * reports zero pages while it is null. When a crop completes, the entry for that page is
     * replaced in place.
     */
    private var imagePaths: ArrayList<String>? = null
    /**
     * Shared index into imagePaths, photoEditors, photoEditorViews and cropImageViews. It starts
     * at the first page, and pageChangeCallback moves it to the page being shown.
     */
    private var currentImagePosition = 0

    private lateinit var binding: FragmentEditBinding
    private val brushController = BrushController()
    private val emojiController = EmojiController()
    private val constraintSet = ConstraintSet()

    private val toolsAdapter = ToolsAdapter(this)
    private val filterAdapter = FilterAdapter(this)

    /**
     * True while the filter list is slid on screen; cancelCrop and closeEditMode check it to slide
     * the list away again.
     */
    private var filterVisible = false
    /**
     * Set by showCropMode and cleared by exitCropMode. While it is true, every tool except CROP is
     * refused, and closeEditMode leaves paging locked.
     */
    private var isCropping = false
    private var forceRefresh = false
    /**
     * Stays true until initEditors has built the editors. Clearing it there makes later binds skip
     * editor creation, so each view gets exactly one editor.
     */
    private var imageLoaded = true
    /**
     * False while an edit tool is active. exitCropMode restores pager input from this value, so
     * leaving a crop during edit mode keeps swiping locked.
     */
    private var pagingEnabled = true

    /**
     * initEditors fills this in the same order as photoEditorViews, one editor per view, so the
     * same index selects both a page's view and its editor.
     */
    private val photoEditors = ArrayList<PhotoEditor>()
    private val photoEditorViews: ArrayList<PhotoEditorView> = ArrayList()
    private val cropImageViews: ArrayList<CropImageView> = ArrayList()

    /**
     * Every tool except CROP calls this before acting. It shows the done button and locks swiping
     * until closeEditMode runs.
     */
    private fun enterEditMode() {
        binding.imgEditDone.visibility = View.VISIBLE
        pagingEnabled = false
        binding.imageEditPager.isUserInputEnabled = pagingEnabled
    }

    private fun requestFilePermission(sender: IntentSender, action: MainAction) {
        TODO("Handle case where file permission is required")
    }

    private val pageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentPosition(position)
            }
        }

    private fun setupBottomSheet() {
        // The listeners below capture this value. It starts at LOW and holds the last tick the
        // seek bar reported, and the save button reads it when clicked.
        var level: ImageQuality = ImageQuality.LOW
        val bottomBehavior = BottomSheetBehavior.from(binding.bottomSheetSave.layoutBottomSheet)

        binding.bottomSheetSave.cancelButton.setOnClickListener {
            bottomBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        binding.bottomSheetSave.saveButton.setOnClickListener {
            (requireActivity() as MainActivity).showProgressBar()
            // When the activity's folder name is empty, a numbered name comes from
            // createSubFolderName, which also advances the stored counter.
            val folderName = (activity as MainActivity).getFolderName()
            val enteredName = if (folderName.isEmpty()) {
                createSubFolderName()
            } else {
                folderName
            }
            // All editors are passed, not only the current page's, so every page is saved with its
            // own edits.
            viewModel.saveFilesInFolder(photoEditors, level, enteredName)
        }

        binding.bottomSheetSave.seekBarQuality.setOnSeekChangeListener(
            object : OnSeekChangeListener {
                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}
                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
                override fun onSeeking(seekParams: SeekParams) {
                    // A tick text other than these four leaves level unchanged.
                    when (seekParams.tickText) {
                        "Low" -> level = ImageQuality.LOW
                        "Regular" -> level = ImageQuality.REGULAR
                        "Medium" -> level = ImageQuality.MEDIUM
                        "Max" -> level = ImageQuality.MAX
                    }
                }
            })

        bottomBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, slideOffset: Float) {}
            override fun onStateChanged(view: View, newState: Int) {
                // The overlay blocks the editor while the save sheet is open
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.viewDisabled.makeVisible()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.viewDisabled.makeGone()
                    }
                }
            }
        })
    }

    private inner class ImagePagerAdapter :
        RecyclerView.Adapter<ImagePagerAdapter.ImageViewHolder>() {

        inner class ImageViewHolder(binding: ItemViewEditImagesBinding) :
            RecyclerView.ViewHolder(binding.root) {

            private val photoEditorView: PhotoEditorView = binding.image
            private val cropView: CropImageView = binding.cropImageView

            /**
             * Registers this holder's views in the fragment-wide lists and loads the same path
             * into both the editor view, through Glide, and the crop view. It builds the editors
             * once the last path has been bound.
             */
            fun bindImage(imageUri: String) {
                photoEditorView.source.scaleType = ImageView.ScaleType.FIT_XY
                // The contains checks stop a rebound holder, such as the one rebound after a crop,
                // from being added twice, which would shift the indexes that currentImagePosition
                // selects.
                if (!photoEditorViews.contains(photoEditorView)) {
                    photoEditorViews.add(photoEditorView)
                }
                if (!cropImageViews.contains(cropView)) {
                    cropImageViews.add(cropView)
                }
                Glide.with(this@EditFragment.requireContext()).load(imageUri)
                    .into(photoEditorView.source)
                cropView.setImageUriAsync(
                    imageUri.toUri()
                )
                // Tapping the image only hides the keyboard; the empty block is posted and does
                // nothing.
                photoEditorView.setOnClickListener {
                    hideKeyboardAndRun { }
                }
                // Editors are created once the last page has been bound
                if ((imageUri == imagePaths!!.last() && imageLoaded) || forceRefresh) {
                    initEditors()
                }
            }

            /**
             * Builds one PhotoEditor per registered view, with pinch-scalable text, then attaches
             * the fragment as listener to every editor and every crop view. It depends on all
             * pages being registered first, which the page limit set in setupPager provides.
             */
            private fun initEditors() {
                if (imageLoaded) {
                    imageLoaded = false
                    for (pe in photoEditorViews) {
                        val photoEditor: PhotoEditor =
                            PhotoEditor.Builder(this@EditFragment.requireContext(), pe).setPinchTextScalable(true).build()
                        photoEditors.add(photoEditor)
                    }
                    for (pe in photoEditors) {
                        pe.setOnPhotoEditorListener(this@EditFragment)
                    }
                    for (ce in cropImageViews) {
                        ce.setOnCropImageCompleteListener(this@EditFragment)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder(
                ItemViewEditImagesBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // A bind that arrives before imagePaths is set does nothing, and getItemCount is zero
            // then anyway.
            imagePaths?.let {
                holder.bindImage(it[position])
            }
        }

        override fun getItemCount(): Int = imagePaths?.size ?: 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The paths must be set before setupPager, which dereferences imagePaths.
        imagePaths = args.extraImageUriList.toList().toArrayList()
        setupPager()
        setupListeners()
        setupRecyclerViews()
        setupBottomSheet()
    }

    private fun setupPager() {
        binding.imageEditPager.apply {
            adapter = ImagePagerAdapter()
            // A single page still keeps a limit of 2
            val pageLimit = if (imagePaths!!.size == 1) 2 else imagePaths!!.size
            // With the limit equal to the page count, every page stays bound off screen, so all
            // pages are bound at start and the last path reaches bindImage, which triggers
            // initEditors. For example, three paths give a limit of three.
            offscreenPageLimit = pageLimit
            currentItem = 0
            // This callback keeps currentImagePosition on the page being shown, and every tool
            // callback reads that position.
            registerOnPageChangeCallback(pageChangeCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        // Each save-state event from the view model is routed to handleEditEvent.
        viewModel.saveState.observe(viewLifecycleOwner, Observer { event ->
            handleEditEvent(event)
        })
        // The binding is assigned here, and all the setup in onActivityCreated depends on it.
        binding = FragmentEditBinding.inflate(inflater)
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_edit, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_done -> {
                // The save sheet expands only after the keyboard is hidden, following
                // hideKeyboardAndRun's 250 ms delay.
                hideKeyboardAndRun {
                    BottomSheetBehavior.from(binding.bottomSheetSave.layoutBottomSheet).setState(
                        BottomSheetBehavior.STATE_EXPANDED
                    )
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a denied result for request code 300 shows a toast; other codes and granted results
        // are ignored here.
        if (requestCode == 300 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                requireContext(), R.string.toast_permission_media, Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        TODO("Do nothing for now :]")
    }

    /**
     * This editor-view callback and the other logging callbacks below only write to the log and
     * change no state.
     */
    override fun onRemoveViewListener(viewType: ViewType, numberOfAddedViews: Int) {
        Log.d(
            "EditFragment", "onRemoveViewListener() called with: " +
                "viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]"
        )
    }

    override fun onStartViewChangeListener(viewType: ViewType) {
        Log.d(
            "EditFragment", "onStartViewChangeListener() called " +
                "with: viewType = [$viewType]"
        )
    }

    override fun onStopViewChangeListener(viewType: ViewType) {
        Log.d(
            "EditFragment", "onStopViewChangeListener() called" +
                " with: viewType = [$viewType]"
        )
    }

    /**
     * The editor reports a tap on text already placed. The dialog opens prefilled with that text
     * and colour, and when it is done the same text view is edited in place on the current page's
     * editor.
     */
    override fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int) {
        TextEditorDialog.show(requireActivity() as AppCompatActivity,
            text,
            colorCode).setTextEditorCallback(object : TextEditorDialog.TextEditorCallback {
            override fun onTextEditorDone(
                inputText: String, colorCode: Int
            ) {
                val styleBuilder = TextStyleBuilder()
                styleBuilder.withTextColor(colorCode)
                photoEditors[currentImagePosition].editText(
                    rootView, inputText, styleBuilder
                )
            }
        })
    }

    override fun onAddViewListener(viewType: ViewType, numberOfAddedViews: Int) {
        Log.d(
            "EditFragment", "onAddViewListener() called with: " +
                "viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]"
        )
    }

    /**
     * These controller callbacks change only the editor of the page being shown, so other pages
     * keep their own brush and emoji state.
     */
    override fun onEmojiSelected(emoji: String) {
        photoEditors[currentImagePosition].addEmoji(emoji)
    }

    override fun onBrushColorChanged(color: Int) {
        photoEditors[currentImagePosition].brushColor = color
    }

    override fun onBrushOpacityChanged(opacity: Int) {
        photoEditors[currentImagePosition].setOpacity(opacity)
    }

    override fun onBrushSizeChanged(brushSize: Int) {
        // The controller reports the size as an Int, which the editor takes as a float.
        photoEditors[currentImagePosition].brushSize = brushSize.toFloat()
    }

    override fun onTouchSourceImage(event: MotionEvent) {
    }

    /**
     * With a view, the keyboard is hidden from its window and the action is posted 250 ms later;
     * with no view, the action runs at once. The elvis branch is reached only when the view or the
     * action is null, because postDelayed returns a non-null Boolean, so a non-null action runs
     * exactly once.
     */
    private fun hideKeyboardAndRun(runnable: (() -> Unit)?) {
        view?.let {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                requireView().windowToken, 0
            )
            runnable?.let {
                requireView().postDelayed(
                    { runnable() }, 250
                )
            }
        } ?: runnable?.let { it() }
    }

    override fun onFilterSelected(photoFilter: PhotoFilter) {
        photoEditors[currentImagePosition].setFilterEffect(photoFilter)
    }

    /**
     * Hides the current page's editor view behind its crop view and shows the cancel and crop-done
     * buttons.
     */
    private fun showCropMode() {
        isCropping = true
        binding.imgCancel.visibility = View.VISIBLE
        binding.imgCropDone.visibility = View.VISIBLE
        photoEditorViews[currentImagePosition].visibility = View.INVISIBLE
        cropImageViews[currentImagePosition].visibility = View.VISIBLE
        // No swipe may move currentImagePosition off the page being cropped.
        binding.imageEditPager.isUserInputEnabled = false
    }

    private fun setCurrentPosition(position: Int) {
        currentImagePosition = position
    }

    /**
     * A null tool is ignored. Every tool except CROP checks isCropping first, then calls
     * enterEditMode, then acts on the current page's editor.
     */
    override fun onToolSelected(toolType: ToolType?) {
        toolType?.let { tool ->
            when (tool) {
                ToolType.BRUSH -> {
                    // Every drawing tool is refused while a crop is in progress. CROP itself is
                    // not checked; it locks paging while the crop view shows.
                    if (isCropping) {
                        Toast.makeText(
                            requireContext(), "Apply or Close Filter " +
                                "First to Apply Brush Effect", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    enterEditMode()
                    // Turns brush drawing on for this page only, and the brush sheet reports
                    // colour, opacity and size back through the controller callbacks.
                    photoEditors[currentImagePosition].setBrushDrawingMode(true)
                    showSheet(brushController)
                }
                ToolType.TEXT -> {
                    if (isCropping) {
                        Toast.makeText(
                            requireContext(), "Apply or Close Filter " +
                                "First to Apply Text Effect", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    enterEditMode()
                    // The new text takes the colour picked in the dialog and is added to the
                    // current page's editor only.
                    TextEditorDialog.show(requireActivity() as AppCompatActivity)
                        .setTextEditorCallback(object : TextEditorDialog.TextEditorCallback {
                            override fun onTextEditorDone(
                                inputText: String, colorCode: Int
                            ) {
                                val styleBuilder = TextStyleBuilder()
                                styleBuilder.withTextColor(colorCode)
                                photoEditors[currentImagePosition].addText(
                                    inputText, styleBuilder
                                )
                            }
                        })
                }
                ToolType.ERASER -> {
                    if (isCropping) {
                        Toast.makeText(
                            requireContext(), "Apply or Close Filter " +
                                "First to Apply Eraser Effect", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    enterEditMode()
                    // The eraser stays in effect on this page's editor until another brush mode is
                    // chosen.
                    photoEditors[currentImagePosition].brushEraser()
                }
                ToolType.FILTER -> {
                    if (isCropping) {
                        Toast.makeText(
                            requireContext(), "Apply or Close Filter " +
                                "First to Apply Filters Effect", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    enterEditMode()
                    // Slides the filter list in; a choice made in it arrives through
                    // onFilterSelected.
                    setFilterVisible(true)
                }
                ToolType.EMOJI -> {
                    if (isCropping) {
                        Toast.makeText(
                            requireContext(), "Apply or Close " +
                                "Filter First to Apply Emoji Effect", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    enterEditMode()
                    showSheet(emojiController)
                }
                ToolType.CROP -> showCropMode()
                else -> {}
            }
        }
    }

    /**
     * The isAdded check stops a second tap on the same tool from showing a sheet that is already
     * added. A null sheet is ignored.
     */
    private fun showSheet(bottomSheetDialogFragment: BottomSheetDialogFragment?) {
        bottomSheetDialogFragment?.let {
            if (!it.isAdded) {
                it.show(
                    requireActivity().supportFragmentManager,
                    it.tag
                )
            }
        }
    }

    private fun setupListeners() {
        emojiController.setListener(this@EditFragment)
        brushController.setListener(this@EditFragment)
        // Undo and redo act only on the editor of the page being shown.
        binding.redoImage.setOnClickListener {
            photoEditors[currentImagePosition].redo()
        }
        binding.undoImage.setOnClickListener {
            photoEditors[currentImagePosition].undo()
        }
        binding.imgCancel.setOnClickListener {
            cancelCrop()
        }
        binding.imgCropDone.setOnClickListener {
            // The crop result arrives later through onCropImageComplete, which reloads this page
            // from the saved file.
            exitCropMode()
            // saveCropToCache runs straight after exitCropMode in the same click, so both use the
            // same currentImagePosition.
            saveCropToCache()
        }
        binding.imgEditDone.setOnClickListener {
            closeEditMode()
        }
    }

    private fun setupRecyclerViews() {
        // Both the tools list and the filter list scroll horizontally.
        binding.rvConstraintTools.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false
        )
        binding.rvConstraintTools.adapter = toolsAdapter
        binding.rvFilterView.layoutManager = LinearLayoutManager(
            requireContext(), LinearLayoutManager.HORIZONTAL, false
        )
        binding.rvFilterView.adapter = filterAdapter
    }

    /**
     * Shows the editor view again and hides the crop view for the current page. Pager input
     * returns to pagingEnabled rather than to true.
     */
    private fun exitCropMode() {
        isCropping = false
        binding.imgCropDone.visibility = View.GONE
        binding.imgCancel.visibility = View.GONE
        photoEditorViews[currentImagePosition].visibility = View.VISIBLE
        cropImageViews[currentImagePosition].visibility = View.INVISIBLE
        binding.imageEditPager.isUserInputEnabled = pagingEnabled
    }

    /**
     * Writes the current page's crop as a JPEG file, named by the current time in milliseconds, in
     * a cache subfolder, creating the folder and the empty file first. The save runs
     * asynchronously and ends in onCropImageComplete.
     */
    private fun saveCropToCache() {
        val cacheDirectory = File(
            requireContext().externalCacheDir, "Cache Crop Images"
        )
        FileOperations.ensureDirectory(cacheDirectory)
        val extension = ScannerNavigation.getFileExtension(Bitmap.CompressFormat.JPEG)
        val file = File(cacheDirectory, "${System.currentTimeMillis()}.$extension")
        file.createNewFile()
        cropImageViews[currentImagePosition].saveCroppedImageAsync(
            Uri.fromFile(file)
        )
    }

    /**
     * An open filter list is closed first, and a crop is left only otherwise, so one press never
     * does both.
     */
    private fun cancelCrop() {
        if (filterVisible) {
            setFilterVisible(false)
            binding.imgCancel.visibility = View.GONE
        } else if (isCropping) {
            exitCropMode()
        }
    }

    /**
     * Paging returns only when no crop is running, and the filter list slides out if it is shown.
     */
    private fun closeEditMode() {
        binding.imgEditDone.visibility = View.GONE
        pagingEnabled = true
        binding.imageEditPager.isUserInputEnabled = pagingEnabled && !isCropping
        if (filterVisible) {
            setFilterVisible(false)
        }
    }

    /**
     * Clones the current layout so that only the filter list's constraints change, then animates
     * the change over 350 ms with an anticipate-overshoot curve.
     */
    private fun setFilterVisible(visible: Boolean) {
        filterVisible = visible
        constraintSet.clone(binding.contentRoot)
        // Slides the filter list in from, or back out past, the parent's end
        if (visible) {
            // Once START is cleared and relinked, the list's start and end are tied to the
            // parent's start and end, so the list spans the parent.
            constraintSet.clear(binding.rvFilterView.id, ConstraintSet.START)
            constraintSet.connect(
                binding.rvFilterView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START
            )
            constraintSet.connect(
                binding.rvFilterView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END
            )
        } else {
            // The list's start is tied to the parent's end and its end is cleared, so the list
            // lies just past the parent's end edge.
            constraintSet.connect(
                binding.rvFilterView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END
            )
            constraintSet.clear(binding.rvFilterView.id, ConstraintSet.END)
        }
        val changeBounds = ChangeBounds()
        changeBounds.setDuration(350)
        changeBounds.setInterpolator(AnticipateOvershootInterpolator(1.0f))
        TransitionManager.beginDelayedTransition(binding.contentRoot, changeBounds)
        constraintSet.applyTo(binding.contentRoot)
    }

    /**
     * The counter lives in preferences named after the package and defaults to 1. The first call
     * returns "New Documents 1" and stores 2, and the next returns "New Documents 2". apply writes
     * the new value in the background.
     */
    private fun createSubFolderName(): String {
        val prefs: SharedPreferences = requireContext().getSharedPreferences(
            requireActivity().packageName,
            Context.MODE_PRIVATE
        )
        val count = prefs.getInt("key.sub.folder.name.count", 1)
        val editor = prefs.edit()
        editor.putInt("key.sub.folder.name.count", count + 1)
        editor.apply()
        return "New Documents $count"
    }

    /**
     * Every event except ErrorEvent goes through showToast, which also navigates up, so each of
     * those events closes this screen.
     */
    private fun handleEditEvent(event: EditEvent) {
        when (event) {
            is EditEvent.ImageUpdatedEvent -> {
                showToast(getString(R.string.toast_image_updated))
            }
            is EditEvent.ImageSavedEvent -> {
                // Marks MainActivity for a refresh, and the progress bar shown by the save button
                // is hidden after showToast.
                MainActivity.isRefreshRequired = true
                showToast(getString(R.string.toast_image_saved))
                (requireActivity() as MainActivity).hideProgressBar()
            }
            is EditEvent.ErrorEvent -> {
                requestFilePermission(event.intentSender, event.action)
            }
            is EditEvent.DeletedAllEvent -> {
                showToast(getString(R.string.toast_deleted_all))
            }
        }
    }

    /**
     * Besides the long toast, this navigates up from the current view, so every caller leaves the
     * screen.
     */
    private fun showToast(message: String) {
        Toast.makeText(
            requireContext(), message, Toast.LENGTH_LONG
        ).show()
        ScannerNavigation.navigateUp(requireView())
    }

    /**
     * Every crop view reports here, because initEditors registers the fragment on each one.
     */
    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        // A crop that wrote no file leaves the page as it is.
        val cropped = result.uri ?: return
        // The cropped output replaces the path in place, and only this page's holder is bound
        // again to it (the payload keeps the same holder). Its views and every page's editor stay,
        // so no unsaved edit is lost.
        imagePaths!![currentImagePosition] = cropped.toString()
        binding.imageEditPager.adapter?.notifyItemChanged(currentImagePosition, cropped)
    }
}
