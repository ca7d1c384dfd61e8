/*
 * Builds a full-screen Android dialog from chained setter calls. Callers set a title, messages,
 * buttons and listeners on a Builder, then call create(). create() inflates the layout, fills or
 * hides each text view, adds one MenuTextButton per added button to the main grid, and wires the
 * dismiss and key handling. Builder state is read only inside create(), so the setters must run
 * before it. Each create() call makes a new Dialog from the same state.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talsara.R
import com.talsara.components.bases.HBOBaseCardView
import com.talsara.components.cells.MenuTextButton
import com.talsara.models.Item

import java.util.ArrayList

class PlayerStartOverDialog {

    interface onBackInterface {
        fun onBack()
    }

    interface onDismissInterface {
        fun onDismiss(dialog: DialogInterface)
    }
    interface onDismissManagerListener {
        fun onDismissManager(dialog: DialogInterface)
    }

    /**
     * Holds one button's label and click callback. It is not a data class, so equality is by
     * identity, and each addButton call adds a distinct entry.
     */
    class button_data(var title: String? = null, var callback: DialogInterface.OnClickListener? = null)

    /**
     * T is the concrete builder type. Each setter returns this cast to T, so a chain on Builder
     * keeps returning Builder and a subclass keeps its own methods in the chain.
     */
    open class InternalBuilder<T>(protected val context: Context) {
        protected var title: String? = null
        protected var message: String? = null
        protected var submessage: String? = null
        protected var dismissInterface: onDismissInterface? = null
        /**
         * This listener is typed by the interface nested in ErrorDialog, not by the one declared
         * in this class.
         */
        protected var dismissManagerListener: ErrorDialog.onDismissManagerListener? = null

        protected var _isKid: Boolean = false

        /**
         * Subclasses can override this to supply a different Dialog instance. create() applies the
         * layout and all settings to whatever this returns.
         */
        protected open fun createDialog(): Dialog {
            return Dialog(context, R.style.AppTheme_DialogTranslucent)
        }

        protected var backPressed: onBackInterface? = null

        protected fun getContentViewId(): Int {
            return R.layout.player_startover_dialog
        }

        protected var isCancelable: Boolean = true

        /**
         * Buttons appear in the order they were added. create() uses position 0 to pick the larger
         * top margin.
         */
        protected var allButtons: ArrayList<button_data> = arrayListOf()

        @Suppress("UNCHECKED_CAST")
        fun setTitle(title: String): T {
            this.title = title
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setTitle(id: Int): T {
            this.title = context.getString(id)
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun isKid(isKid: Boolean): T {
            this._isKid = isKid
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setCancelable(cancelable: Boolean): T {
            isCancelable = cancelable
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setMessage(message: String): T {
            this.message = message

            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setMessage(id: Int): T {
            this.message = context.getString(id)
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setSubmessage(message: String): T {
            this.submessage = message

            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setSubmessage(id: Int): T {
            this.submessage = context.getString(id)
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setDismissInterface(interf: onDismissInterface): T {
            dismissInterface = interf
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setDismissManagerListener(interf: ErrorDialog.onDismissManagerListener?): T {
            this.dismissManagerListener = interf
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun setBackInterface(interf: onBackInterface): T {
            this.backPressed = interf
            return this as T
        }

        @Suppress("UNCHECKED_CAST")
        fun addButton(title:String?, callback: DialogInterface.OnClickListener? = null): T {
            allButtons.add(button_data(title, callback))
            return this as T
        }

        open fun create(): Dialog {
            val dialog = createDialog()
            dialog.setContentView(getContentViewId())
            dialog.setCancelable(isCancelable)
            // Both listeners receive the outer dialog rather than the DialogInterface argument.
            // dismissInterface always runs before dismissManagerListener.
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    if(dismissInterface != null) {
                        dismissInterface!!.onDismiss(dialog)
                    }
                    if (dismissManagerListener != null) {
                        dismissManagerListener!!.onDismissManager(dialog)
                    }
                }
            })

            val font = ResourcesCompat.getFont(context, R.font.gotham_book)
            val font_semibold = ResourcesCompat.getFont(context, R.font.gotham_medium)
            val tv_title = dialog.findViewById<TextView>(R.id.title)

            // Each text view is null-checked, so a layout without one of these ids is tolerated.
            if (tv_title != null) {

                if (TextUtils.isEmpty(title)) {
                    // An empty or null title uses INVISIBLE, which keeps its space in the layout.
                    // The submessage below uses GONE and collapses its space instead.
                    tv_title.visibility = View.INVISIBLE
                } else {
                    tv_title.typeface = font
                    tv_title.text = title
                    tv_title.visibility = View.VISIBLE
                }
            }
            val tv_message = dialog.findViewById<TextView>(R.id.message)
            if (tv_message != null) {
                if (TextUtils.isEmpty(message)) {
                    tv_message.visibility = View.INVISIBLE
                } else {
                    tv_message.typeface = font
                    tv_message.text = message
                    tv_message.visibility = View.VISIBLE
                }
            }
            val tv_submessage = dialog.findViewById<TextView>(R.id.submessage)
            if (tv_submessage != null) {
                if (TextUtils.isEmpty(submessage)) {
                    tv_submessage.visibility = View.GONE
                } else {
                    tv_submessage.typeface = font_semibold
                    tv_submessage.text = submessage
                    tv_submessage.visibility = View.VISIBLE
                }
            }

            val main_grid = dialog.findViewById<LinearLayout>(R.id.main_grid)
            // The grid is built only when at least one button exists. With no buttons, main_grid
            // keeps just its layout content.
            if(main_grid != null && allButtons.size > 0) {
                val spacer = View(context)
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    toPX(50).toInt()
                )
                spacer.isFocusable = false
                spacer.setBackgroundColor(context.resources.getColor(R.color.black0))
                spacer.layoutParams = params
                // The 50dp leading spacer and the 20dp spacer after each button are created on
                // every API level. They are added to the grid only on API 22 and below.
                if (Build.VERSION.SDK_INT <= 22) {
                    main_grid.addView(spacer)
                }
                for (button in allButtons) {
                    val btn = MenuTextButton(context)
                    // The second argument passes the kid flag set through isKid() to each button.
                    btn.setData(button.title, _isKid, false, object : HBOBaseCardView.HBOCardInterfaceListener {
                        override fun onClickedEvent(url: Item?) {
                            // Every button reports which = 0, so a shared callback cannot tell
                            // buttons apart by that argument and must use a separate listener per
                            // button.
                            button.callback?.onClick(dialog, 0)
                        }

                        override fun onSelectEvent(url: Item?) {
                            TODO("not implemented")
                        }

                        override fun onFocusedEvent(view: View) {
                        }
                    })
                    val params = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        toPX(31).toInt()
                    )
                    // indexOf compares by identity, so only the first added entry gets the 50dp
                    // top margin. For example, with density 2.0 the first button sits 100px below
                    // the previous view and each later button sits 40px below.
                    if(allButtons.indexOf(button) == 0) {
                        params.topMargin = toPX(50).toInt()
                    } else {
                        params.topMargin = toPX(20).toInt()
                    }
                    btn.layoutParams = params
                    main_grid.addView(btn)

                    val params2 = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        toPX(20).toInt()
                    )
                    val spacer2 = View(context)
                    spacer2.setBackgroundColor(context.resources.getColor(R.color.black0))
                    spacer2.layoutParams = params2
                    spacer2.isFocusable = false
                    if (Build.VERSION.SDK_INT <= 22) {
                        main_grid.addView(spacer2)
                    }
                }
            }

            // When a back interface is set, back-key (code 4) ACTION_UP events go to it and are
            // consumed. ACTION_DOWN for that key is not consumed. Every other key is consumed only
            // when its code is 100, so other keys pass through to normal dialog handling,
            // including cancel on back when no interface is set.
            dialog.setOnKeyListener { di, i, event ->
                if (this.backPressed != null && i == 4 && event != null && event.action == KeyEvent.ACTION_UP) {
                    this.backPressed!!.onBack()
                    true
                } else {
                    i == 100
                }
            }

            val lp = WindowManager.LayoutParams()
            // The current window attributes are copied first so that only width and height change.
            // The theme's other window settings are kept.
            lp.copyFrom(dialog.window!!.attributes)

            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT


            // The window must be re-assigned for the size change to take effect. The !! assumes
            // createDialog() returns a dialog that has a window.
            dialog.window!!.attributes = lp

            return dialog
        }

        /**
         * This divides by the system display density, not the context's. For example, 100px at
         * density 2.0 gives 50.0.
         */
        fun toDP(px:Int) : Float {
            return px / Resources.getSystem().displayMetrics.density
        }
        /**
         * This is the inverse of toDP. For example, 31dp at density 2.0 gives 62.0, and callers
         * truncate the result with toInt().
         */
        fun toPX(dp:Int) : Float {
            return dp * Resources.getSystem().displayMetrics.density
        }
    }

    /**
     * This fixes T to Builder, which makes the unchecked casts in the setters hold for normal use.
     */
    class Builder(context: Context) : InternalBuilder<Builder>(context)
}
