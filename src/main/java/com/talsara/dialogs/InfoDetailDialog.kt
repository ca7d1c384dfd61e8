/*
 * Builds a full-screen detail dialog with a title, an episode name, genre, cast, duration, year
 * and director rows, a scrollable description and a rating badge, styled in either a kids look or
 * a regular look. Callers chain setters on Builder, and each setter stores one value in an
 * InternalBuilder field and returns the builder; nothing touches views until create() is called.
 * create() puts the layout from getContentViewId() into the dialog from createDialog(). It then
 * looks up each view by id, skips any view that is absent, and sets colour, typeface, text and
 * visibility from the stored fields, hiding rows whose value is empty. The arrow and mask views
 * found during create() are kept in fields, because the description's scroll and layout listeners
 * run later on the UI thread and read them to show scroll cues.
 */
package com.talsara.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talsara.HBOApplication
import com.talsara.R
import com.talsara.screens.settings.SettingsManager

/**
 * Holds no state of its own; it only groups the builder types, so a dialog is made through
 * InfoDetailDialog.Builder(context).
 */
class InfoDetailDialog {
    /**
     * Generic over T so that each setter can return the concrete builder type. Builder passes
     * itself as T, which makes the unchecked this as T cast in every setter exact, so chained
     * calls keep the subclass type.
     */
    open class InternalBuilder<T>
        (protected val context: Context) {

        /**
         * Chooses between the kids palette (Blue, Blue40, the white background, the kids gradients
         * and arrows) and the regular one (White, White40, the black background) throughout
         * create(). It must be set before create(), which reads it there, and the delayed arrow
         * resets read it again later.
         */
        protected var isKidsMode: Boolean = false

        /**
         * -1 means no rating was set, and the badge stays hidden for -1 in every branch of the
         * rating step; other values choose the badge text and colour there.
         */
        protected var rating = -1

        /**
         * Only ever compared with "hbon" in create(), to choose between the grey numeric badge and
         * the mapped badges.
         */
        protected var local: String? = null
        protected var title: String? = null
        protected var subTitle: String? = null
        protected var cast: String? = null
        protected var duration: String? = null
        protected var year: String? = null
        protected var director: String? = null
        protected var directorTitle: String? = null
        protected var genre: String? = null

        protected var description: String? = null
        /**
         * Text for the label view; null or empty text hides that view.
         */
        protected var hotLbel: String? = null
        /**
         * Fill colour for the label background; -1 keeps the layout's own background, so only
         * values other than -1 replace it.
         */
        protected var labeColor = -1

        /**
         * These four views are filled in by create() from the layout and read later by the scroll
         * and layout listeners. Their !! uses require the arrow and mask views to exist whenever
         * the subtitle view exists.
         */
        protected var arrowsUp: ImageView? = null
        protected var arrowsDown: ImageView? = null
        protected var mascTop: ImageView? = null
        protected var mascBottom: ImageView? = null

        /**
         * Upper bound on the title's line count, passed straight to setMaxLines.
         */
        protected var maxTitleLines = 3

        /**
         * Left null unless a setter is called; create() passes these values directly to
         * setTypeface on the text views.
         */
        protected var mGothamBook: Typeface? = null
        protected var mGothamMedium: Typeface? = null
        protected var mGothamLight: Typeface? = null

        /**
         * Stores the typeface and returns the builder for chaining; like every setter here, it has
         * no effect on views until create() runs.
         */
        fun setGothamBookFont(gothamBook: Typeface): T {
            this.mGothamBook = gothamBook
            return this as T
        }

        fun setTitleLinesMax(lines: Int): T {
            maxTitleLines = lines
            return this as T
        }

        fun setGothamMedium(gothamMedium: Typeface): T {
            this.mGothamMedium = gothamMedium
            return this as T
        }

        fun setGothamLight(gothamLight: Typeface): T {
            this.mGothamLight = gothamLight
            return this as T
        }

        /**
         * The JvmName is needed because the isKidsMode property already produces a JVM setter
         * setKidsMode(boolean) with the same signature. Java callers use setKidsMode_2.
         */
        @JvmName("setKidsMode_2")
        fun setKidsMode(isKids: Boolean): T {
            isKidsMode = isKids
            return this as T
        }

        /**
         * Same clash as above, this time with the title property's generated setter. Prefixing the
         * argument with an empty string stores its text unchanged as a String.
         */
        @JvmName("setTitle_2")
        fun setTitle(title: String): T {
            this.title = "" + title
            return this as T
        }

        @JvmName("setSubTitle_2")
        fun setSubTitle(subtitle: String): T {
            this.subTitle = "" + subtitle
            return this as T
        }

        /**
         * No JvmName is needed here, because the backing property is named local and its generated
         * setter is setLocal.
         */
        fun setLocale(locale: String): T {
            this.local = "" + locale
            return this as T
        }

        @JvmName("setRating_2")
        fun setRating(rating: Int): T {
            this.rating = rating
            return this as T
        }


        fun setCasting(casting: String): T {
            this.cast = "" + casting
            return this as T
        }

        /**
         * Text for the director label view; that label is shown only when director itself is
         * non-empty, whatever this value is.
         */
        @JvmName("setDirectorTitle_2")
        fun setDirectorTitle(mdirector: String): T {
            this.directorTitle = "" + mdirector
            return this as T
        }

        @JvmName("setDirector_2")
        fun setDirector(mdirector: String): T {
            this.director = "" + mdirector
            return this as T
        }

        @JvmName("setGenre_2")
        fun setGenre(genres: String): T {
            this.genre = "" + genres
            return this as T
        }

        @JvmName("setDuration_2")
        fun setDuration(duration: String): T {
            this.duration = "" + duration
            return this as T
        }


        @JvmName("setDescription_2")
        fun setDescription(message: String): T {
            this.description = "" + message
            return this as T
        }


        /**
         * Year is held as text; "-1" is treated like an empty value and hides the whole year row.
         */
        @JvmName("setYear_2")
        fun setYear(myear: String): T {
            this.year = "" + myear
            return this as T
        }


        /**
         * Nullable, unlike the other text setters; null or empty text hides the label.
         */
        fun setHotLabel(label: String?): T {
            this.hotLbel = label
            return this as T
        }

        fun setLabelColor(color: Int): T {
            this.labeColor = color
            return this as T
        }


        /**
         * Open so a subclass can supply another layout. create() expects that layout to use the
         * same view ids; a missing view is skipped, apart from the arrows and masks that the
         * subtitle step requires.
         */
        protected open fun getContentViewId(): Int {
            return R.layout.view_detail_info
        }


        /**
         * Open so a subclass can change the dialog style; create() calls it once per build and
         * then sets the content and the window size on whatever it returns.
         */
        protected open fun createDialog(): Dialog {
            ///default dialog style
            return Dialog(context, R.style.AppTheme_DialogTranslucent)
        }


        /**
         * Builds a new dialog from the current field values on each call and returns it without
         * showing it. It must run on the UI thread, because it touches views and creates Handler
         * instances bound to the calling thread's looper.
         */
        open fun create(): Dialog {

            val dialog = createDialog()
            // The content must be set first, because every findViewById below searches this
            // layout.
            dialog.setContentView(getContentViewId())

            // Each view lookup below is null-checked, so a layout without that id simply skips the
            // step.
            val rl = dialog.findViewById<View>(R.id.global) as LinearLayout?
            if (rl != null) {
                if (isKidsMode)
                    rl.setBackgroundColor(context.resources.getColor(R.color.White_background))
                else
                rl.setBackgroundColor(context.getResources().getColor(R.color.Black));
            }

            // The rating layout is looked up but left as laid out
            val ratingLayout= dialog.findViewById<View>(R.id.rating_layout) as LinearLayout?
            if (ratingLayout!=null){
            }

            // The description block is visible only when the description is non-null and
            // non-empty; TextUtils.isEmpty already returns true for both null and empty text.
            val descriptionLayout= dialog.findViewById<View>(R.id.description_layout) as RelativeLayout?
            if (descriptionLayout!=null){
                if (!TextUtils.isEmpty(description) && ("" != description)) {
                    descriptionLayout.setVisibility(View.VISIBLE)
                }else{
                    descriptionLayout.setVisibility(View.GONE)
                }
            }


            // Genre uses the light typeface in the regular look and the medium one in kids mode,
            // while the other value rows use the book typeface in the regular look.
            val genreTv= dialog.findViewById<View>(R.id.genre) as TextView?
            if (genreTv!=null){
                if (isKidsMode){
                    genreTv.setTextColor(context.getResources().getColor(R.color.Blue));
                    genreTv.setTypeface(mGothamMedium);
                }else {
                    genreTv.setTextColor(context.getResources().getColor(R.color.White));
                    genreTv.setTypeface(mGothamLight);
                }
                if (TextUtils.isEmpty(genre)) {
                    genreTv.setVisibility(View.GONE);
                } else {
                    genreTv.setText(genre);
                    genreTv.setVisibility(View.VISIBLE);
                }
            }

            //Label
            val labelTxt = dialog.findViewById<View>(R.id.new_available) as TextView?
            if (labelTxt != null) {
                labelTxt.setTypeface(mGothamMedium)

                // The kids flag is read from SettingsManager here, not from the builder's
                // isKidsMode, so the label follows that global setting. In kids mode the label is
                // always hidden, even if hotLbel is set.
                if (!SettingsManager.isKidsMode()) {

                    if (hotLbel != null && hotLbel!!.length > 0) {
                        labelTxt.text = hotLbel
                        labelTxt.visibility = View.VISIBLE
                    } else
                        labelTxt.visibility = View.GONE

                } else {
                    labelTxt.visibility = View.GONE
                }

                // The label background resource must be a GradientDrawable for the cast below to
                // succeed. Its fill is set to labeColor before it becomes the label's background.
                if (labeColor != -1) {
                    val drawable = context.getResources().getDrawable(R.drawable.label_detail_background)
                    (drawable as GradientDrawable).setColor(labeColor)
                    labelTxt.background = drawable
                }
            }
            var mMask = dialog.findViewById<View>(R.id.mask_top) as ImageView?
            if (mMask != null) {
                // Kept for the subtitle step, which hides this mask at first and toggles it as the
                // description scrolls.
                mascTop = mMask

                if (isKidsMode)
                    mMask.background = context.resources.getDrawable(R.drawable.top_kid_gradient)
                else
                mMask.setBackground(context.getResources().getDrawable(R.drawable.top_gradient))
            }
            mMask = dialog.findViewById<View>(R.id.mask_bottom) as ImageView?
            if (mMask != null) {
                // Kept for the layout listener, which shows this mask only when the description
                // has more than 9 lines.
                mascBottom = mMask

                if (isKidsMode)
                    mMask.background = context.resources.getDrawable(R.drawable.bottom_kids_gradient)
                else
                mMask.setBackground(context.getResources().getDrawable(R.drawable.bottom_gradient))
            }

            var mArrow = dialog.findViewById<View>(R.id.arrow_up) as ImageView?
            if (mArrow != null) {
                // Each arrow starts with the unfocused drawable of the current look; the scroll
                // listener swaps in the focused drawable for a short time.
                arrowsUp = mArrow

                if (isKidsMode)
                    mArrow.background = context.resources.getDrawable(R.drawable.up_arrow_kids_unfocused)
                else
                mArrow.setBackground(context.getResources().getDrawable(R.drawable.up_arrow_unfocused))
            }
            mArrow = dialog.findViewById<View>(R.id.arrow_down) as ImageView?
            if (mArrow != null) {
                arrowsDown = mArrow

                if (isKidsMode)
                    mArrow.background = context.resources.getDrawable(R.drawable.down_arrow_kids_unfocused)
                else
                mArrow.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_unfocused))
            }

            /// Title
            val timl = dialog.findViewById<View>(R.id.title) as TextView?
            if (timl != null) {
                // maxTitleLines is 3 unless setTitleLinesMax was called before create().
                timl.setMaxLines(maxTitleLines)
                if (TextUtils.isEmpty(subTitle))
                    timl.setMinLines(1)
                else
                    timl.setMinLines(1)

                // The title and the episode name use the medium typeface in kids mode and the book
                // typeface otherwise.
                if (isKidsMode){
                    timl.setTextColor(context.getResources().getColor(R.color.Blue))
                    timl.setTypeface(mGothamMedium)
                }else {
                    timl.setTextColor(context.getResources().getColor(R.color.White))
                    timl.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(title)) {
                    timl.visibility = View.GONE
                } else {
                    timl.text = title
                    timl.visibility = View.VISIBLE
                }
            }

            //Episode name
            val episodeTitle = dialog.findViewById<View>(R.id.episode_name) as TextView?
            if (episodeTitle != null) {

                if (isKidsMode){
                    episodeTitle.setTextColor(context.getResources().getColor(R.color.Blue))
                    episodeTitle.setTypeface(mGothamMedium)
                }else {
                    episodeTitle.setTextColor(context.getResources().getColor(R.color.White))
                    episodeTitle.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(subTitle)) {
                    episodeTitle.visibility = View.GONE
                } else {
                    episodeTitle.text = subTitle
                    episodeTitle.visibility = View.VISIBLE
                }
            }

            //Cast column
            val tcasdl = dialog.findViewById<View>(R.id.cast_name) as TextView?
            if (tcasdl != null) {
                // The name view of each row (cast, duration, year, director) follows one pattern:
                // medium typeface, the 40 colour of the current look, and visibility tied to the
                // row's value, so a label never shows without its value.
                tcasdl.setTypeface(mGothamMedium)
                if (isKidsMode)
                    tcasdl.setTextColor(context.getResources().getColor(R.color.Blue40))
                else
                tcasdl.setTextColor(context.getResources().getColor(R.color.White40))

                if (TextUtils.isEmpty(cast) || ("" == cast)) {

                    tcasdl.visibility = View.GONE
                } else {
                    // The label text comes from the application object's locals under the key
                    // "cast". The application context must be of the cast type, or this line
                    // throws.
                    tcasdl.text = (context.applicationContext as HBOApplication).locals.getText("cast")
                    tcasdl.visibility = View.VISIBLE
                }
            }

            val tcasl = dialog.findViewById<View>(R.id.cast_value) as TextView?
            if (tcasl != null) {
                if (isKidsMode){
                    tcasl.setTextColor(context.getResources().getColor(R.color.Blue))
                    tcasl.setTypeface(mGothamMedium)
                }else {
                    tcasl.setTextColor(context.getResources().getColor(R.color.White))
                    tcasl.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(cast) || ("" == cast)) {
                    tcasl.visibility = View.GONE
                } else {
                    tcasl.text = cast
                    tcasl.visibility = View.VISIBLE
                }
            }

            //Duration column
            val tdurdl = dialog.findViewById<View>(R.id.duration_name) as TextView?
            if (tdurdl != null) {
                tdurdl.setTypeface(mGothamMedium)

                if (isKidsMode)
                    tdurdl.setTextColor(context.getResources().getColor(R.color.Blue40))
                else
                tdurdl.setTextColor(context.getResources().getColor(R.color.White40))
                if (TextUtils.isEmpty(duration) || ("" == duration)) {
                    tdurdl.visibility = View.GONE
                } else {
                    tdurdl.text = (context.applicationContext as HBOApplication).locals.getText("duration")
                    tdurdl.visibility = View.VISIBLE
                }
            }

            val tduril = dialog.findViewById<View>(R.id.duration_value) as TextView?
            if (tduril != null) {

                if (isKidsMode){
                    tduril.setTextColor(context.getResources().getColor(R.color.Blue))
                    tduril.setTypeface(mGothamMedium)
                }else {
                    tduril.setTextColor(context.getResources().getColor(R.color.White))
                    tduril.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(duration) || ("" == duration))
                    tduril.visibility = View.GONE
                else {
                    tduril.text = duration
                    tduril.visibility = View.VISIBLE
                }
            }

            // The duration row container uses the same empty test as its two text views. GONE
            // removes the row from layout, so an empty duration leaves no gap.
            val durl = dialog.findViewById<View>(R.id.duration_view) as LinearLayout?
            if (durl != null) {
                if (TextUtils.isEmpty(duration) || ("" == duration))
                    durl.visibility = View.GONE
                else
                    durl.visibility = View.VISIBLE
            }

            //Year column
            val tyeardl = dialog.findViewById<View>(R.id.year_name) as TextView?
            if (tyeardl != null) {
                tyeardl.setTypeface(mGothamMedium)

                if (isKidsMode)
                    tyeardl.setTextColor(context.getResources().getColor(R.color.Blue40))
                else
                  tyeardl.setTextColor(context.getResources().getColor(R.color.White40))

                // Either an empty year or "-1" hides the year name, the year value and the year
                // row together.
                if (TextUtils.isEmpty(year) || ("-1" == year)) {
                    tyeardl.visibility = View.GONE
                } else {
                    tyeardl.text = (context.applicationContext as HBOApplication).locals.getText("year")
                    tyeardl.visibility = View.VISIBLE
                }
            }

            val tyearl = dialog.findViewById<View>(R.id.year_value) as TextView?
            if (tyearl != null) {
                if (isKidsMode){
                    tyearl.setTextColor(context.getResources().getColor(R.color.Blue))
                    tyearl.setTypeface(mGothamMedium)
                }else {
                    tyearl.setTextColor(context.getResources().getColor(R.color.White))
                    tyearl.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(year) || ("-1" == year))
                    tyearl.visibility = View.GONE
                else {
                    tyearl.text = year
                    tyearl.visibility = View.VISIBLE
                }
            }

            val yearl = dialog.findViewById<View>(R.id.year_view) as LinearLayout?
            if (yearl != null) {
                if (TextUtils.isEmpty(year) || ("-1" == year))
                    yearl.visibility = View.GONE
                else
                    yearl.visibility = View.VISIBLE
            }

            //Directed column
            val tdirdl = dialog.findViewById<View>(R.id.director_name) as TextView?
            if (tdirdl != null) {
                tdirdl.setTypeface(mGothamMedium)

                if (isKidsMode)
                    tdirdl.setTextColor(context.getResources().getColor(R.color.Blue40))
                else
                tdirdl.setTextColor(context.getResources().getColor(R.color.White40))

                // Visibility depends on director, not on directorTitle. A director set without a
                // directorTitle shows an empty label next to the name.
                if (TextUtils.isEmpty(director)
                        || ("" == director)) {

                    tdirdl.visibility = View.GONE
                } else {
                    tdirdl.text = directorTitle
                    tdirdl.visibility = View.VISIBLE
                }
            }
            val tdircl = dialog.findViewById<View>(R.id.director_value) as TextView?
            if (tdircl != null) {

                if (isKidsMode){
                    tdircl.setTextColor(context.getResources().getColor(R.color.Blue))
                    tdircl.setTypeface(mGothamMedium)
                }else {
                    tdircl.setTextColor(context.getResources().getColor(R.color.White))
                    tdircl.setTypeface(mGothamBook)
                }
                if (TextUtils.isEmpty(director)
                        || ("" == director)) {

                    tdircl.visibility = View.GONE
                } else {
                    tdircl.text = director
                    tdircl.visibility = View.VISIBLE
                }
            }


            // This view holds the description text. The top mask starts invisible because the text
            // starts scrolled to the top, and mascTop must have been found above or the !! throws.
            val descrt = dialog.findViewById<View>(R.id.subtitle) as TextView?
            if (descrt != null) {
                descrt.setTypeface(mGothamBook)
                mascTop!!.visibility = View.INVISIBLE

                // View.setOnScrollChangeListener exists only from API 23, so on older devices the
                // arrows and the top mask do not react to scrolling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descrt.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                        // Handler() binds to the calling thread's looper, which is the UI
                        // thread the dialog is built on. One handler per arrow.
                        val handler = Handler()
                        val upHandler = Handler()
                        // Fires on every scroll step. A step down (scrollY grows) lights the down
                        // arrow, and a step up lights the up arrow. Removing pending callbacks
                        // before posting restarts the 200 ms timer, so an arrow stays lit while
                        // scrolling continues and returns to the unfocused drawable of the current
                        // look 200 ms after the last step in that direction.
                        override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                            if (scrollY > oldScrollY) {
                                // The focused drawable is the same in both looks; only the delayed
                                // reset chooses between the kids and regular drawables.
                                arrowsDown!!.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_focused))
                                handler.removeCallbacksAndMessages(null)
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                       if(isKidsMode)
                                        arrowsDown!!.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_kids_unfocused));
                                       else
                                        arrowsDown!!.setBackground(context.getResources().getDrawable(R.drawable.down_arrow_unfocused))
                                    }
                                }, 200)

                            } else if (scrollY < oldScrollY) {
                                arrowsUp!!.setBackground(context.getResources().getDrawable(R.drawable.up_arrow_focused))
                                upHandler.removeCallbacksAndMessages(null)
                                upHandler.postDelayed(object : Runnable {
                                    override fun run() {

                                        if(isKidsMode)
                                            arrowsUp!!.setBackground(context.getResources().getDrawable(R.drawable.up_arrow_kids_unfocused));
                                        else
                                            arrowsUp!!.setBackground(context.getResources().getDrawable(R.drawable.up_arrow_unfocused))

                                    }
                                }, 200)
                            }

                            // The top mask is hidden only when the text is back at its top edge,
                            // for example scrollY 0 after scrolling up, and is shown at any other
                            // offset.
                            if (scrollY == 0)
                                mascTop!!.visibility = View.INVISIBLE
                            else
                                mascTop!!.visibility = View.VISIBLE

                            // Any scroll sets both arrows back to full opacity, which undoes the
                            // half-transparent up arrow set by the layout listener.
                            arrowsDown!!.alpha = 1f
                            arrowsUp!!.alpha = 1f
                        }
                    })
                }

                if (isKidsMode){
                    descrt.setTextColor(context.getResources().getColor(R.color.Blue))
                    descrt.setTypeface(mGothamMedium)
                }else {
                    descrt.setTextColor(context.getResources().getColor(R.color.White))
                    descrt.setTypeface(mGothamBook)
                }

                if (TextUtils.isEmpty(description))
                    descrt.visibility = View.GONE
                else {
                    // The trailing line break is part of the text whose line count the layout
                    // listener checks.
                    descrt.text = description + "\n"
                    descrt.visibility = View.VISIBLE
                    // ScrollingMovementMethod lets the text scroll inside its own view, and focus
                    // lets the view receive the key events that drive that scrolling.
                    descrt.movementMethod = ScrollingMovementMethod()
                    descrt.requestFocus()
                }

                // Runs after layout, when lineCount reflects the real wrapping of the text at the
                // view's width.
                descrt.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {

                        // Remove the listener so the line count is checked only once
                        descrt.getViewTreeObserver().removeGlobalOnLayoutListener(this)

                        // More than 9 lines is treated as scrollable, so both arrows and the
                        // bottom mask appear. For example, 12 lines shows both arrows with the up
                        // arrow at half opacity, because the text starts at the top; exactly 9
                        // lines hides them.
                        if (descrt.lineCount > 9) {
                            arrowsUp!!.visibility = View.VISIBLE
                            arrowsDown!!.visibility = View.VISIBLE
                            mascBottom!!.visibility = View.VISIBLE
                            arrowsDown!!.alpha = 1f
                            arrowsUp!!.alpha = 0.5f
                        } else {
                            arrowsUp!!.visibility = View.INVISIBLE
                            arrowsDown!!.visibility = View.INVISIBLE
                            mascBottom!!.visibility = View.INVISIBLE
                        }
                    }
                })
            }

            ////// Bottom components

            // CSA levels
            val csal = dialog.findViewById<TextView>(R.id.csa_level)
            // -1 hides the badge here, and no later branch sets a -1 badge visible again, so it
            // stays hidden.
            if (csal != null) {
                if (rating == -1) {
                    csal.visibility = View.GONE
                }
                csal.setTypeface(mGothamBook)
                csal.setTextColor(context.getResources().getColor(R.color.White))

                // When local is "hbon", the badge shows the raw rating number on a grey background
                // (rating 12 shows "12"), and its visibility is left as it was before.
                if ("hbon" == local) {
                    csal.setBackground(context.getResources().getDrawable(R.drawable.rating_grey_icon))
                    csal.text = "" + rating
                } else {
                    // Otherwise only the listed values change the badge. 0 hides it; 17 gives "TP"
                    // on blue, because it is tested before the > 16 case; 4 gives "7" on blue; 9
                    // gives "12" on yellow; 13 gives "16" on yellow; 15 gives "18" on red; 18 and
                    // above give "X" on red. Values such as 5 or 16 match no branch and keep the
                    // layout's text and visibility.
                    if (rating == 0) {
                        csal.visibility = View.GONE
                    } else if (rating == 17) {
                        csal.text = "TP"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_blue_icon))
                        csal.visibility = View.VISIBLE
                    } else if (rating == 4) {
                        csal.text = "7"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_blue_icon))
                        csal.visibility = View.VISIBLE
                    } else if (rating == 9) {
                        csal.text = "12"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_yellow_icon))
                        csal.visibility = View.VISIBLE
                    } else if (rating == 13) {
                        csal.text = "16"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_yellow_icon))
                        csal.visibility = View.VISIBLE
                    } else if (rating == 15) {
                        csal.text = "18"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_red_icon))
                        csal.visibility = View.VISIBLE
                    } else if (rating > 16) {
                        csal.text = "X"
                        csal.setBackground(context.getResources().getDrawable(R.drawable.rating_red_icon))
                        csal.visibility = View.VISIBLE
                    }
                }
            }

            // copyFrom keeps the theme's other window attributes, so only the width and height
            // change, both to MATCH_PARENT, and the dialog fills the screen.
            val wmlp = WindowManager.LayoutParams()
            wmlp.copyFrom(dialog.window!!.attributes)
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT

            // Assigning the modified copy back to the window is the step that applies the new
            // size.
            dialog.window!!.attributes = wmlp


            return dialog
        }
    }

    /**
     * The concrete builder: it sets T to itself so every setter returns Builder, and adds nothing
     * else.
     */
    class Builder(context: Context) : InternalBuilder<Builder>(context)
}
