/*
 * Builds a full-screen error dialog from settings gathered through a chained builder. Each setter
 * stores a value in the builder and returns it cast to the concrete builder type, so calls can be
 * chained. create() then inflates the error_popup_dialog layout and fills any title, message,
 * submessage, logo, header background and button views it finds. The kid flag steers text colour,
 * logo and background, and on API 22 and lower the buttons get extra spacer views and larger
 * margins. The builder keeps the last dialog it created, so its dismiss() only acts after create()
 * has run.
 */
package com.talsara.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talsara.R
import com.talsara.components.bases.HBOBaseCardView
import com.talsara.components.cells.MenuTextButton
import com.talsara.models.Item

import java.util.ArrayList

/**
 * Holds no state of its own; it only groups the listener interfaces, the button record and the
 * builders.
 */
class ErrorDialog {

    /**
     * Called from the dismiss listener installed in create(), before onDismissInterface's sibling
     * listener.
     */
    interface onDismissInterface {
        fun onDismiss(dialog: DialogInterface)
    }
    interface onDismissManagerListener {
        fun onDismissManager(dialog: DialogInterface)
    }

    /**
     * One entry per addButton() call; a null callback makes that button do nothing on click.
     */
    class button_data(var title: String? = null, var callback: DialogInterface.OnClickListener? = null)

    /**
     * T is meant to be the concrete builder subclass, because every setter returns this as T;
     * Builder passes itself as T, so chained calls keep its type.
     */
    open class InternalBuilder<T>(protected val context: Context) {

        protected var title: String? = null
        protected var message: String?= null
        protected var submessage: String?= null
        protected var dismissInterface: onDismissInterface? = null
        protected var dismissManagerListener: onDismissManagerListener? = null

        protected var isCancelable = true
        protected var _isKid: Boolean = false
        protected var _isNordic: Boolean = false
        protected var _isEspa: Boolean = false
        /**
         * The view ids looked up in create() must exist in this layout; any missing view is
         * skipped, not treated as an error.
         */
        protected val contentViewId: Int = R.layout.error_popup_dialog
        protected var isLogo: Boolean = true

        /**
         * Buttons are added to the dialog in the order addButton() was called.
         */
        protected var allButtons: ArrayList<button_data> = ArrayList()

        /**
         * create() only checks whether this is null; the string's content is not read.
         */
        protected var background: String? = null

        /**
         * Set by create() and read by dismiss(); each create() call replaces it, so dismiss()
         * reaches only the most recent dialog.
         */
        private var createdDialog: Dialog? = null

        /**
         * Returns a colour resource id, not a colour, so callers still resolve it through
         * resources.
         */
        protected fun getTextColor(): Int {
            return if (_isKid) R.color.Blue else R.color.White
        }

        /**
         * Open so subclasses can supply a different Dialog; create() calls it first and sets
         * everything else on the returned object.
         */
        protected open fun createDialog(): Dialog {
            return object :
                Dialog(context, R.style.AppTheme_KeyBoard) {
                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    // The Y button is consumed on both key down and key up, so it never reaches
                    // the default dialog handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y) {
                        return true;
                    }

                    return super.onKeyDown(keyCode, event)
                }

                override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y) {
                        return true;
                    }
                    return super.onKeyUp(keyCode, event)
                }
            }
        }

        /**
         * The _2 setters take plain strings, while their unsuffixed twins resolve a string
         * resource id through the context at call time.
         */
        fun setTitle_2(title: String): T {
            this.title = title
            return this as T
        }

        fun setTitle(id: Int): T {
            this.title = context.getString(id)
            return this as T
        }

        fun isKid(_isKid: Boolean) : T {
            this._isKid = _isKid
            return this as T
        }

        fun isNordic(_isNordic: Boolean) : T {
            this._isNordic = _isNordic
            return this as T
        }

        fun isEspa(_isEspa: Boolean) : T {
            this._isEspa = _isEspa
            return this as T
        }

        fun isLogo(_isLogo: Boolean) : T {
            this.isLogo = _isLogo
            return this as T
        }

        fun setMessage_2(message: String): T {
            this.message = message
            return this as T
        }

        fun setMessage(id: Int): T {
            this.message = context.getString(id)
            return this as T
        }

        fun setSubmessage_2(message: String): T {
            this.submessage = message
            return this as T
        }

        fun setSubmessage(id: Int): T {
            this.submessage = context.getString(id)
            return this as T
        }

        fun setDismissManagerListener_2(interf: onDismissManagerListener?): T {
            this.dismissManagerListener = interf
            return this as T
        }

        fun setDismissInterface_2(interf: onDismissInterface?): T {
            this.dismissInterface = interf
            return this as T
        }

        fun setCancelable_2(cancelable: Boolean): T {
            this.isCancelable = cancelable
            return this as T
        }

        /**
         * Buttons are only stored here; nothing is built until create() runs.
         */
        fun addButton(
            title: String?,
            callback: DialogInterface.OnClickListener? = null
        ): T {

            val buttonData = button_data(title, callback)

            allButtons.add(buttonData)

            return this as T
        }

        fun setBackGroundColor(backgroundExit: String): T {
            this.background = backgroundExit
            return this as T
        }

        /**
         * Does nothing if create() has not been called yet.
         */
        fun dismiss() {
            createdDialog?.dismiss()
        }

        /**
         * Must be called after all setters, since it reads their values once; settings changed
         * later do not affect a dialog already returned.
         */
        open fun create(): Dialog {
            val dialog = createDialog()
            createdDialog = dialog
            dialog.setCancelable(isCancelable)
            dialog.setContentView(contentViewId)
            // Both listeners receive the dialog built here rather than the di argument, and a
            // listener set to null is just skipped.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface?) {
                    if (dismissInterface != null) {
                        dismissInterface!!.onDismiss(dialog)
                    }
                    if (dismissManagerListener != null) {
                        dismissManagerListener!!.onDismissManager(dialog)
                    }
                }
            })

            val Font_book = ResourcesCompat.getFont(context, R.font.gotham_book)
            val Font_medium = ResourcesCompat.getFont(context, R.font.gotham_medium)

            // set Title
            val title_view = dialog.findViewById<TextView>(R.id.title)
            if (title_view != null) {
                // An empty or null title hides the view with INVISIBLE, so it still takes up
                // space; the submessage below uses GONE and collapses instead.
                if (TextUtils.isEmpty(title))
                    title_view.visibility = View.INVISIBLE
                else {
                    // Title and message use the book font; only the submessage uses the medium
                    // font.
                    title_view!!.typeface = Font_book
                    title_view.text = title
                    title_view.visibility = View.VISIBLE
                    title_view.setTextColor(context.resources.getColor(getTextColor()))
                }
            }

            // set Message
            val message_view = dialog.findViewById<TextView>(R.id.message)
            if (message_view != null) {
                if (TextUtils.isEmpty(message))
                    message_view.visibility = View.INVISIBLE
                else {
                    message_view!!.typeface = Font_book
                    message_view.text = message
                    message_view.visibility = View.VISIBLE
                    message_view.setTextColor(context.resources.getColor(getTextColor()))
                }
            }

            val submessage_view = dialog.findViewById<TextView>(R.id.submessage)
            if (submessage_view != null) {
                if (TextUtils.isEmpty(submessage))
                    submessage_view.visibility = View.GONE
                else {
                    submessage_view!!.typeface = Font_medium
                    submessage_view.text = submessage
                    submessage_view.visibility = View.VISIBLE
                    submessage_view.setTextColor(context.resources.getColor(getTextColor()))
                }
            }

            val logo_view = dialog.findViewById<ImageView>(R.id.hbo_icon)
            if (logo_view != null) {
                // With the logo turned off the view is hidden but keeps its space.
                if (!isLogo)
                    logo_view!!.visibility = View.INVISIBLE
                else {

                    // Nordic is checked before Espa, so if both flags are set the Nordic drawables
                    // win; each branch then picks the kids variant when _isKid is true.
                    if (_isNordic) {
                        if (_isKid)
                            logo_view!!.setImageResource(R.drawable.ic_hbo_nordic_kids)
                        else
                            logo_view!!.setImageResource(R.drawable.ic_hbo_nordic)
                    } else {

                        if (_isEspa) {
                            if (_isKid)
                                logo_view!!.setImageResource(R.drawable.ic_hbo_espa_kids)
                            else
                                logo_view!!.setImageResource(R.drawable.ic_hbo_espa)
                        } else {
                            if (_isKid)
                                logo_view!!.setImageResource(R.drawable.ic_hbo_kids)
                            else
                                logo_view!!.setImageResource(R.drawable.ic_hbo)
                        }
                    }
                }
            }

            val layout_header = dialog.findViewById<RelativeLayout>(R.id.main_grid)
            // Any non-null background gives a plain Black header; otherwise the kid flag chooses
            // between the adult and kid drawables.
            if (background != null) {
                if (layout_header != null)
                    layout_header!!.setBackgroundColor(context.resources.getColor(R.color.Black))
            } else {
                if (!_isKid) {
                    if (layout_header != null)
                        layout_header!!.setBackgroundResource(R.drawable.adult_error_generic)
                } else {
                    if (layout_header != null)
                        layout_header!!.setBackgroundResource(R.drawable.kid_error_generic)
                }
            }

            val button_linear = dialog.findViewById<LinearLayout>(R.id.button_linear)
            // With no buttons the button container is left untouched.
            if (button_linear != null && allButtons.size > 0) {
                // On API 22 and lower a 50dp spacer view is placed before the first button; it is
                // not focusable, so focus moves only among the buttons.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    var v = View(context)
                    var layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            toPX(50).toInt()
                        )
                    v.isFocusable = false
                    v.setBackgroundColor(context.resources.getColor(R.color.black0))
                    v.layoutParams = layoutParams
                    button_linear.addView(v)
                }

                for (buttonData in allButtons) {

                    val _button = MenuTextButton(context)

                    // The listener ignores the Item and passes 0 as the which argument, whatever
                    // the button's position.
                    _button.setData(buttonData.title, _isKid, false, object :
                        HBOBaseCardView.HBOCardInterfaceListener {

                        override fun onClickedEvent(item: Item?) {
                            buttonData.callback?.onClick(dialog, 0)
                        }

                        override fun onSelectEvent(item: Item?) {
                            TODO("not implemented")
                        }

                        override fun onFocusedEvent(view: View) {
                            return
                        }

                    })

                    // Each button starts with a 31dp height; the margins below depend on the API
                    // level and the button's position.
                    val layoutParamsButton =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            toPX(31).toInt()
                        )

                    // On legacy versions the first button gets 25dp top margin with a logo, or
                    // 50dp top and bottom without one; later buttons, and all buttons on newer
                    // versions, get 18dp.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // indexOf returns the first equal entry, and button_data has no custom
                        // equals, so this is the loop position.
                        val index = allButtons.indexOf(buttonData)
                        if (index == 0) {
                            if (isLogo)
                                layoutParamsButton.topMargin = toPX(25).toInt()
                            else {
                                layoutParamsButton.topMargin = toPX(50).toInt()
                                layoutParamsButton.bottomMargin = toPX(50).toInt()
                            }
                        }
                        else
                            layoutParamsButton.topMargin = toPX(18).toInt()
                    } else
                        layoutParamsButton.topMargin = toPX(18).toInt()

                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // This runs after the branch above, so on legacy versions every button
                        // ends with 50dp on all four sides.
                        layoutParamsButton.setMargins(toPX(50).toInt(), toPX(50).toInt(), toPX(50).toInt(), toPX(50).toInt())
                    }

                    _button.layoutParams = layoutParamsButton
                    _button.setElevation(15F)

                    button_linear.addView(_button)

                    // Adds a 20dp non-focusable spacer after each button on legacy versions.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        var v = View(context)
                        v.setBackgroundColor(context.resources.getColor(R.color.black0))

                        var layoutParams =
                            FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                toPX(20).toInt()
                            )
                        v.layoutParams = layoutParams
                        v.isFocusable = false
                        button_linear.addView(v)
                    }
                }

            }

            // Copying the current attributes first keeps the dialog's existing window settings and
            // changes only width and height, so the dialog fills the screen.
            val params = WindowManager.LayoutParams()
            params.copyFrom(dialog.window!!.attributes)
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT

            dialog.window!!.attributes = params

            return dialog
        }

        /**
         * Uses the system display density, not the context's; at density 2.0, 100 px gives 50.0
         * dp.
         */
        fun toDP(value: Int): Float {
            return value / Resources.getSystem().displayMetrics.density
        }

        /**
         * Inverse of toDP: at density 2.0, toPX(50) gives 100.0, and toInt() truncates any
         * fraction, so at density 1.5 toPX(31) gives 46.5 and then 46.
         */
        fun toPX(value: Int): Float {
            return value * Resources.getSystem().displayMetrics.density
        }
    }

    /**
     * Fixes T to Builder itself, so each chained setter returns a Builder.
     */
    class Builder(context: Context) : ErrorDialog.InternalBuilder<ErrorDialog.Builder>(context)
}
