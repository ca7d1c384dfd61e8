/*
 * Handles focus and click events from the audio-track menu of a language selection dialog. The
 * listener holds ten shared view references and one focus target id in Ref holders, so it reads
 * whatever has been stored in them when an event arrives, not when it was built. For positions 0
 * to 9, a click marks one of the ten views as selected and clears the other nine. It then passes
 * the matching entry of the builder's audio list to the builder's audio callback and dismisses the
 * dialog. Focus events only redirect rightward navigation toward the id held in subtitleFocusId.
 */
package com.talsara.dialogs

import android.app.Dialog
import android.view.View
import com.talsara.components.SelectedSettingText
import com.talsara.screens.settings.MenuValuesAdapter
import kotlin.jvm.internal.Ref

/**
 * Each audioTrackN ref pairs with menu position N, so audioTrack3 is the view marked when position
 * 3 is clicked. All ten refs must hold non-null views before any click at positions 0 to 9,
 * because every branch dereferences all ten with !!. One empty ref throws a NullPointerException
 * before the callback or dismissal runs.
 */
class AudioTrackListener(
    val builder: SelectLanguageDialog.InternalBuilder<*>,
    val subtitleFocusId: Ref.IntRef,
    val audioTrack0: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack1: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack2: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack3: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack4: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack5: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack6: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack7: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack8: Ref.ObjectRef<SelectedSettingText?>,
    val audioTrack9: Ref.ObjectRef<SelectedSettingText?>,
    val dialog: Dialog
): MenuValuesAdapter.ValuesListener {
    /**
     * The focused flag, position and value are ignored, so the same redirect happens on both focus
     * gain and focus loss for every row.
     */
    override fun onMenuValueFocus(view: View, focused: Boolean, position: Int, value: String) {
        // The id is read from the IntRef on each event, so a value written there after
        // construction still takes effect. For example, if it holds 42 when a row gains focus,
        // pressing right from that row moves focus to the view with id 42.
        view.nextFocusRightId = subtitleFocusId.element
    }

    /**
     * Selection, notification and dismissal happen in that order on every click. The highlight
     * therefore changes before the callback sees the chosen entry.
     */
    override fun onMenuValueClick(view: View, position: Int, value: String) {
        // Each branch sets all ten flags explicitly, so the previously selected view is cleared
        // without tracking which one it was. Any position outside 0 to 9 matches no branch and
        // leaves all flags unchanged, but the code still goes on to the callback and dismissal
        // below.
        when (position) {
            0 -> {
                audioTrack0.element!!.setSelected(true)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            1 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(true)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            2 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(true)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            3 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(true)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            4 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(true)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            5 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(true)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            6 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(true)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            7 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(true)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(false)
            }

            8 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(true)
                audioTrack9.element!!.setSelected(false)
            }

            // The last branch covers position 9, matching the tenth holder, audioTrack9.
            9 -> {
                audioTrack0.element!!.setSelected(false)
                audioTrack1.element!!.setSelected(false)
                audioTrack2.element!!.setSelected(false)
                audioTrack3.element!!.setSelected(false)
                audioTrack4.element!!.setSelected(false)
                audioTrack5.element!!.setSelected(false)
                audioTrack6.element!!.setSelected(false)
                audioTrack7.element!!.setSelected(false)
                audioTrack8.element!!.setSelected(false)
                audioTrack9.element!!.setSelected(true)
            }
        }

        // The audio list is indexed one below the clicked position, so position 3 hands
        // audioList[2] to the callback. The argument is evaluated only when callbackAudio is
        // non-null, so audioList must be non-null only when a callback is set. With no callback,
        // no list access happens and the click only updates the selection and closes the dialog.
        builder.callbackAudio?.onClicked(builder.audioList!![position - 1])
        // Dismissal comes after the callback, so the callback runs while the dialog is still
        // showing. The dialog closes whether or not a callback was set.
        dialog.dismiss()
    }
}
