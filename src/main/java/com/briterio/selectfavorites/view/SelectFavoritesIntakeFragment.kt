/*
 * Lets the user mark favorite artists from a shuffled queue, which is shown one page of cells at a
 * time. The queue holds the artists flagged show_in_intake in random order. It is built lazily and
 * first touched on a background thread after the first layout. loadNextPage pops artists, works
 * out rows from the measured cell sizes, and pushes back the one that no longer fits. Each cell
 * toggles favorite state through favoritesDataProvider and reports the change to analytics. More
 * fades the page out, loads the next page and fades it back in; Done records a seen flag in the
 * module's shared prefs.
 */
package com.briterio.selectfavorites.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.ButterKnife

import co.novemberfive.android.application.util.ScreenUtils
import co.novemberfive.android.ui.util.afterLayout
import co.novemberfive.android.ui.util.onClick
import co.novemberfive.android.ui.widget.NoveTextView

import com.briterio.base.CoreApp
import com.briterio.base.IModule
import com.briterio.base.analytics.Analytics
import com.briterio.base.model.provider.DataProviders
import com.briterio.intake.IntakeFragment
import com.briterio.intake.util.CircleTransformation
import com.briterio.performers.model.database.entity.Artist
import com.briterio.performers.model.provider.ArtistDataProvider
import com.briterio.performers.model.provider.FavoritesDataProvider
import com.briterio.selectfavorites.R
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.selectfavorites_intake_fragment.*

import java.util.ArrayDeque

/**
 * Shows a shuffled selection of artists that the user can mark as favorites.
 */
class SelectFavoritesIntakeFragment : IntakeFragment() {
    /**
     * Key of the boolean that Done sets to true in the module's shared prefs.
     */
    private val KeyIntakeSeen = "Intake.Seen"

    private val favoritesDataProvider: FavoritesDataProvider by lazy { DataProviders.from(this).get(FavoritesDataProvider::class.java) }
    private val artistDataProvider: ArtistDataProvider by lazy { DataProviders.from(this).get(ArtistDataProvider::class.java) }

    /**
     * Kotlin's default lazy is synchronized, so the background thread and the UI thread share one
     * instance, and whichever touches it second waits for the query and shuffle to finish.
     */
    private val artists : ArrayDeque<Artist> by lazy {
        ArrayDeque(artistDataProvider.all.filter { it.show_in_intake }.shuffled())
    }

    /**
     * Bound to the main looper, so the delayed slide-in posted from setUserVisibleHint runs on the
     * UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.selectfavorites_intake_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupGalaxy()

        view.context.let { context ->
            flowlayout
                    .removeAllViews()

            galaxyLayout.removeAllAsteroids()

            btnDone.onClick {
                // If moveToNextPage returns false, the activity finishes; the flag below is
                // written in both cases.
                if (!moveToNextPage())
                    activity?.finish() // no next page left, so close the activity

                // Each step is a safe call, so a missing module or prefs quietly skips the write.
                CoreApp.from(context)
                        .getModuleFeature("com.briterio.selectfavorites", IModule::class.java)
                        ?.getModuleSharedPrefs(context)
                        ?.edit()
                        ?.putBoolean(KeyIntakeSeen, true)
                        ?.apply()
            }

            btnMore.onClick {


                // loadNextPage also hides and disables this button once the queue empties, so this
                // guards the case where it is still shown.
                if (artists.isEmpty())
                    return@onClick

                // ViewPropertyAnimator keeps its listener between animations, so any old listener
                // is cleared before this fade-out.
                galaxyLayout.childContainer.animate().alpha(0f).setListener(null)
                flowlayout.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // show the next batch once the current one has faded out
                        loadNextPage(context)
                        galaxyLayout.childContainer.animate().alpha(1f).setListener(null)
                        // Clearing the listener here stops the end of the fade-in from calling
                        // loadNextPage a second time.
                        flowlayout.animate().alpha(1f).setListener(null)
                    }
                })
            }

            view.afterLayout {
                // Both panels start pushed down, the favorites panel by its full height and the
                // galaxy by a third of it; setUserVisibleHint slides them back to 0.
                favoritesContainer.translationY = favoritesContainer.height.toFloat()
                galaxyLayout.translationY = favoritesContainer.height / 3f

                // Builds the lazy queue off the UI thread, so the page load below is less likely
                // to block on the provider query.
                Thread { artists }.start()

                // Runs after layout, so flowlayout.measuredHeight is known when loadNextPage
                // computes availableHeight.
                view.postDelayed({
                    loadNextPage(context)
                }, 200)
            }
        }
    }

    /**
     * Clears both containers and refills them from the head of the queue. It adds at most maxItems
     * cells and stops early when the next cell would overflow the vertical space. The row logic
     * only tracks offsets; flowlayout does the actual placement.
     */
    fun loadNextPage(context: Context) {
        galaxyLayout.removeAllAsteroids()
        flowlayout
                .removeAllViews()

        // gap and rowGap are applied on both sides of each cell, horizontally and vertically; side
        // and topBottom are the outer margins.
        val gap = ScreenUtils.dp2px(context, 10f).toInt()
        val rowGap = ScreenUtils.dp2px(context, 5f).toInt()
        val side = ScreenUtils.dp2px(flowlayout.context, 20f).toInt()
        val topBottom = ScreenUtils.dp2px(flowlayout.context, 20f).toInt()

        var currentOffsetX = 0
        var currentOffsetY = 0
        val availableHeight = flowlayout.measuredHeight - topBottom * 2
        val availableWidth = ScreenUtils.getWidthPx(flowlayout.context) - side * 2

        var maxItems =  8

        // The count of 8 is reached only by cells actually added, because skipped and pushed-back
        // artists never reach addView.
        while (artists.isNotEmpty() && flowlayout.childCount < maxItems) {
            val artist = artists.pop()
            val currentNewView: View? =
                     createTextView(artist, ScreenUtils.getWidthPx(context) - side * 2)

            if (currentNewView == null)
                // An artist whose cell cannot be built, because the fragment has no context, is
                // dropped from the queue.
                continue

            val currentWidth = currentNewView.measuredWidth

            // Example: availableWidth 1000 and gap 30, with cells 400 wide. The first cell fits
            // (0+460 < 1000), so the offset becomes 460. The second fits (460+460 < 1000), so the
            // offset becomes 920. The third wraps to a new row.
            if (availableWidth > (currentWidth + gap * 2) + currentOffsetX) {
                currentOffsetX = currentOffsetX + currentNewView.measuredWidth + (gap * 2)
                if (availableWidth == currentNewView.measuredWidth + gap * 2) {
                    currentOffsetY = currentOffsetY + currentNewView.measuredHeight + rowGap * 2
                }
            } else {
                // A wrap happens only if one more row still fits in availableHeight; the new row's
                // offset then starts at this cell's width plus its gaps.
                if (availableHeight > currentOffsetY + currentNewView.measuredHeight + rowGap * 2) {
                    currentOffsetX = currentNewView.measuredWidth + (gap * 2)
                    currentOffsetY = currentOffsetY + currentNewView.measuredHeight + rowGap * 2
                } else {
                    // Back on the queue, so the next page shows it first.
                    artists.push(artist)
                    break
                }
            }

            // Every placed artist with a lineup image gets an image, but only the first five are
            // added as asteroids.
            val asteroidImage: ImageView? = createImageView(artist)

            if (asteroidImage != null) {
                if (galaxyLayout.childContainer.childCount < 5) {
                    // Alpha drops by 1/15 per asteroid already shown, giving 1, 0.93, 0.87, 0.8
                    // and 0.73.
                    asteroidImage.alpha = 1f - galaxyLayout.childContainer.childCount / 15f

                    galaxyLayout.addAsteroid(asteroidImage)
                }
            }

            flowlayout.addView(currentNewView)
        }

        if (artists.isEmpty()) {
            // INVISIBLE keeps the button's space in the layout, so the surrounding views do not
            // shift.
            btnMore.visibility = View.INVISIBLE
            btnMore.isEnabled = false
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            Analytics.getAnalytics().trackFavouritesSelectView()


            // Runs 700 ms after the fragment becomes visible; the safe calls skip the slide if the
            // views are gone by then.
            this@SelectFavoritesIntakeFragment.handler.postDelayed({
                // The indicator is hidden only if the fragment is still visible when the delay
                // ends.
                if (userVisibleHint)
                    setIndicatorShown(false)

                favoritesContainer?.animate()
                        ?.setDuration(400L)
                        ?.setInterpolator(DecelerateInterpolator())
                        ?.translationY(0f)
                        ?.start()

                galaxyLayout?.animate()
                        ?.setDuration(400L)
                        ?.setInterpolator(DecelerateInterpolator())
                        ?.translationY(0f)
                        ?.start()
            }, 700L)
        }
    }

    /**
     * Creates a round image of the artist, or null when the artist has no lineup image.
     */
    private fun createImageView(artist: Artist): ImageView? {
        val context = this.context ?: return null
        var view: ImageView? = null
        // Without lineup_image this returns null, and loadNextPage then adds no asteroid for the
        // artist.
        if (artist.lineup_image != null) {
            // A 24 dp square, which is also the size passed to getUrl.
            val px = ScreenUtils.dp2px(context, 24f).toInt()

            view = ImageView(context)

            val layoutParams = FrameLayout.LayoutParams(px, px)

            view.layoutParams = layoutParams
            view.minimumWidth = px
            view.minimumHeight = px

            view.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY)

            Picasso.get()
                    .load(artist.lineup_image!!.getUrl(px))
                    .transform(CircleTransformation())
                    .into(view)
        }

        return view
    }

    /**
     * Inflates a cell with an active and an inactive header that both show the artist name, and
     * shows only the one matching the current favorite state. maxWidth limits the text to the row
     * width. The cell is measured before it is returned, so loadNextPage can read its size before
     * the cell is attached.
     */
    private fun createTextView(artist: Artist, maxWidth: Int) : View? {
        val context = this.context ?: return null
        val view: FrameLayout = LayoutInflater.from(context).inflate(com.briterio.base.R.layout.intake_view_cell, this.flowlayout, false) as FrameLayout

        val headerActive = ButterKnife.findById<FrameLayout>(view, com.briterio.base.R.id.active_container)
        val headerNonActive = ButterKnife.findById<FrameLayout>(view, com.briterio.base.R.id.inactive_container)

        val textActive = ButterKnife.findById<NoveTextView>(view, com.briterio.base.R.id.active_title)
        val textNonActive = ButterKnife.findById<NoveTextView>(view, com.briterio.base.R.id.inactive_title)

        textActive.setMaxWidth(maxWidth)
        textNonActive.setMaxWidth(maxWidth)
        textActive.text = artist.name
        textNonActive.text = artist.name

        // Headliner cells are marked only through their content description.
        if (artist.guessIfHeadliner()) {
            view.setContentDescription("headliner")
        }

        if (this.favoritesDataProvider.isFavoritedArtist(artist.id)) {
            headerNonActive.visibility = View.GONE
        } else {
            headerActive.visibility = View.GONE
        }

        // toggles the artist as favorite and swaps the active/inactive look
        view.setOnClickListener {
            // State is read again from the provider at each click, so repeated taps alternate
            // correctly even though the listener's closure never changes.
            val wasFavorite: Boolean = this.favoritesDataProvider.isFavoritedArtist(artist.id)

            if (wasFavorite) {
                // Net count of toggles made in this fragment: it starts at 0, and unfavoriting an
                // artist that was saved earlier makes it negative.
                favoritedArtistsCount--
                ButterKnife.findById<View>(it, com.briterio.base.R.id.inactive_container).visibility = View.VISIBLE
                ButterKnife.findById<View>(it, com.briterio.base.R.id.active_container).visibility = View.GONE
            } else {
                favoritedArtistsCount++
                ButterKnife.findById<View>(it, com.briterio.base.R.id.inactive_container).visibility = View.GONE
                ButterKnife.findById<View>(it, com.briterio.base.R.id.active_container).visibility = View.VISIBLE
            }

            val isFavorite = !wasFavorite

            this.favoritesDataProvider.setFavoritedArtist(artist.id, isFavorite)

            if (isFavorite) {
                Analytics.getAnalytics().trackArtistFavouriteAdd(artist.name ?: "", artist.id.toString())
            } else {
                Analytics.getAnalytics().trackArtistFavouriteRemove(artist.name ?: "", artist.id.toString())
            }
        }


        textActive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        textNonActive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        headerActive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        headerNonActive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Children are measured first and the root last; loadNextPage reads the root's measured
        // width and height.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        return view
    }

    /**
     * Changed only by the cell click listener in createTextView.
     */
    private var favoritedArtistsCount = 0

    /**
     * Turns on pulsing and starts the galaxy animation.
     */
    private fun setupGalaxy() {
        // Pulsing is enabled at once, but start is posted so it runs after the view has been
        // attached and laid out.
        galaxyLayout.isPulsing = true
        galaxyLayout?.let { galaxy ->
            galaxy.post {
                galaxyLayout.start()
            }
        }
    }

}
