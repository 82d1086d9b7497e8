/*
 * Shows the timetable overview: a week ViewPager driven by WeekPagerAdapter and a RecyclerView fed
 * by StaffAdapter, both inside a NestedScrollView below an expandable header. The view model's
 * goBackVisible drives two modes. When it is true the header expands; when it is false the header
 * collapses and the pager returns to the selected date, and scrolling the nested view more than
 * 10px down switches it to false. A separate go-back LiveData slides a return button in and out. A
 * layout listener keeps a transparent spacer view and the nested scroll view's header height
 * matched to the header's changing height.
 */
package com.velsazo.mijnstucommapp.controller.screens.timetable_new

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.BaseFragment
import app.binding.TimetableOverviewFragmentBinding
import pager.WeekPagerAdapter
import app.util.CrashReporter
import app.util.GeneralUtils
import app.util.ViewUtils
import com.velsazo.rocwestbrabant.R
import org.joda.time.DateTime

class TimetableOverviewFragment : BaseFragment<TimetableOverviewFragmentBinding, TimetableOverviewViewModel>() {

    /**
     * Created in setupStaffAdapter; it receives each update of eventsByPage.
     */
    private var staffAdapter: StaffAdapter? = null
    /**
     * Created in setupPager; scrollToDate dereferences it with !!, so it must exist first.
     */
    private var weekPagerAdapter: WeekPagerAdapter? = null
    /**
     * Pixel height of the transparent header overlay. onResume resets the spacer to this height,
     * and the layout listener adds it on the first small growth.
     */
    private var headerOverlayHeight = 0
    /**
     * Milliseconds to wait before the return button slides in. It is normally 100, raised to 250
     * when the button hides while goBackVisible is still true, and reset after the next show.
     */
    private var returnButtonStartDelay = 100

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.setupSwipeRefresh(binding.srlTimetableOverview)

        ViewUtils.setProgressBarColor(progressBar = binding.pbTimetableOverviewFragment, color = viewModel.getProgressColor())

        headerOverlayHeight = resources.getDimensionPixelSize(R.dimen.header_large_transparent_header_overlay)

        // Order matters: setupPager creates the adapter that scrollToDate needs, and
        // observeViewModel runs last because its observers call scrollToDate and use staffAdapter.
        setupPager()
        setupLayoutListener()
        setupNestedScrollListener()
        setupStaffAdapter()
        observeViewModel()
    }

    /**
     * Grows or shrinks the spacer by exactly the header's change in bottom edge, keeping the
     * content aligned under the header as it expands or collapses.
     */
    private fun setupLayoutListener() {
        // Set listener to listen for collapse/expand effect from the appbarheader
        binding.elTimetableHeader.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            var heightDiff = bottom - oldBottom
            // Capture initial layoutchange and correct it with the correct header height
            if (oldBottom == 0) {
                // On the first layout the whole bottom edge counts as growth, so headerOverlap
                // (20dp in pixels) is removed from it.
                heightDiff -= headerOverlap
            }
            val currentHeight = binding.vTransparentHeader.height
            if (heightDiff > 0) {
                // While the spacer is still 0 high, a growth under 200px also gets the overlay
                // height added. For example, with an overlay of 90 and a diff of 150, the spacer
                // becomes 240; a diff of 250 is used as is.
                val heightOverlay = if (currentHeight == 0 && heightDiff < 200) {
                    heightDiff + headerOverlayHeight
                } else {
                    heightDiff
                }
                // set transaparent header image and pagerView to this height
                val newHeight = currentHeight + heightOverlay
                binding.vTransparentHeader.layoutParams.height = newHeight
                binding.nsvTimetableOverview.setTransparentHeaderHeight(newHeight)
            } else {
                // This equals currentHeight + heightDiff: a 400px spacer with a diff of -150
                // becomes 250.
                val newHeight = currentHeight - (heightDiff * -1)
                binding.vTransparentHeader.layoutParams.height = newHeight
                binding.nsvTimetableOverview.setTransparentHeaderHeight(newHeight)
            }
            binding.vTransparentHeader.requestLayout()
        }
    }

    private fun setupScrollListener() {
        binding.rvTimetableOverview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once scrolling stops, align the nested scroll view horizontally with the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // After a 100ms wait the nested scroll view is moved to the list's horizontal
                    // offset and to the top.
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding.nsvTimetableOverview.smoothScrollTo(recyclerView.scrollX, 0)
                    }, 100)
                }
            }
        })
    }

    private fun setupNestedScrollListener() {
        binding.nsvTimetableOverview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            // Leave go-back mode once scrolled more than 10px down.
            if (viewModel.goBackVisible.value == true && scrollY > 10) {
                viewModel.goBackVisible.value = false
            }
        })
    }

    /**
     * In go-back mode the header expands. Otherwise it collapses and the pager returns to the
     * selected date.
     */
    private fun updateLayoutForMode(goBackVisible: Boolean) {
        if (goBackVisible) {
            binding.elTimetableHeader.expand(true)
            binding.ivTimetableHeaderToggle.setExpanded(true)
        } else {
            binding.elTimetableHeader.collapse(true)
            binding.ivTimetableHeaderToggle.setExpanded(false)

            // Scroll back to the currently selected day
            scrollToDate(viewModel.selectedDate.value)
        }
        binding.vTransparentHeader.requestLayout()
    }

    private fun scrollToDate(date: DateTime?) {
        // Throws if setupPager has not yet created weekPagerAdapter.
        val position = weekPagerAdapter!!.getPositionForDate(date)
        binding.vpTimetableOverview.currentItem = position
        // The jump is also recorded as the pending date, the same way a swipe is recorded in
        // onPageSelected.
        viewModel.setPendingDate(position)
    }

    private fun setupStaffAdapter() {
        staffAdapter = StaffAdapter(viewModel, viewLifecycleOwner)
        // Vertical scrolling is left to the enclosing NestedScrollView.
        binding.rvTimetableOverview.isNestedScrollingEnabled = false
        binding.rvTimetableOverview.adapter = staffAdapter
        setupScrollListener()
    }

    private fun observeViewModel() {
        viewModel.goBackVisible.observe(viewLifecycleOwner, Observer { visible ->
            updateLayoutForMode(visible)
        })

        viewModel.pagerPosition.observe(viewLifecycleOwner, Observer { position ->
            binding.rvTimetableOverview.scrollToPosition(position)
            // Makes the root view reachable for accessibility services again after each list jump.
            binding.rvTimetableOverview.rootView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        })

        viewModel.selectedPosition.observe(viewLifecycleOwner, Observer { position ->
            binding.vpTimetableOverview.setCurrentItem(position, true)
        })

        viewModel.eventsByPage.observe(viewLifecycleOwner, Observer { eventsByPage ->
            staffAdapter?.setEvents(eventsByPage)
        })

        // A separate LiveData from goBackVisible. It only animates the return button, and every
        // change also re-scrolls to the selected date.
        viewModel.observeGoBackVisibility().observe(viewLifecycleOwner, Observer { visible ->
            animateReturnButton(visible)
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPager() {
        weekPagerAdapter = WeekPagerAdapter(context, viewModel, viewLifecycleOwner)
        binding.vpTimetableOverview.adapter = weekPagerAdapter

        weekPagerAdapter?.setSelectedDate(viewModel.selectedDate.value)

        // Scrolls to the selected day
        scrollToDate(viewModel.selectedDate.value)

        // Setup fix for horizontal scrolling in nested scroll view
        binding.vpTimetableOverview.setOnTouchListener { v, _ ->
            val differenceXFromEdge = v.scrollX % v.width

            // When the pager rests between pages, the offset from a page edge is more than 5px,
            // and the parent is told not to steal the drag. For example, a width of 1080 and
            // scrollX of 1500 give 420. Returning false lets the pager still handle the touch.
            if (differenceXFromEdge > 5 && differenceXFromEdge < v.width - 5) {
                binding.nsvTimetableOverview.requestDisallowInterceptTouchEvent(true)
            }
            false // do not consume the event
        }

        binding.vpTimetableOverview.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Remember the selected page as the pending date.
                viewModel.setPendingDate(position)
            }
        })
    }

    /**
     * The show path makes the button visible and slides it to its resting place. The hide path
     * slides it down by its height, its bottom margin and the bottom navigation height, moving it
     * out of sight without changing visibility.
     */
    private fun animateReturnButton(goBackVisible: Boolean) {
        val button = binding.cvTimetableReturnButton

        if (goBackVisible) {
            button.visibility = View.VISIBLE

            button.animate()
                .translationY(0f)
                .setStartDelay(returnButtonStartDelay.toLong())
                .setDuration(325L)
                .start()

            returnButtonStartDelay = 100
        } else {
            val heightToTranslate = resources.getDimension(R.dimen.timetable_return_button_height) + resources.getDimension(R.dimen.timetable_return_button_margin_bottom) + resources.getDimension(R.dimen.bottom_navigation_height)

            // Use a longer delay for the next show animation while in go-back mode
            if (viewModel.goBackVisible.value == true) {
                // The button is hiding while go-back mode is still on, so the next appearance
                // waits longer.
                returnButtonStartDelay = 250
            }

            button.animate()
                .translationY(heightToTranslate)
                .setStartDelay(0)
                .setDuration(325L)
                .start()
        }

        // Makes sure the selected day is always shown on the correct position
        scrollToDate(viewModel.selectedDate.value)
    }

    override fun getLayoutId(): Int = R.layout.timetable_overview_fragment

    /**
     * A refresh returns the model to today and scrolls the content back to the top.
     */
    override fun onDataRefreshed() {
        viewModel.resetToToday()
        binding.nsvTimetableOverview.smoothScrollTo(0, 0)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always drops go-back mode.
        viewModel.hideGoBackButton()
    }

    override fun onResume() {
        super.onResume()
        // Make sure header layout is properly sized
        binding.vTransparentHeader.layoutParams.height = headerOverlayHeight
        // The spacer is reset to the overlay height before refreshing, so later layout changes
        // start from a known size.
        binding.vTransparentHeader.requestLayout()
        viewModel.refreshOnResume()
    }

    companion object {
        /**
         * 20dp in pixels, taken off the first header growth in the layout listener.
         */
        private val headerOverlap = GeneralUtils.dpToPx(20)

        /**
         * A colour of 0 tints the background fully transparent; any other colour replaces the
         * background's pixels with that colour (SRC_IN).
         */
        @JvmStatic
        fun setBackgroundTint(view: View, backgroundColor: Int) {
            val background = view.background
            if (backgroundColor == 0) {
                background.colorFilter = PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN)
            } else {
                background.colorFilter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
            }
        }

        /**
         * A non-zero colour shows the circle drawable tinted in that colour, logging and returning
         * if it cannot be loaded. A colour of 0 only clears the tint on any drawable already set.
         */
        @JvmStatic
        fun setIndicatorImage(imageView: ImageView, backgroundColor: Int) {
            if (backgroundColor != 0) {
                val drawable = ContextCompat.getDrawable(imageView.context, R.drawable.ic_circle_timetable)
                if (drawable == null) {
                    val message = "TimetableOverviewFragment_setIndicatorImage(ImageView, Integer) - drawable is null."
                    CrashReporter.logError(message, NullPointerException(message))
                    return
                }
                drawable.colorFilter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
                imageView.setImageDrawable(drawable)
            } else if (imageView.drawable != null) {
                imageView.drawable.clearColorFilter()
            }
        }
    }
}
