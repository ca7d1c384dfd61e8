/*
 * Builds a bottom-anchored on-screen keyboard dialog for login entry: a grid of character keys
 * plus fixed buttons for delete, next or done, special characters and email domain shortcuts. The
 * builder gathers settings through chained setters, then create() inflates the layout, styles and
 * labels each button, and routes every press to one HBOSearchInterfaceListener. Grid keys, the
 * buttons and hardware digit keys all end up as calls on that listener. setClickInterface must run
 * before create() whenever a non-empty key set is given, and before any key is pressed, or the !!
 * dereferences throw. setMailLenth_2 may also be called after create(), because the next button is
 * kept and restyled in place.
 */
package com.talsara.keyboard

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talsara.HBOApplication
import com.talsara.R
import com.talsara.components.cells.KeyBoardCell
import com.talsara.components.search_bar.HBOSearchBar

class LoginKeyBoard {

    /**
     * Binds the generic parameter to Builder itself, so every chained setter inherited from
     * InternalBuilder returns a Builder.
     */
    class Builder(context: Context) : LoginKeyBoard.InternalBuilder<Builder>(context)

    /**
     * Key board adapter.
     *
     * @property myDataset   the keyboard dataset
     */
    class MyAdapter(var myDataset: Array<String>, private val clickListener: HBOSearchBar.HBOSearchInterfaceListener) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Keeps the holder's view typed as KeyBoardCell, so binding can reach its key view without
         * a cast.
         */
        class MyViewHolder(val mKeyBordCharacter: KeyBoardCell) : RecyclerView.ViewHolder(mKeyBordCharacter)

        protected var mContext: Context? = null
        /**
         * One-shot flag: only the first bind of the "g" key takes focus, so later rebinds of
         * recycled cells never pull focus back to it.
         */
        private var _isToFocus = true
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {
            this.mContext = parent.context
            // mContext was assigned from parent on the line above, so the !! cannot fail here.
            val cell = KeyBoardCell(mContext!!)
            return MyAdapter.MyViewHolder(cell)
        }

        override fun onBindViewHolder(holder: MyAdapter.MyViewHolder, position: Int) {
            // Set the data of the cells
            holder.mKeyBordCharacter.setCharacter(myDataset[position], false)
            // Each bind replaces the listener left from the cell's previous position. The click
            // reads myDataset at click time, so reassigning myDataset changes what an already
            // bound key sends.
            holder.mKeyBordCharacter.getmKeyView().setOnClickListener {
                clickListener.onCharacterClicked(myDataset[position])
            }
            // Initial focus goes to the "g" key, provided the dataset contains exactly that
            // string.
            if (_isToFocus && myDataset[position] == "g" ) {
                holder.mKeyBordCharacter.getmKeyView().requestFocus()
                _isToFocus = false
            }
        }

        override fun getItemCount() = myDataset.size
    }

    /**
     * Each setter returns this as T, so T has to be the concrete subclass, as Builder does;
     * otherwise the unchecked cast fails where the result is used as T.
     */
    open class InternalBuilder<T>(protected val context: Context) {
        protected var mKeysDataset: Array<String>? = null
        protected var clickManager: HBOSearchBar.HBOSearchInterfaceListener? = null
        protected var isCancelable: Boolean
        protected var _isForgotPassWord: Boolean = false
        protected var _isKid = false
        // Use this if there is a uppper case
        protected var _isUpperCase = false
        /**
         * Length of the email typed so far. Zero makes the next button unfocusable and dimmed to
         * white25; any other value makes it focusable and White.
         */
        protected var mailLenth = 0
        /**
         * Set by create() so setMailLenth_2 can restyle the button after the dialog exists. It
         * stays null until create() finds the view.
         */
        protected var nextTextView: TextView? = null
        /**
         * Dialogs are cancelable unless setCancelable_2(false) is called before create().
         */
        init {
            isCancelable = true
        }
        fun setKeysDataset(keys: Array<String>): T
        {
            mKeysDataset = keys
            return this as T
        }

        /**
         * True switches the next button's label from "keyboard.email.next" to
         * "keyboard.password.done".
         */
        fun seForgotPassWord(isForgot: Boolean): T
        {
            _isForgotPassWord = isForgot
            return this as T
        }

        fun isKid(isKid: Boolean): T
        {
            this._isKid = isKid
            return this as T
        }

        protected fun getContentViewId(): Int {
            return R.layout.login_keyboard
        }

        protected open fun createDialog(): Dialog
        {
            // Anonymous Dialog subclass that turns hardware digit keys into listener calls.
            return object: Dialog(context, R.style.AppTheme_KeyBoard_Anim) {
                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    // Digit key-downs are consumed so default handling never sees them. The
                    // character is sent on key-up instead, so pressing and releasing KEYCODE_5
                    // yields exactly one onCharacterClicked("5") call.
                    return when (event.keyCode) {
                        KeyEvent.KEYCODE_0,
                        KeyEvent.KEYCODE_1,
                        KeyEvent.KEYCODE_2,
                        KeyEvent.KEYCODE_3,
                        KeyEvent.KEYCODE_4,
                        KeyEvent.KEYCODE_5,
                        KeyEvent.KEYCODE_6,
                        KeyEvent.KEYCODE_7,
                        KeyEvent.KEYCODE_8,
                        KeyEvent.KEYCODE_9 -> {
                            return true
                        }
                        else -> super.onKeyDown(keyCode, event)
                    }
                }

                override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
                    return when (event.keyCode) {
                        KeyEvent.KEYCODE_0 -> {
                            clickManager!!.onCharacterClicked("0")
                            true
                        }
                        KeyEvent.KEYCODE_1 -> {
                            clickManager!!.onCharacterClicked("1")
                            true
                        }
                        KeyEvent.KEYCODE_2 -> {
                            clickManager!!.onCharacterClicked("2")
                            true
                        }
                        KeyEvent.KEYCODE_3 -> {
                            clickManager!!.onCharacterClicked("3")
                            true
                        }
                        KeyEvent.KEYCODE_4 -> {
                            clickManager!!.onCharacterClicked("4")
                            true
                        }
                        KeyEvent.KEYCODE_5 -> {
                            clickManager!!.onCharacterClicked("5")
                            true
                        }
                        KeyEvent.KEYCODE_6 -> {
                            clickManager!!.onCharacterClicked("6")
                            true
                        }
                        KeyEvent.KEYCODE_7 -> {
                            clickManager!!.onCharacterClicked("7")
                            true
                        }
                        KeyEvent.KEYCODE_8 -> {
                            clickManager!!.onCharacterClicked("8")
                            true
                        }
                        KeyEvent.KEYCODE_9 -> {
                            clickManager!!.onCharacterClicked("9")
                            true
                        }
                        // The Y button's key-up is swallowed without any action. Its key-down
                        // still goes to super because onKeyDown does not list it.
                        KeyEvent.KEYCODE_BUTTON_Y -> {
                            return true
                        }
                        else -> super.onKeyUp(keyCode, event)
                    }
                }
            }
        }


        /**
         * setContentView has to come before every findViewById below. Each view is looked up
         * separately and configured only when the layout contains it.
         */
        open fun create(): Dialog
        {
            val dialog = createDialog()
            dialog.setContentView(this.getContentViewId())
            dialog.setCancelable(isCancelable)

            // Build keyboard dataset
            val gothamMedium = ResourcesCompat.getFont(context!!, R.font.gotham_medium)

            dialog.findViewById<RecyclerView>(R.id.key_board_grid).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    mKeysDataset?.let { keys ->
                        if (keys.size > 0) {
                            // Ten columns per row; for example, a 26-key dataset fills rows of 10,
                            // 10 and 6.
                            it.layoutManager = GridLayoutManager(context, 10)
                            it.adapter = LoginKeyBoard.MyAdapter(keys, clickManager!!)
                        }
                    }
                }
            }

            // Init &#/*? button
            dialog.findViewById<TextView>(R.id.special).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    // The label comes from the application's localized text table, not from a
                    // string resource.
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols"))
                }
            }

            // Init delete button
            dialog.findViewById<TextView>(R.id.delete).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.setOnClickListener {
                        clickManager!!.onDeleteClicked()
                    }
                    // Long-press clears the whole field. Returning true consumes the event, so the
                    // delete click does not fire as well.
                    it.setOnLongClickListener {
                        clickManager!!.onClearClicked()
                        true
                    }
                }
            }

            // Init uppercase button
            dialog.findViewById<TextView>(R.id.upper_case).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                }
            }
            // Init à/(: button
            dialog.findViewById<TextView>(R.id.special_accent).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters"))
                }
            }
            // Init next button
            dialog.findViewById<TextView>(R.id.next).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    this.nextTextView = it
                    // Applies the same dimmed or active styling as setMailLenth_2, using whatever
                    // length was set before create().
                    if (mailLenth == 0) {
                        it.isFocusable = false
                        it.setTextColor(context!!.resources.getColor(R.color.white25))
                    } else {
                        it.setTextColor(context!!.resources.getColor(R.color.White))
                        it.isFocusable = true
                    }
                    if (_isForgotPassWord == false) {
                        it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.next"))
                    } else {
                        it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.done"))
                    }
                    // Notifies the listener first and then closes the keyboard.
                    it.setOnClickListener {
                        clickManager!!.onNextClicked()
                        dialog.dismiss()
                    }
                }
            }
            // Init mail button
            dialog.findViewById<TextView>(R.id.mail).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain1"))
                    it.setOnClickListener {
                        // The domain text is looked up again at click time and sent as one
                        // onCharacterClicked string, so the whole domain is inserted with a single
                        // press.
                        clickManager!!.onCharacterClicked(((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain1")))
                    }
                }
            }
            // Init mail2 button
            dialog.findViewById<TextView>(R.id.mail2).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain2"))
                    it.setOnClickListener {
                        clickManager!!.onCharacterClicked(((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain2")))
                    }
                }
            }
            // Init mail3 button
            dialog.findViewById<TextView>(R.id.mail3).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain3"))
                    it.setOnClickListener {
                        clickManager!!.onCharacterClicked(((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain3")))
                    }
                }
            }
            // Init mail4 button
            dialog.findViewById<TextView>(R.id.mail4).let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                    it.typeface = gothamMedium
                    it.text = ((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain.generic1"))
                    it.setOnClickListener {
                        clickManager!!.onCharacterClicked(((context.applicationContext as HBOApplication).getLocals().getText("keyboard.email.domain.generic1")))
                    }
                }
            }
            // Anchor the keyboard at the bottom, full width
            val params = WindowManager.LayoutParams()
            // The current window attributes are copied first, so only size and gravity change and
            // the theme's other window settings are kept.
            params.copyFrom(dialog.window!!.attributes)
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            dialog.window!!.attributes = params
            return dialog
        }
        /**
         * Sets setCancelable.
         * @param cancelable true or false
         * @return a Builder
         */
        fun setCancelable_2(cancelable: Boolean): T {
            // Affects only dialogs created after this call, because create() reads isCancelable
            // once.
            this.isCancelable = cancelable
            return this as T
        }

        fun setClickInterface(interf: HBOSearchBar.HBOSearchInterfaceListener): T {
            this.clickManager = interf
            return this as T
        }


        /**
         * Can be called before create(), which then reads mailLenth, or after it, when
         * nextTextView is updated directly.
         */
        fun setMailLenth_2(lenth: Int): T {
            this.mailLenth = lenth
            if (nextTextView != null) {
                if (mailLenth == 0) {
                    nextTextView!!.isFocusable = false
                    nextTextView!!.setTextColor(context!!.resources.getColor(R.color.white25))
                } else {
                    nextTextView!!.setTextColor(context!!.resources.getColor(R.color.White))
                    nextTextView!!.isFocusable = true
                }
            }
            return this as T
        }


        /**
         * Converts pixels to dp by dividing by the system display density; for example, 90 px at
         * density 3.0 gives 30.0. It uses system resources, not the builder's context.
         */
        fun Int.toDP(): Float = this / Resources.getSystem().displayMetrics.density

        /**
         * The inverse of toDP: 30 at density 3.0 gives 90.0 px.
         */
        fun Int.toPX(): Float = this * Resources.getSystem().displayMetrics.density

    }
}
