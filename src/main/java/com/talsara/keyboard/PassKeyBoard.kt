/*
 * Builds a bottom-docked on-screen keyboard dialog for password entry: a 10-column grid of
 * character keys plus buttons for symbol sets, upper case, delete, space, done and show/hide.
 * Callers configure it through the chained setters, then call create(). Every key press is
 * reported to the listener passed to setClickInterface; no text is edited here. Inside create(),
 * the button handlers share the builder's _isUpperCase and mKeysDataset and one local adapter, and
 * they switch key sets by swapping the adapter's array. The dialog also forwards hardware digit
 * keys to the same listener, and setPassLenth can be called after create() to enable or dim the
 * done button.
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
import com.talsara.components.search_bar.HBOSearchBar.HBOSearchInterfaceListener

/**
 * Only a namespace here: the builder creates the dialog and MyAdapter fills its key grid.
 */
class PassKeyBoard {
    /**
     * Supplies itself as T, so each chained setter inherited from InternalBuilder returns a
     * Builder.
     */
    class Builder(context: Context): InternalBuilder<Builder>(context)

    /**
     * The unchecked "as T" casts in the setters rely on T being the concrete subclass, as Builder
     * declares it; any other T would fail the cast when a setter's result is used.
     */
    open class InternalBuilder<T>(protected val context: Context) {
        /**
         * Key labels shown when the dialog is created; the mode buttons later overwrite it with
         * whichever resource array they load.
         */
        protected var mKeysDataset: Array<String>? = null
        protected var _isKid = false
        protected var isCancelable = true
        /**
         * Shared by the upper-case, special and accent handlers; leaving a symbol set from upper
         * case resets it to false.
         */
        protected var _isUpperCase = false
        /**
         * Must be set before create() whenever the grid has keys, because the adapter is built
         * with clickManager!! and every button handler dereferences it.
         */
        protected var clickManager: HBOSearchInterfaceListener? = null
        /**
         * Read once by create() to pick the show/hide label, then flipped by that button's click
         * handler.
         */
        protected var isPassShowed = false
        /**
         * Zero dims the done button and blocks its click; any positive value enables it.
         */
        protected  var passLenth=0
        /**
         * Stays null until create() finds the done view, so setPassLenth only restyles the button
         * once the dialog exists.
         */
        protected var doneTextView : TextView? = null

        fun setKeysDataset(keys: Array<String>) = apply { mKeysDataset = keys } as T

        /**
         * The Kotlin property isPassShowed already gets a JVM setter named setPassShowed(boolean),
         * so this function needs a different JVM name to avoid a signature clash; Java callers see
         * setPassShowed_2.
         */
        @JvmName("setPassShowed_2")
        fun setPassShowed(_isToShow:Boolean) = apply { isPassShowed = _isToShow } as T

        fun isKid(_iskid: Boolean) = apply { _isKid = _iskid } as T

        fun setCancelable(cancelable: Boolean) = apply { isCancelable = cancelable } as T

        fun setClickInterface(interf: HBOSearchInterfaceListener) = apply { clickManager = interf } as T

        /**
         * Renamed on the JVM for the same reason: the passLenth property's generated setter has
         * the same signature. The function can be called both before and after create(): before,
         * it only records the length for create() to read; after, it also restyles the live done
         * button.
         */
        @JvmName("setPassLenth_2")
        fun setPassLenth(lenth:Int) = apply {
            passLenth = lenth
            if(doneTextView != null){
                // For example, deleting the last character (lenth 0) greys the button and takes it
                // out of D-pad focus, while typing one character (lenth 1) makes it white and
                // focusable again.
                if(lenth == 0){
                    doneTextView!!.isFocusable = false
                    doneTextView!!.setTextColor(context.resources.getColor(R.color.white25))
                }else{
                    doneTextView!!.setTextColor(context.resources.getColor(R.color.White))
                    doneTextView!!.isFocusable = true
                }
            }

        } as T

        /**
         * Returns an anonymous Dialog that turns hardware or remote digit keys 0 to 9 into
         * onCharacterClicked calls with the matching digit string.
         */
        protected open fun createDialog(): Dialog {
            return object: Dialog(context, R.style.AppTheme_KeyBoard_Anim) {
                // Digit keys are consumed on key down and typed on key up
                override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
                    // The switch is on event.keyCode, not the keyCode parameter; for the digit
                    // keys both carry the same code.
                    when (event.keyCode) {
                        // This branch has no return of its own and falls through to the trailing
                        // return true, so "0" is typed and consumed like the other digits.
                        KeyEvent.KEYCODE_0 -> {
                            clickManager!!.onCharacterClicked("0")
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
                        // The Y button's key-up is swallowed without typing anything, while its
                        // key-down still goes to the default handling.
                        KeyEvent.KEYCODE_BUTTON_Y -> return true
                        else -> return super.onKeyUp(keyCode,event)
                    }
                    return true
                }
                /**
                 * Returning true for the digits on key down keeps the default handling from acting
                 * on them before onKeyUp types the character.
                 */
                override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
                    when (event.keyCode) {
                        // An empty branch: it exits the when and reaches the final return true, so
                        // 0 is consumed like the other digits.
                        KeyEvent.KEYCODE_0 -> {
                        }
                        KeyEvent.KEYCODE_1 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_2 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_3 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_4 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_5 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_6 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_7 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_8 -> {
                            return true
                        }
                        KeyEvent.KEYCODE_9 -> {
                            return true
                        }
                        else -> return super.onKeyDown(keyCode,event)
                    }
                    return true
                }
            }
        }

        /**
         * All the handlers set up here are closures over the local view and adapter variables. The
         * views are looked up later in this method than some of the handlers that use them, which
         * works because clicks can only arrive after create() has returned and every variable has
         * been assigned.
         */
        open fun create(): Dialog {
            // Stays null when the grid view is missing or the key set is null or empty; every
            // mode-switch handler uses myAdapter!!, so those handlers need a non-empty starting
            // key set.
            var myAdapter: MyAdapter? = null

            val dialog = createDialog()

            var upperCaseText: TextView? = null
            var deleteText: TextView? = null
            var specialText: TextView? = null
            var specialAccentText: TextView? = null

            // The content view must be set before any findViewById below, or every lookup returns
            // null and the buttons are left unwired.
            dialog.setContentView(getContentViewId())
            dialog.setCancelable(isCancelable)

            ResourcesCompat.getFont(context, R.font.gotham_book)
            val gothambold = ResourcesCompat.getFont(context, R.font.gotham_medium)

            val recyclerView: RecyclerView? = dialog.findViewById(R.id.key_board_grid)
            recyclerView?.let {
                it.visibility = View.VISIBLE
                mKeysDataset?.let { array ->
                    if (array.size > 0) {
                        // Ten columns per row: a 40-key set, for example, lays out as 4 rows of
                        // 10.
                        it.layoutManager = GridLayoutManager(context, 10)
                        myAdapter = MyAdapter(array, clickManager!!)
                        it.adapter = myAdapter
                    }
                }
            }

            // The symbols toggle: its current label tells the click handler whether to enter the
            // symbol set or go back to letters.
            specialText = dialog.findViewById(R.id.special)
            specialText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                it.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")
                it.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View) {
                        val btnType = specialText!!.text
                        // Compares the label with the localized specialSymbols text. If it
                        // matches, the keyboard is showing letters and switches to symbols;
                        // otherwise it is already in symbol mode and switches back.
                        if (btnType == (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")){
                            // In symbol mode the upper-case key does nothing useful, so D-pad
                            // focus is rerouted to go straight between delete and this button.
                            upperCaseText!!.isFocusable = false
                            deleteText!!.nextFocusDownId = R.id.special
                            specialText!!.nextFocusUpId = R.id.delete
                            // Coming from upper case, the flag is cleared, so leaving symbols
                            // later restores lower-case letters. For example: upper case, then
                            // symbols, then back gives keyboard_login, not keyboard_login_upper.
                            if(_isUpperCase){
                                specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.lowerCase")
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_inactive)
                                _isUpperCase = false
                                upperCaseText!!.isFocusable = false
                                specialText!!.nextFocusUpId = R.id.delete
                            }else{
                                specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.lowerCase")
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_inactive)
                            }

                            // The accent button's label is reset to its entry text, so from here a
                            // tap on the accent button moves into its own set instead of back to
                            // letters.
                            specialAccentText = dialog.findViewById(R.id.special_accent)
                            specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                            // Both the builder's copy and the adapter's array are replaced, and
                            // notifyDataSetChanged redraws every cell with the new labels.
                            mKeysDataset = context.resources.getStringArray(R.array.keyboard_special_character)
                            myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_special_character)
                            myAdapter!!.notifyDataSetChanged()

                        }else{
                            // Leaving symbol mode undoes the focus rerouting and gives the toggle
                            // back its entry label.
                            upperCaseText!!.isFocusable = true
                            deleteText!!.nextFocusDownId = R.id.upper_case
                            specialText!!.nextFocusUpId = R.id.upper_case
                            specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")
                            // The letter set and the upper-case key's background follow
                            // _isUpperCase, so the keyboard returns in the case it was left in
                            // unless entering symbols cleared the flag.
                            if(_isUpperCase) {
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_active_selector)
                                mKeysDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                                myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                            }else{
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_selector)
                                mKeysDataset = context.resources.getStringArray(R.array.keyboard_login)
                                myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login)
                            }
                            myAdapter!!.notifyDataSetChanged()
                        }
                    }

                })
            }

            deleteText = dialog.findViewById(R.id.delete)
            deleteText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                // A tap removes one character through onDeleteClicked; a long press calls
                // onClearClicked and returns true, which consumes the press so no tap is also
                // delivered.
                it.setOnClickListener { clickManager!!.onDeleteClicked() }
                it.setOnLongClickListener{
                    clickManager!!.onClearClicked()
                    true
                }
            }

            // Toggles between lower- and upper-case letters, always landing back on a letter set.
            upperCaseText = dialog.findViewById(R.id.upper_case)
            upperCaseText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                it.setOnClickListener {
                    if(_isUpperCase) {
                        upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_selector)
                        _isUpperCase = false
                        // Both symbol buttons are reset to their entry labels, so after any case
                        // change either of them moves into its symbol set on the next tap.
                        specialText = dialog.findViewById(R.id.special)
                        specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")
                        specialAccentText = dialog.findViewById(R.id.special_accent)
                        specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                        mKeysDataset = context.resources.getStringArray(R.array.keyboard_login)
                        myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login)
                        myAdapter!!.notifyDataSetChanged()
                    }else{
                        upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_active_selector)
                        _isUpperCase = true
                        specialText = dialog.findViewById(R.id.special)
                        specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")
                        specialAccentText = dialog.findViewById(R.id.special_accent)
                        specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                        mKeysDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                        myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                        myAdapter!!.notifyDataSetChanged()
                    }


                }
            }

            // Works like the symbols toggle above but loads keyboard_special. Its handler also
            // resets the symbols button's label, so switching directly from one symbol set to the
            // other takes one tap.
            specialAccentText = dialog.findViewById(R.id.special_accent)
            specialAccentText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                it.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                it.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View) {
                        val btnType = specialAccentText!!.text
                        // Matching the specialCharacters label means the keyboard is not in this
                        // button's set, so it enters it; otherwise it returns to letters in the
                        // current case.
                        if (btnType == (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")){
                            upperCaseText!!.isFocusable = false
                            deleteText!!.nextFocusDownId = R.id.special
                            specialText!!.nextFocusUpId = R.id.delete
                            if(_isUpperCase){
                                specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.lowerCase")
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_inactive)
                                _isUpperCase = false
                                upperCaseText!!.isFocusable = false
                                specialText!!.nextFocusUpId = R.id.delete
                            }else{
                                specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.lowerCase")
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_inactive)
                            }

                            specialText = dialog.findViewById(R.id.special)
                            specialText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialSymbols")
                            // Loads keyboard_special here, while the button with the
                            // specialSymbols label loads keyboard_special_character.
                            mKeysDataset = context.resources.getStringArray(R.array.keyboard_special)
                            myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_special)
                            myAdapter!!.notifyDataSetChanged()

                        }else{
                            upperCaseText!!.isFocusable = true
                            deleteText!!.nextFocusDownId = R.id.upper_case
                            specialText!!.nextFocusUpId = R.id.upper_case
                            specialAccentText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.specialCharacters")
                            if(_isUpperCase) {
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_active_selector)
                                mKeysDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                                myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login_upper)
                            }else{
                                upperCaseText!!.background = context.resources.getDrawable(R.drawable.keyboard_upper_selector)
                                mKeysDataset = context.resources.getStringArray(R.array.keyboard_login)
                                myAdapter!!.myDataset = context.resources.getStringArray(R.array.keyboard_login)
                            }
                            myAdapter!!.notifyDataSetChanged()
                        }
                    }

                })
            }
            // Keeping this view in doneTextView lets later setPassLenth calls restyle it without
            // looking it up again.
            var doneText: TextView? = dialog.findViewById(R.id.done)

            doneText?.let {
                doneTextView = it
                // Initial state comes from whatever length was set before create(); later changes
                // arrive through setPassLenth.
                if(passLenth == 0){
                    it.setTextColor(context.resources.getColor(R.color.white25))
                    it.isFocusable = false
                }else{
                    it.setTextColor(context.resources.getColor(R.color.White))
                    it.isFocusable = true
                }
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                it.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.done")
                // Checks passLenth again on click, since a touch tap can reach the button even
                // when it is not focusable. With text present, the listener is told to proceed
                // through onNextClicked, then the keyboard closes.
                it.setOnClickListener {
                    if(passLenth > 0){
                        clickManager!!.onNextClicked()
                        dialog.dismiss()
                    }

                }
            }

            val spaceText: TextView? = dialog.findViewById(R.id.space)
            spaceText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold
                it.setOnClickListener {clickManager!!.onCharacterClicked(" ") }
            }


            // The label always names the action the next tap will perform: hide when the password
            // is shown, show when it is hidden.
            var showHideText: TextView? = dialog.findViewById(R.id.show_hide_btn)
            showHideText?.let {
                it.visibility = View.VISIBLE
                it.typeface = gothambold

                if (isPassShowed){
                    it.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.hidePassword")
                    it.isSelected = true
                    it.setTextColor(context.resources.getColor(R.color.Blue))
                }else{
                    it.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.showPassword")
                    it.isSelected = false
                    it.setTextColor(context.resources.getColor(R.color.White))
                }

                // The listener is told the new visibility before the local flag and label change,
                // so onShowClicked(true) means the password should now be displayed.
                it.setOnClickListener {
                    if (isPassShowed){
                        clickManager!!.onShowClicked(false)
                        isPassShowed = false
                        showHideText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.showPassword")
                        showHideText!!.isSelected = false
                        showHideText!!.setTextColor(context.resources.getColor(R.color.White))
                    }else{
                        clickManager!!.onShowClicked(true)
                        isPassShowed = true
                        showHideText!!.text = (context.applicationContext as HBOApplication).getLocals().getText("keyboard.password.hidePassword")
                        showHideText!!.isSelected = true
                        // A focused button keeps white text so it stays readable against the focus
                        // highlight; unfocused, blue marks the selected state.
                        if(showHideText!!.isFocused){
                            showHideText!!.setTextColor(context.resources.getColor(R.color.White))
                        }else{
                            showHideText!!.setTextColor(context.resources.getColor(R.color.Blue))
                        }
                    }

                }

                // Restores the colour rule on focus changes: white while focused, blue when
                // unfocused and selected (password shown), white otherwise.
                it.setOnFocusChangeListener { v, hasFocus ->
                    if(hasFocus){
                            showHideText!!.setTextColor(context.resources.getColor(R.color.White))
                    }else if(showHideText!!.isSelected){
                            showHideText!!.setTextColor(context.resources.getColor(R.color.Blue))
                        }else{
                            showHideText!!.setTextColor(context.resources.getColor(R.color.White))
                        }
                }

            }

            // Starts from the window's existing attributes so only size and gravity change: full
            // width, only as tall as the keyboard, pinned to the bottom of the screen.
            val wmlp = WindowManager.LayoutParams()
            wmlp.copyFrom(dialog.window!!.attributes)
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wmlp.gravity = Gravity.BOTTOM
            dialog.window!!.attributes = wmlp
            return dialog
        }

        /**
         * The single layout that every findViewById in create() searches; a replacement layout
         * would need the same view ids.
         */
        protected fun getContentViewId(): Int {
            return R.layout.pass_keyboard
        }

        /**
         * Divides by the device's display density: at density 2.0, toDP(10) returns 5.0.
         */
        fun toDP(dp: Int): Float {
            return (dp / Resources.getSystem().displayMetrics.density)
        }

        /**
         * Multiplies by the device's display density: at density 2.0, toPX(10) returns 20.0.
         */
        fun toPX(px: Int): Float {
            return (px * Resources.getSystem().displayMetrics.density)
        }
    }
    /**
     * Shows one KeyBoardCell per string in myDataset. myDataset is public and writable, so
     * create() swaps key sets by assigning it and calling notifyDataSetChanged.
     */
    class MyAdapter(var myDataset: Array<String>, private val clickListener: HBOSearchInterfaceListener) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Taken from the parent view the first time a holder is created; it is only read when
         * building cells.
         */
        protected var mContext: Context? = null

        class MyViewHolder(val mKeyBordCharacter: KeyBoardCell) : RecyclerView.ViewHolder(mKeyBordCharacter)

        /**
         * One-shot flag: the first bound cell whose label is "g" requests focus and the flag
         * clears, so later rebinds and key-set swaps never move focus again.
         */
        private var _isToFocus = true

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): MyAdapter.MyViewHolder {
            mContext = parent.context

            val myCustomCell = KeyBoardCell(mContext!!)
            return MyViewHolder(myCustomCell)
        }


        /**
         * Each bind sets the cell's label from the current array and replaces the key view's click
         * listener.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            holder.mKeyBordCharacter.setCharacter(myDataset[position], false)

            // The listener reads myDataset when it runs, not when it was bound, so after a set
            // swap a tap reports the new array's label at that position.
            holder.mKeyBordCharacter.getmKeyView().setOnClickListener {
                clickListener.onCharacterClicked(myDataset.get(position))
            }

            // On first display this gives the D-pad a starting key. If the first key set has no
            // "g", no key takes focus here, and the flag stays set until a later set with "g" is
            // bound.
            if (_isToFocus){
                if(myDataset.get(position) == "g") {
                    holder.mKeyBordCharacter.getmKeyView().requestFocus()
                    _isToFocus = false
                }
            }

        }

        /**
         * Follows the current array, so a swap to a set of a different size changes the grid's row
         * count on the next layout.
         */
        override fun getItemCount() = myDataset.size
    }
}
