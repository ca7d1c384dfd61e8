/*
 * Builds a full-screen Android dialog with an optional title, message and submessage above a
 * vertical list of text buttons, set up through a chained builder. The setters on InternalBuilder
 * only store values. Nothing touches a view until create() sets the layout, fills the text views,
 * adds one MenuTextButton per stored button to main_grid, and wires the dismiss, click and key
 * listeners. The listeners read the builder's fields when they fire, not when create() runs, so
 * changing a field after create() still changes how an existing dialog behaves.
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

@Suppress("unused")
class TextDialog {

    interface onDismissInterface {
        fun onDismiss(dialog: DialogInterface)
    }

    interface onDismissManagerListener {
        fun onDismissManager(dialog: DialogInterface)
    }

    interface onBackInterface {
        fun onBack()
    }

    /**
     * Pairs a button label with its click callback; when the button's cell reports a click, the
     * callback gets the dialog and which = 0.
     */
    class button_data(var title: String? = null, var callback: DialogInterface.OnClickListener? = null){}

    /**
     * T must be the concrete subclass itself, since every setter returns this through an unchecked
     * cast to T; Builder fixes T to Builder so chained calls keep the subclass type.
     */
    open class InternalBuilder<T>(protected val context: Context) {

        /**
         * Passed to every MenuTextButton in create() and checked when choosing the content layout.
         */
        protected var _isKid: Boolean = false
        protected var title: String? = null
        protected var message: String? = null
        protected var submessage: String? = null
        /**
         * Defaults to true; create() passes it to Dialog.setCancelable.
         */
        protected var isCancelable: Boolean = true
        protected var dismissInterface: onDismissInterface? = null
        protected var dismissManagerListener: ErrorDialog.onDismissManagerListener? = null
        protected var backPressed: onBackInterface? = null
        /**
         * Buttons appear top to bottom in the order addButton was called, and equal titles are
         * kept as separate entries.
         */
        protected var allButtons: ArrayList<button_data> = arrayListOf()

        protected fun getContentViewId(): Int {
            return if (_isKid) R.layout.popup_text_dialog else R.layout.popup_text_dialog
        }

        /**
         * Subclasses can return another Dialog here; create() sets the content view and all
         * listeners on whatever this returns.
         */
        protected open fun createDialog(): Dialog{
            return Dialog(context, R.style.AppTheme_DialogTranslucent)
        }

        /**
         * Java callers see this String overload as setTitle_2.
         */
        @JvmName("setTitle_2")
        fun setTitle(value: String): T{
            title = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        /**
         * The resource id is resolved right away through context.getString, so a bad id throws
         * here rather than in create().
         */
        fun setTitle(value: Int): T{
            title = context.getString(value)

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun isKid(value: Boolean): T{
            _isKid = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @JvmName("setCancelable_2")
        fun setCancelable(value: Boolean): T{
            isCancelable = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @JvmName("setMessage_2")
        fun setMessage(value: String): T{
            message = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun setMessage(value: Int): T{
            message = context.getString(value)

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @JvmName("setSubmessage_2")
        fun setSubmessage(value: String): T{
            submessage = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun setSubmessage(value: Int): T{
            submessage = context.getString(value)

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @JvmName("setDismissInterface_2")
        fun setDismissInterface(value: onDismissInterface): T{
            dismissInterface = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        @JvmName("setDismissManagerListener_2")
        fun setDismissManagerListener(value: ErrorDialog.onDismissManagerListener?): T{
            dismissManagerListener = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        fun setBackInterface(value: onBackInterface): T{
            backPressed = value

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        /**
         * With the default null callback, a click on the button does nothing.
         */
        fun addButton(title: String?, callback: DialogInterface.OnClickListener? = null): T{
            allButtons.add(button_data(title, callback))

            @Suppress("UNCHECKED_CAST")
            return this as T
        }

        /**
         * Divides by the system display density, not the context's, e.g. 100 px at density 2.0
         * gives 50.
         */
        fun toDP(value: Int): Float
        {
            return (value / Resources.getSystem().displayMetrics.density)
        }

        /**
         * Multiplies by the system display density, e.g. 50 at density 2.0 gives 100 px; callers
         * truncate with toInt().
         */
        fun toPX(value: Int): Float
        {
            return (value * Resources.getSystem().displayMetrics.density)
        }

        open fun create(): Dialog {
            //  save context
            val dialogContext = context

            val dialog = createDialog()

            // The layout must be set before any findViewById call below, or every lookup returns
            // null and all the text and button steps are skipped.
            dialog.setContentView(getContentViewId())

            dialog.setCancelable(isCancelable)
                    // On dismiss, dismissInterface is called before dismissManagerListener, and
                    // each one runs only if it is set at that moment.
                    dialog.setOnDismissListener { di ->
                        if (dismissInterface != null) {
                            dismissInterface!!.onDismiss(dialog)
                        }

                        if (dismissManagerListener != null) {
                            dismissManagerListener!!.onDismissManager(dialog)
                        }
                    }

            // The two fonts are loaded once and shared by all three text views.
            val gotham_book_typeface = ResourcesCompat.getFont(dialogContext, R.font.gotham_book)
            val gotham_medium_typeface = ResourcesCompat.getFont(dialogContext, R.font.gotham_medium)

            val title_string: TextView? = dialog.findViewById<TextView>(R.id.title)
            val tv_message: TextView? = dialog.findViewById<TextView>(R.id.message)
            val tv_submessage: TextView? = dialog.findViewById<TextView>(R.id.submessage)

            if(title_string != null){
                // A null or empty title makes the view INVISIBLE, so it still keeps its space in
                // the layout; the submessage below uses GONE and collapses instead.
                if(TextUtils.isEmpty(title)){
                    title_string.visibility = View.INVISIBLE
                }
                else{
                    title_string.typeface = gotham_book_typeface
                    title_string.text = title
                    title_string.visibility = View.VISIBLE
                }
            }

            if(tv_message != null){
                if(TextUtils.isEmpty(message)){
                    tv_message.visibility = View.INVISIBLE
                }
                else{
                    tv_message.typeface = gotham_book_typeface
                    tv_message.text = message
                    tv_message.visibility = View.VISIBLE
                }
            }

            if(tv_submessage != null){
                if(TextUtils.isEmpty(submessage)){
                    tv_submessage.visibility = View.GONE
                }
                else{
                    tv_submessage.typeface = gotham_medium_typeface
                    tv_submessage.text = submessage
                    tv_submessage.visibility = View.VISIBLE
                }
            }

            val linearLayout: LinearLayout? = dialog.findViewById(R.id.main_grid)

            if(linearLayout != null){
                // With no added buttons, main_grid keeps only what the layout itself holds.
                if(allButtons.size > 0){
                    val first: View = View(dialogContext)

                    val firstBlankParam: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPX(50).toInt())

                    first.isFocusable = false
                    first.setBackgroundColor(dialogContext.resources.getColor(R.color.black0))
                    first.layoutParams = firstBlankParam
                    // The 50 dp leading black spacer is added only on API 22 and below; newer
                    // versions add no spacer views.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        linearLayout.addView(first)
                    }

                    for(button_data in allButtons){
                        val cell = MenuTextButton(dialogContext)

                        cell.setData(button_data.title, _isKid, false, object: HBOBaseCardView.HBOCardInterfaceListener{
                            override fun onSelectEvent(item: Item) {
                                TODO("not implemented")
                            }

                            override fun onClickedEvent(item: Item?) {
                                // which is always 0, whatever the button's position, so telling
                                // buttons apart needs a separate callback for each.
                                button_data.callback?.onClick(dialog, 0)
                            }

                            override fun onFocusedEvent(view: View) {

                            }
                        })

                        // Each button is 31 dp high, e.g. 62 px at density 2.0.
                        val linearParam: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPX(31).toInt())

                        //  the first button gets a larger top margin than the following ones
                        if(allButtons.indexOf(button_data) == 0){
                            // At density 2.0 the first button gets a 100 px top margin and later
                            // ones get 40 px; indexOf compares by identity, since button_data does
                            // not override equals.
                            linearParam.topMargin = toPX(50).toInt()
                        }
                        else{
                            linearParam.topMargin = toPX(20).toInt()
                        }

                        cell.layoutParams = linearParam

                        linearLayout.addView(cell)

                        //  add blank spacer here
                        val blankView = View(dialogContext)

                        val blankLinearParam: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, toPX(20).toInt())

                        blankView.setBackgroundColor(dialogContext.resources.getColor(R.color.black0))
                        blankView.layoutParams = blankLinearParam

                        blankView.isFocusable = false
                        // As with the leading spacer, the 20 dp gap after each button is added
                        // only on API 22 and below.
                        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
                            linearLayout.addView(blankView)
                        }
                    }
                }
            }

            //  determine to intercept back button or not
            dialog.setOnKeyListener { dialog, keyCode, event ->
                if (backPressed != null && keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                    // The key-up of back is consumed when backPressed is set, so the dialog's own
                    // back handling (cancel) does not run. Otherwise true is returned only for
                    // KEYCODE_BUTTON_Y, which is always swallowed. Every other key, including back
                    // when backPressed is null, goes on to default handling.
                    backPressed!!.onBack()

                    true
                } else keyCode == KeyEvent.KEYCODE_BUTTON_Y
            }

            val lp = WindowManager.LayoutParams()

            // Copying the current window attributes first means only width and height change; the
            // !! throws if the dialog from createDialog has no window.
            lp.copyFrom(dialog.window!!.attributes)
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            dialog.window!!.attributes = lp

            return dialog
        }
    }

    /**
     * Concrete builder whose setters return Builder, so calls chain.
     */
    class Builder(context: Context): InternalBuilder<Builder>(context) {}
}
