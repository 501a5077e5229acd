/*
 * Shows a swipeable full-screen pager of scanned images with a horizontal thumbnail strip, both
 * built from the image list and start position passed as navigation arguments. The pager and strip
 * stay in step through the shared `selectedIndicator` index and each image's `isSelectedInPreview`
 * flag: swiping the pager updates the strip, and a thumbnail tap, arriving through ImageListener,
 * moves the pager. The delete menu action asks for confirmation and removes the current image from
 * the list and from storage. It then either refreshes both views or, once the list is empty, shows
 * a progress bar for a second and navigates back. onViewCreated must run before any callback,
 * since it sets up the lateinit views and the list.
 */
package com.branenex.documentscanner.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.branenex.documentscanner.R
import com.branenex.documentscanner.model.Image
import com.branenex.documentscanner.ui.main.MainActivity
import com.branenex.documentscanner.utils.FileOperations
import com.branenex.documentscanner.utils.ScannerNavigation
import com.branenex.documentscanner.utils.addNegativeButton
import com.branenex.documentscanner.utils.addPositiveButton
import com.branenex.documentscanner.utils.showAlert
import com.branenex.documentscanner.utils.toArrayList

/**
 * Acts as the ImageListener for its own thumbnail adapter, so thumbnail taps come back to
 * onImageClicked.
 */
class PictureBrowserFragment : Fragment(), ImageListener {

    private lateinit var indicatorRecycler: RecyclerView
    private lateinit var imagePager: ViewPager
    /**
     * Each instantiateItem call overwrites this, so it holds the view of the last page built, not
     * necessarily the visible one.
     */
    private lateinit var imageView: ImageView
    private lateinit var pagerAdapter: PagerAdapter
    /**
     * The image the delete action works on; it is reassigned on every page change and after each
     * deletion.
     */
    private lateinit var currentImage: Image
    private var images: ArrayList<Image>? = ArrayList()
    private var position: Int = 0
    /**
     * Index of the thumbnail whose flag is set, or -1 before any is marked.
     */
    private var selectedIndicator: Int = -1
    /**
     * Read lazily from the fragment's arguments through PictureBrowserFragmentArgs.fromBundle.
     */
    private val args: PictureBrowserFragmentArgs by navArgs()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_details, menu)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is never called and the delete action does not appear.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.picture_browser, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            requireContext().showAlert {
                setTitle("Delete Image")
                setMessage("Are you sure you want to delete this document Image?")
                addPositiveButton("Yes") { dialog ->
                    dialog.dismiss()
                    // The pager's count reads this list directly, so after the removal it is
                    // already one smaller. For example, deleting index 2 of 3 leaves a count of 2;
                    // selectedIndicator 2 equals that count and wraps to 0. Deleting index 1 of 3
                    // keeps index 1, which now holds the image that followed.
                    this@PictureBrowserFragment.images?.remove(currentImage)
                    FileOperations.deleteImage(requireContext(), currentImage)
                    this@PictureBrowserFragment.images?.let { list ->
                        if (list.isNotEmpty()) {
                            // The last image was removed: wrap the selection back to the start
                            if (selectedIndicator == imagePager.adapter!!.count) {
                                selectedIndicator = 0
                            }
                            currentImage = list[selectedIndicator]
                            list[selectedIndicator].isSelectedInPreview =
                                    true
                            // getItemPosition returns POSITION_NONE, so this rebuilds every page
                            // and the deleted image's page disappears.
                            imagePager.adapter?.notifyDataSetChanged()
                            indicatorRecycler.adapter?.notifyDataSetChanged()
                            indicatorRecycler.scrollToPosition(selectedIndicator)
                        } else {
                            (requireActivity() as MainActivity).showProgressBar()
                            // The bar shows for a second without blocking the UI thread.
                            imagePager.postDelayed({
                                (activity as? MainActivity)?.hideProgressBar()
                                view?.let { ScannerNavigation.navigateUp(it) }
                            }, 1000)
                        }
                    }
                }
                // Reuses the shared dismiss action instead of creating a new lambda for each
                // dialog.
                addNegativeButton("No", DismissDialogAction.instance)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.setDetailsMode(true)
        position = args.extraImagePosition
        // Copies the argument array into a new list, so removals never alter the arguments.
        images = args.extraImageList.toList().toArrayList()
        // The position must be a valid index into the list, or this throws.
        images?.let { currentImage = it[position] }
        imagePager = view.findViewById(R.id.imagePager)

        pagerAdapter = ImagePagerAdapter()
        imagePager.adapter = pagerAdapter
        // Keeps every page alive instead of the default of one neighbour on each side.
        imagePager.offscreenPageLimit = images!!.size
        imagePager.currentItem = position

        indicatorRecycler = view.findViewById(R.id.indicatorRecycler)
        indicatorRecycler.hasFixedSize()
        // A span of 1 with horizontal orientation makes a single-row strip.
        indicatorRecycler.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        val indicatorAdapter = images?.let { ImageIndicatorAdapter(it, requireContext(), this) }
        indicatorRecycler.adapter = indicatorAdapter
        // Marked by hand because currentItem was set before the listener below was added, so
        // onPageSelected does not fire for the starting page.
        images?.get(position)?.isSelectedInPreview = true
        selectedIndicator = position
        indicatorAdapter?.notifyDataSetChanged()
        indicatorRecycler.scrollToPosition(position)

        imagePager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Keeps exactly one flag set: the old thumbnail is cleared before the new one is
            // marked.
            override fun onPageSelected(page: Int) {
                if (selectedIndicator != -1) {
                    images!![selectedIndicator].isSelectedInPreview = false
                    selectedIndicator = page
                    images!![page].isSelectedInPreview = true
                    indicatorRecycler.adapter?.notifyDataSetChanged()
                } else {
                    selectedIndicator = page
                    images!![page].isSelectedInPreview = true
                    indicatorRecycler.adapter?.notifyDataSetChanged()
                }
                indicatorRecycler.scrollToPosition(page)
                images?.let { currentImage = it[page] }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    /**
     * Setting currentItem to a different page also fires onPageSelected, which repeats the same
     * flag update.
     */
    override fun onImageClicked(position: Int) {
        if (selectedIndicator != -1) {
            images!![selectedIndicator].isSelectedInPreview = false
            selectedIndicator = position
            // Marked here too: tapping the current thumbnail changes no page.
            images!![position].isSelectedInPreview = true
            indicatorRecycler.adapter!!.notifyDataSetChanged()
        } else selectedIndicator = position
        imagePager.currentItem = position
    }


    private inner class ImagePagerAdapter : PagerAdapter() {
        /**
         * Reads the list size at call time, so deletions show up on the next notifyDataSetChanged.
         */
        override fun getCount() = images?.size ?: 0

        /**
         * Each page's key object is its inflated View itself.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun getItemPosition(`object`: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent and added to the pager by hand below.
            val view = inflater.inflate(R.layout.picture_browser_pager, null)
            imageView = view.findViewById(R.id.image)
            // Page 3, for example, gets the transition name "3picture".
            ViewCompat.setTransitionName(imageView, position.toString() + "picture")
            val imagePath = images!![position].path

            Glide.with(requireContext()).load(imagePath).apply(RequestOptions().fitCenter()).into(imageView)
            // Tapping an image toggles the thumbnail strip between visible and gone.
            imageView.setOnClickListener {
                if (indicatorRecycler.visibility == View.GONE) indicatorRecycler.visibility = View.VISIBLE
                else indicatorRecycler.visibility = View.GONE
            }
            (container as ViewPager).addView(view)

            return view

        }

        /**
         * Undoes the addView from instantiateItem for pages the pager drops.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }
    }
}
