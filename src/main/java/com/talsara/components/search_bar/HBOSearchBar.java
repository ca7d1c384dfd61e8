/*
 * A search bar view for a D-pad driven leanback screen. It inflates its own layout and wires the
 * text editor so that a click while the editor is focused opens a custom keyboard dialog, whose
 * key callbacks rewrite the editor text directly. Each text change posts a runnable that hands the
 * editor text to the SearchBarListener, but only when it differs from the stored query. Kids mode,
 * read from SettingsManager, picks blue or white colours at several points. Speech-recognition
 * flags suppress query updates until stopRecognition restores the saved query. A SoundPool is
 * built on attach and released on detach, and child lookups happen in onFinishInflate, which must
 * run before any editor-based method.
 */
package com.talsara.components.search_bar;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;

import com.talsara.R;
import com.talsara.keyboard.SearchKeyBoard;
import com.talsara.screens.settings.SettingsManager;

/**
 * Search bar with a text editor that opens the app's own search keyboard
 * when clicked, and reports query changes to a {@link SearchBar.SearchBarListener}.
 */
public class HBOSearchBar extends RelativeLayout {

    static final String TAG = SearchBar.class.getSimpleName();


    /**
     * Search Bar Listener.
     */
    SearchBar.SearchBarListener mSearchBarListener;

    /**
     * Search query text.
     */
    String mSearchQuery;

    /**
     * Bound to the looper of the thread that builds the view. It defers query delivery, keyboard
     * creation and sound playback until the current event finishes.
     */
    final Handler mHandler = new Handler();

    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow, so it is only usable
     * while the view is attached.
     */
    SoundPool mSoundPool;
    /**
     * Maps a raw resource id to the sound id that SoundPool.load returned for it.
     */
    SparseIntArray mSoundMap = new SparseIntArray();

    private Drawable mBarBackground;

    private String mTitle;
    private Drawable mBadgeDrawable;
    private ImageView mBadgeView;
    /**
     * While true, editor text changes are not forwarded as query changes, so text shown during
     * recognition never reaches the listener.
     */
    boolean mRecognizing = false;
    private boolean mListening;
    private final int mTextColor;
    private final int mTextColorSpeechMode;
    private final Context mContext;
    private int mBackgroundAlpha;
    private int mBackgroundSpeechAlpha;
    private AudioManager mAudioManager;
    /**
     * Assigned in onFinishInflate; every method that touches the editor depends on that lookup
     * having run.
     */
    SearchEditText mSearchTextEditor;
    private SearchBar.SearchBarPermissionListener mPermissionListener;
    static final boolean DEBUG = false;
    private final int mTextHintColor;
    private String mHint;
    private final int mTextHintColorSpeechMode;
    private Typeface gotham_book,gotham_medium;
    /**
     * Frame whose background colour marks the editor state: blue when focused or clicked,
     * otherwise blue in kids mode and white in other modes.
     */
    FrameLayout text_selector;

    /**
     * Arguments passed to SoundPool.play: no looping, priority 1, normal rate and full volume on
     * both channels.
     */
    static final int DO_NOT_LOOP = 0;
    static final int DEFAULT_PRIORITY = 1;
    static final float DEFAULT_RATE = 1.0f;
    static final float FULL_LEFT_VOLUME = 1.0f;
    static final float FULL_RIGHT_VOLUME = 1.0f;

    public HBOSearchBar(Context context) {
        this(context, null);
    }

    public HBOSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads fonts and colours, then inflates the layout with this view as its attached root.
     * onFinishInflate only runs when this view is itself inflated from XML, so the child lookups
     * done there rely on XML inflation.
     */
    public HBOSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        gotham_book = ResourcesCompat.getFont(mContext, R.font.gotham_book);
        gotham_medium = ResourcesCompat.getFont(mContext, R.font.gotham_medium);

        Resources r = getResources();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_search_bar, this, true);


        setBackgroundColor(Color.TRANSPARENT);
        setClipChildren(false);

        // Starting from an empty query means an empty editor text matches it, so the listener is
        // not told about an empty query at startup.
        mSearchQuery = "";

        mTextColorSpeechMode = r.getColor(R.color.lb_search_bar_text_speech_mode);
        // The kids-mode check happens once, at construction, for this field.
        if (SettingsManager.isKidsMode()){
            mTextColor = r.getColor(R.color.Blue);
        }
        else  {
            mTextColor = r.getColor(R.color.white100);
        }

        mBackgroundSpeechAlpha = r.getInteger(R.integer.lb_search_bar_speech_mode_background_alpha);
        mBackgroundAlpha = r.getInteger(R.integer.lb_search_bar_text_mode_background_alpha);
        mTextHintColorSpeechMode = r.getColor(R.color.lb_search_bar_hint_speech_mode);
        mTextHintColor = r.getColor(R.color.lb_search_bar_hint);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RelativeLayout items = (RelativeLayout) findViewById(R.id.lb_search_bar_items);
        // The bar background is kept from the inflated items container.
        mBarBackground = items.getBackground();

        mSearchTextEditor = (SearchEditText) findViewById(R.id.lb_search_text_editor);

        mSearchTextEditor.setTypeface(gotham_book);

        mBadgeView = (ImageView) findViewById(R.id.lb_search_bar_badge);
        text_selector = findViewById(R.id.text_selector);
        // Initial selector colour follows kids mode and is changed later by click and focus
        // events.
        if (SettingsManager.isKidsMode()){
            text_selector.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));

        }
        else {
            text_selector.setBackgroundColor(mContext.getResources().getColor(R.color.White));
        }



        // badge
        if (null != mBadgeDrawable) {
            // Applies a badge set through setBadgeDrawable before inflation, when the badge view
            // did not yet exist; visibility is left as the layout defines it.
            mBadgeView.setImageDrawable(mBadgeDrawable);
        }

        // The keyboard only opens when the editor already has focus, so the first D-pad move onto
        // the editor focuses it and a later click opens the keyboard.
        mSearchTextEditor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchTextEditor.hasFocus()) {
                    showNativeKeyboard();
                    text_selector.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
                }
            }
        });

        // The cursor is shown only while focused. On gaining focus the caret jumps to the end,
        // e.g. for "abc" the selection becomes 3.
        mSearchTextEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSearchTextEditor.setCursorVisible(hasFocus);

                if (hasFocus) {
                    if (mSearchTextEditor.getText() != null) {
                        mSearchTextEditor.setSelection(mSearchTextEditor.getText().length());
                    }
                    text_selector.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));

                } else {

                    // On losing focus the selector returns to its mode colour.
                    text_selector.setBackgroundColor(SettingsManager.isKidsMode() ?
                            mContext.getResources().getColor(R.color.Blue) :
                            mContext.getResources().getColor(R.color.White));
                }

                updateUi(hasFocus);
            }
        });

        // D-pad up moves the caret to the start and down moves it to the end. Returning false lets
        // the event continue, so normal focus navigation still happens.
        mSearchTextEditor.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSearchTextEditor.hasFocus()) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            mSearchTextEditor.setSelection(0);
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            mSearchTextEditor.setSelection(mSearchTextEditor.getText() != null && mSearchTextEditor.getText().length() > 0 ? mSearchTextEditor.getText().length() : 0);
                        }
                    }
                }

                return false;
            }
        });


        // Reads the editor text when it runs, not when posted, so several changes within one loop
        // pass deliver only the latest text.
        final Runnable mOnTextChangedRunnable = new Runnable() {
            @Override
            public void run() {
                setSearchQueryInternal(mSearchTextEditor.getText().toString());
            }
        };

        // The keyboard callbacks replace the whole text with setText, which resets the selection.
        // This watcher puts the caret back next to the edit point.
        mSearchTextEditor.addTextChangedListener(new TextWatcher() {
            private int index = 0;
            private int oldSize = 0;
            private int newSize = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the caret and length before the change; afterTextChanged compares them
                // with the new length.
                index = mSearchTextEditor.getSelectionStart();
                oldSize = mSearchTextEditor.getText().length();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mRecognizing) {
                    // Removing before posting keeps at most one pending delivery.
                    mHandler.removeCallbacks(mOnTextChangedRunnable);
                    mHandler.post(mOnTextChangedRunnable);
                    mSearchTextEditor.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                newSize = mSearchTextEditor.getText().length();
                if (newSize > 0) {
                    // Same length keeps the caret, a longer text moves it one right and a shorter
                    // one moves it one left, clamped to 0..newSize. For example, inserting "x"
                    // into "abc" at caret 1 gives length 4 and caret 2, just after the "x".
                    mSearchTextEditor.setSelection(Math.max(0, Math.min(newSize, oldSize == newSize ? index : oldSize < newSize ? index + 1 : index - 1)));
                } else {
                    mSearchTextEditor.setSelection(0);
                }


            }
        });

        // Private options passed to the input method; their meaning is defined by the receiving
        // IME.
        mSearchTextEditor.setPrivateImeOptions("EscapeNorth=1;VoiceDismiss=1;");

        // Applies text colour and hint once the children exist.
        updateUi(hasFocus());
        updateHint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Up to two sounds can play at once on the system stream; a new pool is built on each
        // attach.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        loadSounds(mContext);
    }

    public void setFocus(){
        mSearchTextEditor.requestFocus();
    }

    /**
     * Stops speech recognition and releases the sound pool.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Recognition is stopped before the pool is released.
        stopRecognition();

        mSoundPool.release();
        super.onDetachedFromWindow();
    }


    public void setSearchBarListener(SearchBar.SearchBarListener listener) {
        mSearchBarListener = listener;
    }

    /**
     * Set search query to be displayed.
     * @param query to be displayed.
     */
    public void setSearchQuery(String query) {
        // Stopping recognition first means mRecognizing is off when setText fires the watcher. The
        // direct internal call then notifies the listener at once, and the runnable posted by the
        // watcher later finds the same query and returns early.
        stopRecognition();
        mSearchTextEditor.setText(query);
        setSearchQueryInternal(query);
    }

    void setSearchQueryInternal(String query) {
        // TextUtils.equals accepts nulls and treats two nulls as equal; a repeated query causes no
        // listener call.
        if (TextUtils.equals(mSearchQuery, query)) {
            return;
        }
        mSearchQuery = query;
        if (null != mSearchBarListener) {
            mSearchBarListener.onSearchQueryChange(query);
        }
    }

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
    }

    private void updateHint() {
    }

    /**
     * Sets the title of the SearchBar.
     * @param title to be displayed on the SearchBar.
     */
    public void setTitle(String title) {
        mTitle = title;
        updateHint();
    }

    /**
     * Get the search bar title.
     */
    public String getTitle() {
        return mTitle;
    }

    public CharSequence getHint() {
        return mHint;
    }

    /**
     * Sets the badge drawable which will be shown on the SearchBar.
     * @param drawable to be shown on the SearchBar.
     */
    public void setBadgeDrawable(Drawable drawable) {
        // Before inflation only the drawable is stored, and onFinishInflate applies it. After
        // inflation a null drawable hides the badge view and a non-null one shows it.
        mBadgeDrawable = drawable;
        if (null != mBadgeView) {
            mBadgeView.setImageDrawable(drawable);
            if (null != mBadgeDrawable) {
                mBadgeView.setVisibility(View.VISIBLE);
            } else {
                mBadgeView.setVisibility(View.GONE);
            }
        }
    }

    public Drawable getBadgeDrawable() {
        return mBadgeDrawable;
    }

    void showNativeKeyboard() {
        // Posted so the dialog is created after the click handler returns. Each call builds and
        // shows a new keyboard dialog.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                final Dialog searchKeyBoard = new SearchKeyBoard.Builder(mContext)
                        .setClickInterface(new HBOSearchInterfaceListener() {
                            @Override
                            public void onCharacterClicked(String character) {
                                // Inserts the character at the caret. For "ab" with caret 1, "x"
                                // gives "axb" and the watcher places the caret at 2. At the end of
                                // the text both branches produce the same string.
                                int index = mSearchTextEditor.getSelectionStart();
                                int lenght = mSearchTextEditor.getText().length();

                                String text = mSearchTextEditor.getText().toString();
                                String first = text.substring(0, index);
                                String second = text.substring(index);

                                if (index < lenght) {
                                    mSearchTextEditor.setText(first + character + second);
                                } else {
                                    mSearchTextEditor.setText(text + character);
                                }

                                mSearchTextEditor.setCursorVisible(true);

                            }

                            @Override
                            public void onShowClicked(boolean val) {

                            }

                            @Override
                            public void onDeleteClicked() {
                                // Nothing is deleted when the caret is at the start.
                                if (mSearchTextEditor.getSelectionStart() == 0) {
                                    return;
                                }

                                // With two or more characters, the one before the caret is
                                // removed. For "abc" with caret 2, "a" + "c" gives "ac" and the
                                // watcher moves the caret to 1. With the caret at the end, the
                                // last character is dropped. A single character is cleared
                                // whatever the caret.
                                if (mSearchTextEditor.getText() != null && mSearchTextEditor.getText().length() > 1) {

                                    int index = mSearchTextEditor.getSelectionStart();
                                    int lenght = mSearchTextEditor.getText().length();
                                    String text = mSearchTextEditor.getText().toString();
                                    String first = text.substring(0, index);
                                    String second = text.substring(index);

                                    if (index > 0 && index < mSearchTextEditor.getText().length()) {
                                        mSearchTextEditor.setText(first.substring(0, index - 1) + second);
                                    } else {
                                        mSearchTextEditor.setText("" + text.substring(0, lenght - 1));
                                    }

                                } else {
                                    mSearchTextEditor.setText("");
                                }

                                mSearchTextEditor.setCursorVisible(true);
                            }

                            @Override
                            public void onClearClicked() {
                                mSearchTextEditor.setText("");
                                mSearchTextEditor.setCursorVisible(true);
                            }

                            @Override
                            public void onNextClicked() {

                            }
                        })
                        .setKeysDataset(mContext.getResources().getStringArray(R.array.keyboard_search))
                        .create();

                searchKeyBoard.show();

            }
        });
    }

    /**
     * Stops recognizing speech if SearchBar is in recognizing state and restores
     * the last query and hint.
     */
    public void stopRecognition() {
        // Does nothing unless recognizing. The editor text is restored while mRecognizing is still
        // true, so the watcher does not report the restored text as a change.
        if (!mRecognizing) {
            return;
        }

        mSearchTextEditor.setText(mSearchQuery);
        mSearchTextEditor.setHint(mHint);
        mRecognizing = false;
        if (mListening) {
            mListening = false;
        }
    }

    /**
     * Sets the listener asked to request the audio permission.

     * @param listener to notify if it should ask for permissions
     */
    public void setPermissionListener(SearchBar.SearchBarPermissionListener listener) {
        mPermissionListener = listener;
    }

    /**
     * Starts speech recognition.
     */
    public void startRecognition() {
        // Repeated calls while recognizing are ignored, and the bar takes focus before the
        // permission check.
        if (mRecognizing) {
            return;
        }

        if (!hasFocus()) {
            requestFocus();
        }

        if (getContext().checkCallingOrSelfPermission(RECORD_AUDIO) !=
                PERMISSION_GRANTED) {

            // Without the microphone permission, API 23 and later delegate to the permission
            // listener when one is set; otherwise a toast is shown. Either way recognition is not
            // entered.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !(null == mPermissionListener)) {
                mPermissionListener.requestAudioPermission();
                return;
            } else {
                Toast.makeText(mContext, "Mic permission is required for this feature", Toast.LENGTH_LONG).show();
                return;
            }

        }

        // The flag is set before the editor is cleared, so clearing the text does not send an
        // empty query to the listener.
        mRecognizing = true;
        mSearchTextEditor.setText("");
        // Builds a free-form speech recognition request that asks for partial results.
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        mListening = true;
    }

    void updateUi(boolean hasFocus) {
        // The colour depends only on kids mode at call time, so a mode change shows up on the next
        // focus change.
        mSearchTextEditor.setTextColor(mContext.getResources().
                getColor(SettingsManager.isKidsMode() ? R.color.Blue : R.color.white100));
        updateHint();
    }

    /**
     * Empty or null queries are not submitted, and nothing happens without a listener.
     */
    void submitQuery() {
        if (!TextUtils.isEmpty(mSearchQuery)) {
            if (null != mSearchBarListener) {
                mSearchBarListener.onSearchQuerySubmit(mSearchQuery);
            }
        }
    }

    private void loadSounds(Context context) {
        // Each raw resource is loaded once per attach. SoundPool loads asynchronously, so a sound
        // played right after loading may not be ready.
        int[] res = {R.raw.lb_voice_failure, R.raw.lb_voice_open, R.raw.lb_voice_no_input, R.raw.lb_voice_success};
        for (int resId : res) {
            mSoundMap.put(resId, mSoundPool.load(context, resId, 1));
        }
    }

    private void play(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // SparseIntArray.get returns 0 for an id that was never loaded.
                int id = mSoundMap.get(resId);
                mSoundPool.play(id,
                        FULL_LEFT_VOLUME,
                        FULL_RIGHT_VOLUME,
                        DEFAULT_PRIORITY,
                        DO_NOT_LOOP,
                        DEFAULT_RATE);
            }
        });
    }

    void playSearchOpen() {
        play(R.raw.lb_voice_open);
    }

    void playSearchFailure() {
        play(R.raw.lb_voice_failure);
    }

    private void playSearchNoInput() {
        play(R.raw.lb_voice_no_input);
    }

    void playSearchSuccess() {
        play(R.raw.lb_voice_success);
    }

    @Override
    public void setNextFocusDownId(int id) {
        // Forwarded to the editor, so D-pad down from the text field moves to the given view
        // rather than being decided by the container.
        mSearchTextEditor.setNextFocusDownId(id);
    }

    /**
     * Callbacks the keyboard dialog invokes for its keys. This bar acts on character, delete and
     * clear, and leaves show and next empty.
     */
    public interface HBOSearchInterfaceListener {

        public void onCharacterClicked(String string);

        public void onDeleteClicked();

        public void onNextClicked();

        public void onShowClicked(boolean val);

        public void onClearClicked();
    }

}
