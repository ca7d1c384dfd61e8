/*
 * Builds a full-width dialog anchored to the bottom of the screen that acts as an on-screen
 * keyboard for search, and sends every key press to a search listener. The builder collects a key
 * array, a listener and a cancelable flag. create() then inflates the layout, fills a 10-column
 * grid with the keys through MyAdapter, and wires the clear, delete, special and space buttons.
 * Colors and drawables are chosen by SettingsManager's kids mode. The dialog turns hardware digit
 * keys into characters on key up and closes on D-pad up from the clear button or from a digit key.
 * The special button swaps the adapter's dataset between two string-array resources.
 */
package com.talsara.keyboard

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talsara.HBOApplication
import com.talsara.R
import com.talsara.components.cells.KeyBoardCell
import com.talsara.components.search_bar.HBOSearchBar
import com.talsara.screens.settings.SettingsManager

/**
 * Holds no state of its own; it only groups the builder and the adapter.
 */
class SearchKeyBoard {

    /**
     * Fixes the self type T to Builder, so each chained setter returns a Builder.
     */
    class Builder(context: Context) : InternalBuilder<Builder>(context)

    /**
     * The type parameter T lets subclasses chain setters; each setter casts this to T unchecked,
     * so T must be the subclass itself.
     */
    open class InternalBuilder<T>(protected val context: Context)  {
        protected var isCancelable: Boolean = true
        /**
         * The key labels shown in the grid; the special button's listener replaces this array
         * after create() has run.
         */
        protected var mKeysDataset: Array<String>? = null
        /**
         * Shared by the dialog's digit handling, the grid adapter and every button listener, so it
         * must be set before those fire.
         */
        protected var clickManager: HBOSearchBar.HBOSearchInterfaceListener? = null
        protected var _isKid = false
        /**
         * Set in create() to the view with id clear; onKeyDown compares the focused view's id
         * against it.
         */
        protected var deleteView: TextView? = null

        /**
         * Returns an anonymous Dialog with the keyboard animation theme that overrides key
         * handling; create() calls it first, before any view lookup.
         */
        protected open fun createDialog(): Dialog {
            return object : Dialog(context, R.style.AppTheme_KeyBoard_Anim) {

                /**
                 * D-pad up while the clear button has focus closes the dialog through
                 * onBackPressed and consumes the event; other keys fall through to the digit check
                 * below.
                 */
                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    // Only the key-down action counts, so the matching key-up does not close the
                    // dialog a second time.
                    if (deleteView!! != null  && event.action == KeyEvent.ACTION_DOWN) {
                        if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                            if (currentFocus is TextView) {
                                if((currentFocus as TextView).id == deleteView!!.id){
                                    onBackPressed()
                                    return true
                                }
                            }
                        }
                    }

                    // Digit key-downs are consumed without action, so a digit is entered only
                    // once, when onKeyUp runs.
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> {
                            // Digits are handled on key up
                            return true
                        }

                        else -> {
                            return super.onKeyDown(keyCode, event)
                        }
                    }
                }

                /**
                 * Maps KEYCODE_0 through KEYCODE_9 to the strings "0" to "9" for the listener;
                 * pressing 7, for example, sends "7".
                 */
                override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_0 -> {
                            clickManager!!.onCharacterClicked("0")
                            return true
                        }
                        KeyEvent.KEYCODE_1 -> {
                            clickManager!!.onCharacterClicked("1")
                            return true
                        }

                        KeyEvent.KEYCODE_2 -> {
                            clickManager!!.onCharacterClicked("2")
                            return true
                        }
                        KeyEvent.KEYCODE_3 -> {
                            clickManager!!.onCharacterClicked("3")
                            return true
                        }
                        KeyEvent.KEYCODE_4 -> {
                            clickManager!!.onCharacterClicked("4")
                            return true
                        }
                        KeyEvent.KEYCODE_5 -> {
                            clickManager!!.onCharacterClicked("5")
                            return true
                        }
                        KeyEvent.KEYCODE_6 -> {
                            clickManager!!.onCharacterClicked("6")
                            return true
                        }
                        KeyEvent.KEYCODE_7 -> {
                            clickManager!!.onCharacterClicked("7")
                            return true
                        }
                        KeyEvent.KEYCODE_8 -> {
                            clickManager!!.onCharacterClicked("8")
                            return true
                        }
                        KeyEvent.KEYCODE_9 -> {
                            clickManager!!.onCharacterClicked("9")
                            return true
                        }
                        // The Y gamepad button is consumed with no action, so the default dialog
                        // handling never sees it.
                        KeyEvent.KEYCODE_BUTTON_Y -> return true
                        else ->
                            return super.onKeyUp(keyCode, event)
                    }
                }
            }

        }


        // set base parameters
        fun setKeysDataset(keys: Array<String>): T {
            // Stored only; create() reads it when deciding whether to build the grid.
            mKeysDataset = keys
            return this as T
        }

        fun isKid(_isKid: Boolean): T {
            this._isKid = _isKid
            return this as T
        }

        /**
         * Applied to the dialog in create(), so it must be set before that call.
         */
        fun setCancelable(cancelable: Boolean): T {
            isCancelable = cancelable
            return this as T
        }

        /**
         * Required before create() whenever a non-empty key array is set, because the adapter is
         * built with this listener taken as non-null.
         */
        fun setClickInterface(interf: HBOSearchBar.HBOSearchInterfaceListener): T {
            clickManager = interf
            return this as T
        }


        /**
         * Views are looked up one by one and each is null-checked, so a layout missing any of them
         * still yields a dialog. The window attributes are set last.
         */
        open fun create(): Dialog {

            val secondaryDialog = createDialog()
            // Must come before every findViewById below, which would otherwise find no views.
            secondaryDialog.setContentView(getContentViewId())
            secondaryDialog.setCancelable(isCancelable)
            // set secondary parameters

            var adapter: MyAdapter? = null

            var _font: Typeface? = ResourcesCompat.getFont(context, R.font.gotham_book)
            var mediumFont: Typeface? = ResourcesCompat.getFont(context, R.font.gotham_medium)

            // The root background is white in kids mode and black otherwise.
            var global = secondaryDialog.findViewById<LinearLayout>(R.id.global)
            if(global != null) {
                global?.visibility = View.VISIBLE
                if (SettingsManager.isKidsMode()) {
                    global?.setBackgroundColor(context.resources.getColor(R.color.White))
                } else {
                    global?.setBackgroundColor(context.resources.getColor(R.color.Black))
                }
            }

            var horizontal_grid = secondaryDialog.findViewById<HorizontalGridView>(R.id.key_board_grid)
            if(horizontal_grid != null){
                horizontal_grid?.visibility = View.VISIBLE
                if (mKeysDataset != null && mKeysDataset!!.size > 0) {
                    // A span count of 10 puts ten keys in each row, so a 40-key array lays out as
                    // 4 rows.
                    horizontal_grid?.layoutManager = GridLayoutManager(context, 10);
                    adapter = MyAdapter(mKeysDataset!!, clickManager!!)
                    horizontal_grid?.adapter = adapter
                    // Lets D-pad up leave the grid by closing the dialog, but only from the digit
                    // row.
                    horizontal_grid?.setOnKeyInterceptListener(object : BaseGridView.OnKeyInterceptListener {

                        // The focused child is cast to KeyBoardCell, so the grid's children are
                        // assumed to be the adapter's cells.
                        override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
                            if (event.action == KeyEvent.ACTION_DOWN
                                    && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                                // Moving up from the digit row closes the keyboard
                                when ((horizontal_grid?.focusedChild as KeyBoardCell).getmKeyText()) {
                                    "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" -> {
                                            secondaryDialog?.onBackPressed()
                                            return true
                                    }
                                }
                            }
                            // Returning false leaves ordinary focus movement to the grid.
                            return false
                        }
                    })
                }
            }

            var clear = secondaryDialog.findViewById<TextView>(R.id.clear)
            if(clear != null) {
                // Lets the dialog's onKeyDown recognise this button by its id.
                deleteView = clear
                clear?.visibility = View.VISIBLE
                clear?.typeface = mediumFont
                // The label comes from the application's locals by key, not from a string
                // resource.
                clear?.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.clear")
                // Plain D-pad up from here would lead to the grid, but the dialog's onKeyDown
                // closes the dialog before that can happen.
                clear?.nextFocusUpId = R.id.key_board_grid
                clear?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        clickManager!!.onClearClicked()
                    }
                })
                if (SettingsManager.isKidsMode()) {
                    clear?.setTextColor(context.resources.getColor(R.color.Blue))
                    clear?.background = context.resources.getDrawable(R.drawable.btn_kids_selector)
                } else {
                    clear?.setTextColor(context.resources.getColor(R.color.White))
                    clear?.background = context.resources.getDrawable(R.drawable.btn_selector)
                }
                // Focused text is white; unfocused text goes back to the same color it was given
                // above, blue in kids mode and white otherwise.
                clear?.onFocusChangeListener = object : View.OnFocusChangeListener{
                    override fun onFocusChange(p0: View?, p1: Boolean) {
                        if(p1){
                            clear?.setTextColor(context.resources.getColor(R.color.White))
                        }else {
                            if (SettingsManager.isKidsMode()) {
                                clear?.setTextColor(context.resources.getColor(R.color.Blue))
                            } else {
                                clear?.setTextColor(context.resources.getColor(R.color.White))
                            }
                        }
                    }

                }
            }

            // No text is set here; the delete button shows only its selector drawable, chosen by
            // kids mode.
            var delete = secondaryDialog.findViewById<TextView>(R.id.delete)
            if(delete != null) {
                delete?.visibility = View.VISIBLE
                delete?.typeface = mediumFont
                if (SettingsManager.isKidsMode()) {
                    delete?.background = (context.resources.getDrawable(R.drawable.pin_delete_selector_kids))
                } else {
                    delete?.background = context.getDrawable(R.drawable.pin_delete_selector)
                }
                delete?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        clickManager!!.onDeleteClicked()
                    }
                })
            }

            var special = secondaryDialog.findViewById<TextView>(R.id.special)
            if(special != null) {
                special?.visibility = View.VISIBLE
                special?.typeface = mediumFont
                // This starting label is also the value the click listener compares against to
                // know which key set is showing.
                special?.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                special?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {

                        // Toggles between the special characters and the regular keys
                        if(special!!.text.equals((context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters"))){
                            special!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.lowerCase")
                            mKeysDataset = context.resources.getStringArray(R.array.keyboard_special)
                            // Assumes the grid was built, which needs a non-empty key array;
                            // notifyDataSetChanged then rebinds every cell with the new strings.
                            adapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_special)!!
                            adapter!!.notifyDataSetChanged()
                        }else {
                            special!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                            mKeysDataset = context.resources.getStringArray(R.array.keyboard_search)
                            adapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_search)!!
                            adapter!!.notifyDataSetChanged()
                        }

                    }
                })
                if (SettingsManager.isKidsMode()) {
                    special?.setTextColor(context.resources.getColor(R.color.Blue))
                    special?.background = context.resources.getDrawable(R.drawable.btn_kids_selector)
                } else {
                    special?.setTextColor(context.resources.getColor(R.color.White))
                    special?.background = context.resources.getDrawable(R.drawable.btn_selector)
                }
                // Same focus color rule as the clear button.
                special?.onFocusChangeListener = object : View.OnFocusChangeListener{
                    override fun onFocusChange(p0: View?, p1: Boolean) {
                        if(p1){
                            special?.setTextColor(context.resources.getColor(R.color.White))
                        }else {
                            if (SettingsManager.isKidsMode()) {
                                special?.setTextColor(context.resources.getColor(R.color.Blue))
                            } else {
                                special?.setTextColor(context.resources.getColor(R.color.White))
                            }
                        }
                    }

                }
            }

            var space = secondaryDialog.findViewById<TextView>(R.id.space)
            if(space != null) {
                space?.visibility = View.VISIBLE
                space?.typeface = mediumFont
                space?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The space key sends a single space through the same path as a character
                        // key.
                        clickManager!!.onCharacterClicked(" ")
                    }
                })
                if (SettingsManager.isKidsMode()) {
                    space?.background = (context.resources.getDrawable(R.drawable.keyboard_space_selector_kids))
                } else {
                    space?.background = context.getDrawable(R.drawable.keyboard_space_selector)
                }
            }

            var lp = WindowManager.LayoutParams()
            // Copies the current attributes so the theme's settings are kept; only size and
            // gravity change.
            lp.copyFrom(secondaryDialog.window!!.attributes)
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Full width, height fitted to the content, and bottom gravity pin the keyboard along
            // the lower edge.
            lp.gravity = Gravity.BOTTOM
            secondaryDialog.window!!.attributes = lp
            return secondaryDialog
        }

        /**
         * Divides by the system display density; with density 2.0, a value of 300 becomes 150. It
         * is a member extension, so it can only be called inside the builder.
         */
        fun Int.toDP(): Float {
            return this / Resources.getSystem().getDisplayMetrics().density
        }

        /**
         * Multiplies by the system display density; with density 2.0, a value of 100 becomes 200.
         */
        fun Int.toPX(): Float {
            return this * Resources.getSystem().getDisplayMetrics().density
        }

        /**
         * The layout that create() passes to setContentView; every id looked up there must exist
         * in it.
         */
        protected fun getContentViewId(): Int {
            return R.layout.search_key_board
        }
    }

    /**
     * Binds one KeyBoardCell to each string. myDataset is a public var so the special button can
     * swap it and then notify.
     */
    class MyAdapter(
            var myDataset: Array<String>,
            private val clickListener: HBOSearchBar.HBOSearchInterfaceListener,

            ) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Captured from the parent when a holder is created; the focus listener reads colors from
         * it.
         */
        protected var mContext: Context? = null
        /**
         * A one-shot flag that lets the "g" key take initial focus only on its first bind.
         */
        private var _isToFocus = true

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder.
        // Each data item is just a string in this case that is shown in a TextView.
        class MyViewHolder(val mKeyBordCharacter: KeyBoardCell) : RecyclerView.ViewHolder(mKeyBordCharacter)

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // create a new view
            mContext = parent.context
            /**
             * Cells are built in code with the parent's context; no layout is inflated.
             */
            val keyBoardCell = KeyBoardCell(mContext!!)
            return MyViewHolder(keyBoardCell)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mKeyBordCharacter.setCharacter(myDataset[position], true)
            holder.mKeyBordCharacter.getmKeyView().setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Sends the string at the bound position, so after a dataset swap the rebind
                    // makes the same cell send the new key.
                    clickListener.onCharacterClicked(myDataset[position])
                }
            })

            // The same rule as the buttons: white when focused, blue in kids mode or white when
            // not.
            holder.mKeyBordCharacter.getmKeyView().onFocusChangeListener = object : View.OnFocusChangeListener{
                override fun onFocusChange(view: View?, p1: Boolean) {
                    if (p1) {
                        holder.mKeyBordCharacter.getmKeyView().setTextColor(mContext!!.resources.getColor(R.color.White))
                    } else {
                        if(SettingsManager.isKidsMode()) {
                            holder.mKeyBordCharacter.getmKeyView().setTextColor(mContext!!.resources.getColor(R.color.Blue))
                        }else{
                            holder.mKeyBordCharacter.getmKeyView().setTextColor(mContext!!.resources.getColor(R.color.White))
                        }
                    }
                }

            }

            // Initial focus goes to the "g" key, once
            if(_isToFocus && myDataset[position].equals("g")){
                // Clearing the flag stops later rebinds, from scrolling or a dataset swap, from
                // taking focus back; if the dataset has no "g", no key gets focus from here.
                holder.mKeyBordCharacter.getmKeyView().requestFocus()
                _isToFocus = false
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = myDataset.size
    }
}
