/*
 * Builds a full-screen Android dialog where the viewer picks an audio track and a subtitle track,
 * using a fixed layout with ten audio slots and six subtitle slots. Callers set up the builder
 * through chained setters (track lists, current selections, callbacks, background image,
 * original-language code) and then call create(). create() inflates the layout, fills the slots in
 * list order, links D-pad focus between the audio and subtitle columns and installs click
 * listeners. A click passes the chosen AudioDetails or SubtitleTrack (null for "subtitles off") to
 * its callback and dismisses the dialog, and dismissal is forwarded to the optional dismiss
 * interface. The setters must run before create(), because slot texts, selection marks and focus
 * links are computed from builder state while the views are built.
 */
package com.talsara.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talsara.HBOApplication
import com.talsara.R
import com.talsara.components.SelectedSettingText
import com.talsara.models.SubtitleTrack
import com.talsara.screens.settings.MenuValuesAdapter

/**
 * Namespace that holds the builder, the callback interfaces and the audio data class; it has no
 * state or behaviour of its own.
 */
class SelectLanguageDialog {

    /**
     * Concrete builder that passes itself as the type argument, so every chained setter inherited
     * from InternalBuilder returns a Builder.
     */
    class Builder(context: Context) : InternalBuilder<Builder>(context)

    /**
     * Receives the AudioDetails entry behind the clicked audio slot, looked up in the builder's
     * audioList.
     */
    interface onClickInterfaceAudio {
        fun onClicked(value: AudioDetails)
    }

    /**
     * Receives the clicked subtitle track, or null when the "off" slot is clicked.
     */
    interface onClickSubtitleInterface {
        fun onClicked(value: SubtitleTrack?)
    }

    /**
     * Called from the dialog's dismiss listener, so it runs after every dismissal, including the
     * ones triggered by a click.
     */
    interface onDismissInterface {
        fun onDismiss(dialog: DialogInterface)
    }

    /**
     * One audio option. Only the first three characters of region are used for the label,
     * channelCount 6 adds a " (5.1)" suffix, and formatSupported is tested with the bit mask 4 to
     * decide whether the slot is enabled. With the default of 1, 1 and 4 is 0, so the slot is
     * disabled unless the caller sets that bit.
     */
    data class AudioDetails(var region: String, var channelCount: Int, var formatSupported: Int = 1)

    /**
     * Generic builder where T is the concrete builder type. Each setter stores its arguments and
     * returns this cast to T so calls can be chained, and create() turns the stored state into a
     * configured Dialog.
     */
    open class InternalBuilder<T> {

    /**
     * The stored context is used for fonts, for the dialog itself and for localized text. Its
     * applicationContext must be an HBOApplication, because create() and convertLanguage() cast it
     * to reach the locals text lookup.
     */
    constructor(context: Context) {
        this.context = context
    }

    /**
     * Audio options in display order. Slot N (audio_0 to audio_9) shows entry N, and a click at
     * 1-based slot position p reads entry p - 1. Entries after the tenth are not shown.
     */
    internal var audioList: List<AudioDetails>? = null
    private var subtitleList: List<SubtitleTrack>? = null
    /**
     * Selection shown as checked on open. An audio entry matches when both region and channelCount
     * are equal to it, and a null value marks the first slot instead.
     */
    private var current_audio: AudioDetails? = null
    private var current_subtitle: SubtitleTrack? = null
    /**
     * Three-character code compared with each audio region prefix. A match replaces the language
     * name with the localized "original" label.
     */
    private var original_language: String = ""

    private var background: Drawable? = null
    private var callbackSubtitle: onClickSubtitleInterface? = null
    protected var dismissInterface: onDismissInterface? = null

    protected val context: Context

    /**
     * Replaces both the list and the current audio choice together. Passing a null or empty list
     * leaves every audio slot hidden.
     */
    fun setAudioList(_audioList: List<AudioDetails>?, _current_audio: AudioDetails?): T {
        audioList = _audioList
        current_audio = _current_audio
        return this as T
    }

    /**
     * Replaces both the subtitle list and the current subtitle. A null current subtitle makes the
     * "off" slot the selected one.
     */
    fun setSubtitleList(_SubtitleList: List<SubtitleTrack>?, _Subtitle_audio: SubtitleTrack?): T {
        subtitleList = _SubtitleList
        current_subtitle = _Subtitle_audio
        return this as T
    }


    internal var callbackAudio: onClickInterfaceAudio? = null
    fun setAudioCallback(_callback: onClickInterfaceAudio): T {
        callbackAudio = _callback
        return this as T
    }

    fun setSubtitleCallback(_callback: onClickSubtitleInterface): T {
        callbackSubtitle = _callback
        return this as T
    }

    /**
     * Stores the listener that the dismiss listener installed in create() forwards to. Only the
     * last value set is used.
     */
    fun setDismissInterface_2(interf: onDismissInterface): T {
        dismissInterface = interf
        return this as T
    }

    /**
     * The drawable is placed into the image_loading view when the layout has one. A null value
     * clears that image.
     */
    fun setDrawable(d: Drawable?): T {
        background = d
        return this as T
    }

    fun setOriginalLanguage(d: String): T {
        original_language = d
        return this as T
    }


    /**
     * Builds the dialog from the stored state. The order is: inflate the layout, apply fonts and
     * titles, fill the audio slots, fill the subtitle slots, then stretch the window to full
     * screen. Every layout lookup is null-checked for the panels and titles, but once a panel
     * exists its slot views are dereferenced with !!, so the layout must contain all of them.
     */
    @SuppressLint("ClickableViewAccessibility")
    open fun create(): Dialog {
        val dialog = createDialog()

        dialog.apply {
            val that = this@InternalBuilder

            // The content view has to be set before any findViewById call in this block, otherwise
            // every lookup returns null and all sections are skipped.
            setContentView(contentViewId)

            val fontBook: Typeface? = ResourcesCompat.getFont(context, R.font.gotham_book)
            val fontBold: Typeface? = ResourcesCompat.getFont(context, R.font.gotham_medium)


            // The dialog itself is passed on, not the DialogInterface argument, so the listener
            // receives the same object that create() returns.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    if (that.dismissInterface != null) {
                        that.dismissInterface!!.onDismiss(dialog)
                    }
                }
            })


            val titleAudio = findViewById<TextView>(R.id.audio_title)
            if (titleAudio != null) {
                titleAudio.typeface = fontBook
                // Title text comes from the application's locals lookup by key, not from string
                // resources.
                titleAudio.text = (context.applicationContext as HBOApplication).locals.getText("player.audio.title")
            }
            val titleSubtitle = findViewById<TextView>(R.id.subtitle_title)
            if (titleSubtitle != null) {
                titleSubtitle.typeface = fontBook
                titleSubtitle.text = (context.applicationContext as HBOApplication).locals.getText("player.subtitle.title")
            }
            val titleAudioFormat = findViewById<TextView>(R.id.audio_output_title)
            if (titleAudioFormat != null) {
                titleAudioFormat.typeface = fontBook
            }


            val imageView = findViewById<ImageView>(R.id.image_loading)
            if (imageView != null) {
                imageView.setImageDrawable(background)
            }


            val audioPanel = findViewById<LinearLayout>(R.id.audio_grid)
            val subtitlePanel = findViewById<LinearLayout>(R.id.subtitle_grid)

            val audio0: SelectedSettingText? = findViewById(R.id.audio_0)
            val audio1: SelectedSettingText? = findViewById(R.id.audio_1)
            val audio2: SelectedSettingText? = findViewById(R.id.audio_2)
            val audio3: SelectedSettingText? = findViewById(R.id.audio_3)
            val audio4: SelectedSettingText? = findViewById(R.id.audio_4)
            val audio5: SelectedSettingText? = findViewById(R.id.audio_5)
            val audio6: SelectedSettingText? = findViewById(R.id.audio_6)
            val audio7: SelectedSettingText? = findViewById(R.id.audio_7)
            val audio8: SelectedSettingText? = findViewById(R.id.audio_8)
            val audio9: SelectedSettingText? = findViewById(R.id.audio_9)


            val subtitle0: SelectedSettingText? = findViewById(R.id.subtitle_0)
            val subtitle1: SelectedSettingText? = findViewById(R.id.subtitle_1)
            val subtitle2: SelectedSettingText? = findViewById(R.id.subtitle_2)
            val subtitle3: SelectedSettingText? = findViewById(R.id.subtitle_3)
            val subtitle4: SelectedSettingText? = findViewById(R.id.subtitle_4)
            val subtitle5: SelectedSettingText? = findViewById(R.id.subtitle_5)

            // Focus targets shared between the two columns. Subtitle slots use audio_nextFocusUpId
            // as their left neighbour, and audio slots use subtitle_nextFocusUpId as their right
            // neighbour. The listeners below capture both vars, so later changes are seen when
            // focus events fire.
            var audio_nextFocusUpId: Int = R.id.audio_0
            var subtitle_nextFocusUpId: Int = R.id.subtitle_0

            // One listener shared by all audio slots. On focus it points right-navigation at the
            // current subtitle target, and on click it maps the slot's 1-based position back to a
            // list index.
            val audioListener = object : MenuValuesAdapter.ValuesListener {
                override fun onMenuValueFocus(v: View, hasFocus: Boolean, position: Int, value: String) {
                    v.setNextFocusRightId(subtitle_nextFocusUpId)
                }

                override fun onMenuValueClick(v: View, position: Int, value: String) {
                    if (that.callbackAudio != null) {
                        // audio item positions start at 1
                        that.callbackAudio!!.onClicked(that.audioList!![position - 1])
                    }
                    // Every audio click closes the dialog, which also fires the dismiss interface.
                    dialog.dismiss()
                }
            }

            // All three checks must pass before any audio slot is shown, so a missing panel, a
            // null list or an empty list leaves all ten slots in their layout state.
            if (audioPanel != null) {
                if (that.audioList != null) {
                    if (!that.audioList!!.isEmpty()) {
                        // Tracks the first enabled audio slot. It gets initial focus, and its id
                        // becomes the left target for the subtitle column.
                        var firstAudio: SelectedSettingText? = null

                        // Slot positions are 1-based to match the when branches below and the
                        // position - 1 lookup in the click listener.
                        var position: Int = 1
                        for (audio in audioList!!) {
                            // Takes the first three characters of region, so every region must
                            // have at least three characters or subSequence throws.
                            var lang = audio.region.subSequence(0, 3).toString()
                            var chan: String = ""
                            // Only a channel count of exactly 6 gets a suffix; other counts show
                            // the plain language name.
                            if (audio.channelCount == 6) { chan = " (5.1)" }

                            // This check runs before the name lookup, so a track in the original
                            // language shows the localized "original" label rather than its
                            // language name. Example: original_language "swe" with region "swe-x"
                            // gives "org".
                            if (lang == original_language) {
                                lang = "org"
                            }
                            // Known codes are replaced by localized names with the channel suffix
                            // added. Any other code keeps its raw three-letter text and gets no
                            // suffix.
                            when (lang) {
                                "eng" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.english") + chan
                                "spa" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.spanish") + chan
                                "esp" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.spanish") + chan
                                "dnk" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.danish") + chan
                                "fin" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.finnish") + chan
                                "nor" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.norwegian") + chan
                                "swe" -> lang = (context.applicationContext as HBOApplication).locals.getText("language.swedish") + chan
                                "org" -> lang = (context.applicationContext as HBOApplication).locals.getText("player.audio.original") + chan
                            }

                            // Each branch fills one fixed slot view. There is no else branch, so
                            // from the eleventh entry on nothing is shown, although position keeps
                            // counting.
                            when (position) {
                                1 -> {
                                    audio0!!.text = lang
                                    audio0.position = position
                                    // Selected when region and channelCount both equal the current
                                    // audio. With no current audio only the first slot is
                                    // selected. Example: current ("eng-1", 6) marks only the entry
                                    // with that exact region and six channels, not an "eng-1"
                                    // stereo entry.
                                    audio0.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    // Enabled only when bit value 4 is set in formatSupported.
                                    // Example: 5 and 4 = 4 enables the slot, 1 and 4 = 0 disables
                                    // it.
                                    audio0.isEnabled((audio.formatSupported and 4) != 0)

                                    // Uses the value current at this moment, which is subtitle_0
                                    // during setup. The focus listener sets it again whenever the
                                    // slot gains focus.
                                    audio0.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio0.setClickListener(audioListener)
                                    audio0.visibility = View.VISIBLE
                                    // The first slot needs no firstAudio == null check because it
                                    // is always handled first. When it is enabled, up-navigation
                                    // is pinned to itself so focus cannot leave the column upward.
                                    if ((audio.formatSupported and 4) != 0) {firstAudio = audio0; audio0.nextFocusUpId = R.id.audio_0; audio_nextFocusUpId = R.id.audio_0}
                                    // On the last entry, down-navigation is pinned to the slot
                                    // itself so focus stays inside the list.
                                    if (position == audioList!!.size) { audio0.nextFocusDownId = R.id.audio_0  }
                                }
                                2 -> {
                                    audio1!!.text = lang
                                    audio1.position = position
                                    audio1.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio1.isEnabled((audio.formatSupported and 4) != 0)

                                    audio1.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio1.setClickListener(audioListener)
                                    audio1.visibility = View.VISIBLE
                                    // Later slots only take the first-focus role if no earlier
                                    // slot was enabled. Example: if slots 1 and 2 are disabled and
                                    // slot 3 is enabled, audio_2 gets focus and becomes the
                                    // subtitle column's left target.
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio1; audio1.nextFocusUpId = R.id.audio_1; audio_nextFocusUpId = R.id.audio_1}
                                    if (position == audioList!!.size) { audio1.nextFocusDownId = R.id.audio_1  }
                                }
                                3 -> {
                                    audio2!!.text = lang
                                    audio2.position = position
                                    audio2.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio2.isEnabled((audio.formatSupported and 4) != 0)

                                    audio2.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio2.setClickListener(audioListener)
                                    audio2.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio2; audio2.nextFocusUpId = R.id.audio_2; audio_nextFocusUpId = R.id.audio_2}
                                    if (position == audioList!!.size) { audio2.nextFocusDownId = R.id.audio_2  }
                                }
                                4 -> {
                                    audio3!!.text = lang
                                    audio3.position = position
                                    audio3.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio3.isEnabled((audio.formatSupported and 4) != 0)

                                    audio3.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio3.setClickListener(audioListener)
                                    audio3.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio3; audio3.nextFocusUpId = R.id.audio_3; audio_nextFocusUpId = R.id.audio_3}
                                    if (position == audioList!!.size) { audio3.nextFocusDownId = R.id.audio_3  }
                                }
                                5 -> {
                                    audio4!!.text = lang
                                    audio4.position = position
                                    audio4.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio4.isEnabled((audio.formatSupported and 4) != 0)

                                    audio4.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio4.setClickListener(audioListener)
                                    audio4.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio4; audio4.nextFocusUpId = R.id.audio_4; audio_nextFocusUpId = R.id.audio_4}
                                    if (position == audioList!!.size) { audio4.nextFocusDownId = R.id.audio_4  }
                                }
                                6 -> {
                                    audio5!!.text = lang
                                    audio5.position = position
                                    audio5.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio5.isEnabled((audio.formatSupported and 4) != 0)

                                    audio5.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio5.setClickListener(audioListener)
                                    audio5.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio5; audio5.nextFocusUpId = R.id.audio_5; audio_nextFocusUpId = R.id.audio_5}
                                    if (position == audioList!!.size) { audio5.nextFocusDownId = R.id.audio_5  }
                                }
                                7 -> {
                                    audio6!!.text = lang
                                    audio6.position = position
                                    audio6.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio6.isEnabled((audio.formatSupported and 4) != 0)

                                    audio6.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio6.setClickListener(audioListener)
                                    audio6.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio6; audio6.nextFocusUpId = R.id.audio_6; audio_nextFocusUpId = R.id.audio_6}
                                    if (position == audioList!!.size) { audio6.nextFocusDownId = R.id.audio_6  }
                                }
                                8 -> {
                                    audio7!!.text = lang
                                    audio7.position = position
                                    audio7.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio7.isEnabled((audio.formatSupported and 4) != 0)

                                    audio7.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio7.setClickListener(audioListener)
                                    audio7.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio7; audio7.nextFocusUpId = R.id.audio_7; audio_nextFocusUpId = R.id.audio_7}
                                    if (position == audioList!!.size) { audio7.nextFocusDownId = R.id.audio_7  }
                                }
                                9 -> {
                                    audio8!!.text = lang
                                    audio8.position = position
                                    audio8.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio8.isEnabled((audio.formatSupported and 4) != 0)

                                    audio8.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio8.setClickListener(audioListener)
                                    audio8.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio8; audio8.nextFocusUpId = R.id.audio_8; audio_nextFocusUpId = R.id.audio_8}
                                    if (position == audioList!!.size) { audio8.nextFocusDownId = R.id.audio_8  }
                                }
                                10 -> {
                                    audio9!!.text = lang
                                    audio9.position = position
                                    audio9.isSelected = ((audio.region == current_audio?.region) && (audio.channelCount == current_audio?.channelCount)) || ((current_audio == null) && (position == 1))
                                    audio9.isEnabled((audio.formatSupported and 4) != 0)

                                    audio9.setNextFocusRightId(subtitle_nextFocusUpId)
                                    audio9.setClickListener(audioListener)
                                    audio9.visibility = View.VISIBLE
                                    if (firstAudio == null && ((audio.formatSupported and 4) != 0)) {firstAudio = audio9; audio9.nextFocusUpId = R.id.audio_9; audio_nextFocusUpId = R.id.audio_9}
                                    if (position == audioList!!.size) { audio9.nextFocusDownId = R.id.audio_9  }
                                }
                            }
                            position++
                        }
                        // Focus is requested only after every slot is filled. If no slot is
                        // enabled, no focus request is made and the left target from subtitles
                        // stays audio_0.
                        firstAudio?.requestFocus()
                    }
                }
            }

            // Shared by the subtitle slots subtitle_1 to subtitle_5, which carry 0-based positions
            // equal to their list index. The "off" slot has a listener of its own.
            val subtitleListener = object : MenuValuesAdapter.ValuesListener {
                override fun onMenuValueFocus(v: View, hasFocus: Boolean, position: Int, value: String) {
                    Log.i("TAG", "position focus :: " + position.toString())
                    // Left-navigation is set again on each focus change, so it follows any later
                    // change to audio_nextFocusUpId.
                    v.setNextFocusLeftId(audio_nextFocusUpId)
                }

                override fun onMenuValueClick(v: View, position: Int, value: String) {
                    // Moves the checked mark to the clicked slot and clears the "off" slot.
                    // Example: position 2 selects subtitle3, which shows subtitleList[2].
                    if (position in 0..4) {
                        subtitle0!!.isSelected = false
                        subtitle1!!.isSelected = position == 0
                        subtitle2!!.isSelected = position == 1
                        subtitle3!!.isSelected = position == 2
                        subtitle4!!.isSelected = position == 3
                        subtitle5!!.isSelected = position == 4
                    }
                    if (that.callbackSubtitle != null) {
                        // The list index is the slot position itself. No position - 1 shift is
                        // needed here, unlike the audio list.
                        that.callbackSubtitle!!.onClicked(that.subtitleList!![position])
                    }
                    dialog.dismiss()
                }
            }

            // The "off" slot is always shown when the subtitle panel exists, even if the subtitle
            // list is null or empty.
            if (subtitlePanel != null) {

                subtitle0!!.text = (context.applicationContext as HBOApplication).locals.getText("settings.subtitles.off")
                // Position -1 marks this slot apart from list-backed slots. Its own listener
                // ignores the position anyway.
                subtitle0.position = -1
                subtitle0.isSelected = (current_subtitle == null)

                subtitle0.setClickListener(object : MenuValuesAdapter.ValuesListener {
                    override fun onMenuValueFocus(v: View, hasFocus: Boolean, position: Int, value: String) {
                        // When "off" gains focus it becomes the right target for audio slots that
                        // receive focus afterwards. It also pins up-navigation to itself.
                        subtitle_nextFocusUpId = R.id.subtitle_0
                        subtitle0.setNextFocusLeftId(audio_nextFocusUpId)
                        subtitle0.nextFocusUpId = R.id.subtitle_0
                    }

                    // Clicking "off" checks only this slot, reports null to the subtitle callback
                    // and closes the dialog.
                    override fun onMenuValueClick(v: View, position: Int, value: String) {
                        subtitle0.isSelected = true
                        subtitle1!!.isSelected = false
                        subtitle2!!.isSelected = false
                        subtitle3!!.isSelected = false
                        subtitle4!!.isSelected = false
                        subtitle5!!.isSelected = false

                        if (that.callbackSubtitle != null) {
                            that.callbackSubtitle!!.onClicked(null)
                        }
                        dialog.dismiss()
                    }
                })
                // With no subtitle entries, "off" is the last slot, so down-navigation stays on
                // it.
                if (that.subtitleList.isNullOrEmpty()) { subtitle0.nextFocusDownId = R.id.subtitle_0  }

                subtitle0.visibility = View.VISIBLE

                if (that.subtitleList != null) {
                    if (!that.subtitleList!!.isEmpty()) {
                        var subtitlePosition: Int = 0
                        // Entries fill subtitle_1 to subtitle_5 in order. As with audio, there is
                        // no else branch, so a sixth entry or later is not shown.
                        for (subtitle in that.subtitleList!!) {
                            when (subtitlePosition) {
                                0 -> {
                                    subtitle1!!.text = convertLanguage(subtitle.lang)
                                    subtitle1.position = subtitlePosition
                                    // Selection compares only the profile field with the current
                                    // subtitle. Two entries with the same profile would both show
                                    // as checked.
                                    subtitle1.isSelected = (subtitle.profile == that.current_subtitle?.profile)
                                    subtitle1.setClickListener(subtitleListener)
                                    subtitle1.visibility = View.VISIBLE
                                    // The last list entry pins down-navigation to itself so focus
                                    // does not leave the column.
                                    if (subtitlePosition == that.subtitleList!!.size - 1) { subtitle1.nextFocusDownId = R.id.subtitle_1  }
                                }
                                1 -> {
                                    subtitle2!!.text = convertLanguage(subtitle.lang)
                                    subtitle2.position = subtitlePosition
                                    subtitle2.isSelected = (subtitle.profile == that.current_subtitle?.profile)
                                    subtitle2.setClickListener(subtitleListener)
                                    subtitle2.visibility = View.VISIBLE
                                    if (subtitlePosition == that.subtitleList!!.size - 1) { subtitle2.nextFocusDownId = R.id.subtitle_2  }
                                }
                                2 -> {
                                    subtitle3!!.text = convertLanguage(subtitle.lang)
                                    subtitle3.position = subtitlePosition
                                    subtitle3.isSelected = (subtitle.profile == that.current_subtitle?.profile)
                                    subtitle3.setClickListener(subtitleListener)
                                    subtitle3.visibility = View.VISIBLE
                                    if (subtitlePosition == that.subtitleList!!.size - 1) { subtitle3.nextFocusDownId = R.id.subtitle_3  }
                                }
                                3 -> {
                                    subtitle4!!.text = convertLanguage(subtitle.lang)
                                    subtitle4.position = subtitlePosition
                                    subtitle4.isSelected = (subtitle.profile == that.current_subtitle?.profile)
                                    subtitle4.setClickListener(subtitleListener)
                                    subtitle4.visibility = View.VISIBLE
                                    if (subtitlePosition == that.subtitleList!!.size - 1) { subtitle4.nextFocusDownId = R.id.subtitle_4  }
                                }
                                4 -> {
                                    subtitle5!!.text = convertLanguage(subtitle.lang)
                                    subtitle5.position = subtitlePosition
                                    subtitle5.isSelected = (subtitle.profile == that.current_subtitle?.profile)
                                    subtitle5.setClickListener(subtitleListener)
                                    subtitle5.visibility = View.VISIBLE
                                    if (subtitlePosition == that.subtitleList!!.size - 1) { subtitle5.nextFocusDownId = R.id.subtitle_5  }
                                }
                            }
                            subtitlePosition++
                        }
                    }
                }
            }

            // Copies the current window attributes and assigns them back with both dimensions set
            // to MATCH_PARENT, so the dialog fills the screen while keeping its other window
            // settings.
            val params = WindowManager.LayoutParams()
            params.copyFrom(this.window!!.attributes)

            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT

            dialog.window!!.attributes = params
        }

        return dialog
    }

    /**
     * Maps a subtitle language code to a localized name by its first two characters. Codes not
     * listed are returned unchanged. The input must have at least two characters, or subSequence
     * throws. Example: "sv-SE" gives the localized Swedish name, and "de" is returned as is.
     */
    fun convertLanguage(base: String): String {

        var str = base
        if (base.subSequence(0, 2) == "da") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.danish")
        } else if (base.subSequence(0, 2) == "fi") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.finnish")
        } else if (base.subSequence(0, 2) == "no") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.norwegian")
        } else if (base.subSequence(0, 2) == "sv") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.swedish")
        } else if (base.subSequence(0, 2) == "en") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.english")
        } else if (base.subSequence(0, 2) == "es") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.spanish")
        } else if (base.subSequence(0, 2) == "sp") {
            str = (context.applicationContext as HBOApplication).locals.getText("language.spanish")
        }
        return str
    }

    /**
     * Layout inflated by create(). Its view ids must include the titles, both panels, audio_0 to
     * audio_9 and subtitle_0 to subtitle_5.
     */
    protected val contentViewId: Int
        get() = R.layout.view_player_language_popup

    /**
     * Creates the dialog with the app's keyboard theme. The Y gamepad button is consumed on both
     * key down and key up, so it has no effect while the dialog is open. All other keys get the
     * default Dialog handling.
     */
    protected open fun createDialog(): Dialog = object : Dialog(context, R.style.AppTheme_KeyBoard) {
        override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BUTTON_Y -> {
                    return true
                }
                else -> {
                    return super.onKeyDown(keyCode, event)
                }
            }
        }

        override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BUTTON_Y -> {
                    return true
                }
                else -> {
                    return super.onKeyUp(keyCode, event)
                }
            }
        }

    }
    }
}
