/*
 * Builds a top menu bar with five sections, indexed 0 to 4 as home, kids, watchlist, search and
 * settings, which a leanback screen can host as its title view. Focus listeners on the items drive
 * it: focusing an item while the bar is hidden replays the entry animation, and focusing one while
 * it is shown highlights it through seletectSection and reports onSelected. When no item holds
 * focus, the exit animation runs. Clicks report onClicked and record the section in lastDisplay
 * and lastDisplayIndex, which the next entry restores. A kids-mode listener, registered only while
 * the view is attached, calls updateUiMode and rewires focus order and search button size.
 */
package com.talsara.components.top_bar;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.TitleViewAdapter;

import com.talsara.HBOApplication;
import com.talsara.R;
import com.talsara.screens.settings.SettingsManager;
import com.talsara.utils.Tools;

public class HeroZoneView extends RelativeLayout implements TitleViewAdapter.Provider {

	/**
	 * Lets a leanback fragment use this view as its title through getTitleViewAdapter;
	 * getSearchAffordanceView returns null, so no separate search view is handed to the fragment.
	 */
	private final TitleViewAdapter mTitleViewAdapter = new TitleViewAdapter() {
		@Override
		public View getSearchAffordanceView() {
			return null;
		}
	};

	private RelativeLayout globalLayout;
	private ImageView image_region;
	private FrameLayout home_button;
	private FrameLayout topmenu_shadow;
	private TextView home_text;
	private FrameLayout watchlist_button;
	private TextView watchlist_text;
	private FrameLayout kids_button;
	private TextView kids_text;
	private FrameLayout search_button;
	private ImageView search_image;
	private FrameLayout settings_button;
	private ImageView settings_image;

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private onSelectedInterface _mInterface;

	private Context mContext;

	/**
	 * True while the bar counts as shown. Focus listeners and hideBar change it, and click
	 * handlers ignore clicks while it is false.
	 */
	private Boolean visible = true;

	/**
	 * View that entryAnimation refocuses; lastDisplayIndex is the section it highlights. Both
	 * start at home (index 0, no view).
	 */
	private View lastDisplay = null;
	private int lastDisplayIndex = 0;
	/**
	 * While true, every focus listener returns at once: no highlight, no onSelected and no show or
	 * hide animation.
	 */
	private boolean avoid_animation = false;
	/**
	 * Combined with a restricted account on the application object, selects the payment variants
	 * of the entry and exit animators.
	 */
	private boolean restrictedRequired = false;

	/**
	 * In kids mode home, watchlist and settings are hidden, so focus is wired kids ⇄ search with
	 * both outer ends pointing at themselves, the search button widens to 116 by 60, and kids
	 * becomes the remembered section. Leaving kids mode restores the 60 by 60 size and the full
	 * left-to-right chain.
	 */
	private SettingsManager.KidsModeListener listener = new SettingsManager.KidsModeListener() {
		@Override
		public void onModeChanged(boolean is_kids) {
			updateUiMode();
			if (is_kids) {
				lastDisplayIndex = 1;
				kids_text.setNextFocusLeftId(R.id.kids_text);
				kids_text.setNextFocusRightId(R.id.search_button);
				search_button.setLayoutParams(new LinearLayout.LayoutParams(Tools.convertPXtoDP(mContext, 116), Tools.convertPXtoDP(mContext, 60)));
				search_button.setNextFocusRightId(R.id.search_button);
			} else {
				kids_text.setNextFocusLeftId(R.id.home_text);
				kids_text.setNextFocusRightId(R.id.watchlist_text);
				search_button.setLayoutParams(new LinearLayout.LayoutParams(Tools.convertPXtoDP(mContext, 60), Tools.convertPXtoDP(mContext, 60)));
				search_button.setNextFocusRightId(R.id.settings_button);
			}
		}
	};


	public HeroZoneView(Context context) {
		this(context, null);
	}

	public HeroZoneView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Inflates the layout, binds the views, sizes the search button, sets the first highlight and
	 * installs the click and focus listeners; updateUiMode runs last to set texts, logo and
	 * visibility.
	 */
	public HeroZoneView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.herozone, this);

		mContext = context;
		Typeface typeface = ResourcesCompat.getFont(mContext, R.font.gotham_medium);

		image_region = findViewById(R.id.image_region);
		home_button = findViewById(R.id.home_button);
		home_text = findViewById(R.id.home_text);
		watchlist_button = findViewById(R.id.watchlist_button);
		watchlist_text = findViewById(R.id.watchlist_text);
		kids_button = findViewById(R.id.kids_button);
		topmenu_shadow = findViewById(R.id.topmenu_shadow);
		kids_text = (TextView) findViewById(R.id.kids_text);
		search_button = findViewById(R.id.search_button);
		search_image = (ImageView) findViewById(R.id.search_image);
		settings_button = findViewById(R.id.settings_button);
		settings_image = (ImageView) findViewById(R.id.settings_image);
		globalLayout = findViewById(R.id.global_layout);
		// Uses the same two sizes as the kids-mode listener, so the initial layout matches what a
		// later mode change would produce.
		search_button.setLayoutParams(SettingsManager.isKidsMode()? new LinearLayout.LayoutParams(Tools.convertPXtoDP(mContext, 116), Tools.convertPXtoDP(mContext, 60)) : new LinearLayout.LayoutParams(Tools.convertPXtoDP(mContext, 60), Tools.convertPXtoDP(mContext, 60)));

		watchlist_text.setTypeface(typeface);
		home_text.setTypeface(typeface);
		kids_text.setTypeface(typeface);

		if (SettingsManager.isKidsMode()) {
			lastDisplay = kids_button;
			seletectSection(1);
			lastDisplayIndex = 1;
			kids_text.setNextFocusLeftId(R.id.kids_text);
			kids_text.setNextFocusRightId(R.id.search_button);
		} else {
			// lastDisplayIndex is still 0 here, so outside kids mode the bar starts with home
			// highlighted.
			seletectSection(lastDisplayIndex);
			kids_text.setNextFocusLeftId(R.id.home_text);
			kids_text.setNextFocusRightId(R.id.watchlist_text);
		}

		// Each click handler reports its section index and remembers the clicked view, so the next
		// entry animation returns focus to it.
		home_text.setOnClickListener(v -> {
			if(!visible) return;
			if(_mInterface!=null)_mInterface.onClicked(0);
			lastDisplayIndex = 0;
			lastDisplay = home_text;
		});

		kids_text.setOnClickListener(v -> {
			if(!visible) return;
			if(_mInterface!=null)_mInterface.onClicked(1);
			lastDisplayIndex = 1;
			lastDisplay = kids_text;
		});

		watchlist_text.setOnClickListener(v -> {
			if(!visible) return;
			if(_mInterface!=null)_mInterface.onClicked(2);
			lastDisplayIndex = 2;
			lastDisplay = watchlist_text;
		});

		search_button.setOnClickListener(v -> {
			if(!visible) return;
			if(_mInterface!=null)_mInterface.onClicked(3);
			lastDisplayIndex = 3;
			lastDisplay = search_button;
		});

		settings_button.setOnClickListener(v -> {
			if(!visible) return;
			if(_mInterface!=null)_mInterface.onClicked(4);
			lastDisplayIndex = 4;
			lastDisplay = settings_button;
		});

		// Every item's focus listener follows the same pattern, and only the section index and
		// focus rewiring differ between them.
		home_text.setOnFocusChangeListener((v, hasFocus) -> {
			if(avoid_animation) return;
			if(hasFocus){
				setVisibility(VISIBLE);
				// Coming back from hidden runs entryAnimation instead of selecting this item,
				// which highlights and focuses the remembered section rather than the one that
				// gained focus.
				if(!visible){
					visible = true;
					entryAnimation();
				}else{
					seletectSection(0);
					if(_mInterface!=null)_mInterface.onSelected(0);
				}
			}else{
				// All five items are checked so that focus moving between items does not hide the
				// bar; it hides only when focus has left every item.
				if(visible && !home_text.isFocused() && !kids_text.isFocused() && !watchlist_text.isFocused() && !search_button.isFocused() && !settings_button.isFocused()){
					visible = false;
					exitAnimation();
				}
			}
		});
		kids_text.setOnFocusChangeListener((v, hasFocus) -> {
			if(avoid_animation) return;
			if(hasFocus){
				// Right-focus target is reset on every focus gain, because kids mode can change
				// while the bar is on screen.
				if (SettingsManager.isKidsMode()) {
					kids_text.setNextFocusRightId(R.id.search_button);
				} else {
					kids_text.setNextFocusRightId(R.id.watchlist_text);
				}
				setVisibility(VISIBLE);
				if(!visible){
					visible = true;
					entryAnimation();
				}else{
					seletectSection(1);
					if(_mInterface!=null)_mInterface.onSelected(1);
				}

			}else{
				if(visible && !home_text.isFocused() && !kids_text.isFocused() && !watchlist_text.isFocused() && !search_button.isFocused() && !settings_button.isFocused()){
					visible = false;
					exitAnimation();
				}
			}
		});

		watchlist_text.setOnFocusChangeListener((v, hasFocus) -> {
			if(avoid_animation) return;
			if(hasFocus){
				setVisibility(VISIBLE);
				if(!visible){
					visible = true;
					entryAnimation();
				}else{
					seletectSection(2);
					if(_mInterface!=null)_mInterface.onSelected(2);
				}

			}else{
				if(visible && !home_text.isFocused() && !kids_text.isFocused() && !watchlist_text.isFocused() && !search_button.isFocused() && !settings_button.isFocused()){
					visible = false;
					exitAnimation();
				}
			}
		});

		search_button.setOnFocusChangeListener((v, hasFocus) -> {
			if(avoid_animation) return;
			if(hasFocus){
				if (SettingsManager.isKidsMode()) {
					// In kids mode left goes back to kids and right points at itself; otherwise
					// the neighbours are watchlist and settings.
					search_button.setNextFocusLeftId(R.id.kids_text);
					search_button.setNextFocusRightId(R.id.search_button);
				} else {
					search_button.setNextFocusLeftId(R.id.watchlist_text);
					search_button.setNextFocusRightId(R.id.settings_button);
				}
				if(!visible){
					visible = true;
					entryAnimation();
				}else{
					seletectSection(3);
					if(_mInterface!=null)_mInterface.onSelected(3);
				}
			}else{
				if(visible && !home_text.isFocused() && !kids_text.isFocused() && !watchlist_text.isFocused() && !search_button.isFocused() && !settings_button.isFocused()){
					visible = false;
					exitAnimation();
				}
			}
		});

		settings_button.setOnFocusChangeListener((v, hasFocus) -> {
			if(avoid_animation) return;
			if(hasFocus){
				if(!visible){
					visible = true;
					entryAnimation();
				}else{
					seletectSection(4);
					if(_mInterface!=null)_mInterface.onSelected(4);
				}
			}else{
				if(visible && !home_text.isFocused() && !kids_text.isFocused() && !watchlist_text.isFocused() && !search_button.isFocused() && !settings_button.isFocused()){
					visible = false;
					exitAnimation();
				}
			}
		});

		updateUiMode();
	}

	@Override
	public TitleViewAdapter getTitleViewAdapter() {
		return mTitleViewAdapter;
	}

	/**
	 * Suppresses all focus-driven highlighting and animation until set back to false.
	 */
	public void setAvoidAnimation (boolean newAvoid_animation) {
		this.avoid_animation = newAvoid_animation;
	}

	public void setRestrictedRequired(boolean newrestrictedRequired) {
		this.restrictedRequired = newrestrictedRequired;
	}

	/**
	 * Sets the view that the next entry animation focuses; pair it with setLastDisplayIndex so
	 * highlight and focus agree.
	 */
	public void setLastDisplay(View newlastDisplay) {
		this.lastDisplay = newlastDisplay;
	}

	public void setLastDisplayIndex(int newlastDisplayIndex) {
		lastDisplayIndex = newlastDisplayIndex;
	}

	/**
	 * Highlights and focuses the remembered section and refreshes the home and kids titles before
	 * sliding the bar in, so they reflect current localized text.
	 */
	private void entryAnimation(){
		seletectSection(lastDisplayIndex);

		// Second home entry may be null, and then the kids label keeps its previous text.
		if (((HBOApplication) mContext.getApplicationContext()).getHome()[1] != null)
			kids_text.setText(((HBOApplication) mContext.getApplicationContext()).getHome()[1].getTitle().toUpperCase());

		home_text.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("topMenu.option1").toUpperCase());

		if (lastDisplay != null) lastDisplay.requestFocus();
		// Restricted account and restrictedRequired together choose the payment animator;
		// otherwise the plain entry animator is used.
		int animationId = (((HBOApplication) mContext.getApplicationContext()).isRestrictedAccount() && restrictedRequired ? R.animator.top_bar_entry_payment : R.animator.top_bar_entry);
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
				animationId);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation, boolean isReverse) {
			}
		});
		set.setTarget(this);
		set.start();
	}

	/**
	 * Uses the same restricted-account test as entryAnimation, so entry and exit variants stay
	 * paired.
	 */
	private void exitAnimation(){
		int animationId = (((HBOApplication) mContext.getApplicationContext()).isRestrictedAccount() && restrictedRequired ? R.animator.top_bar_exit_payment : R.animator.top_bar_exit);
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
				animationId);
		set.setTarget(this);
		set.start();
	}

	/**
	 * Paints the given section blue (White text or full-alpha icon) and dims the rest (black0
	 * background, white30 text, 0.4 alpha icons), then requests focus on that section's view. Any
	 * index outside 0 to 4 changes nothing.
	 */
	private void seletectSection(int section){
		switch (section){
			case 0: {
				home_button.requestFocus();
				home_button.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
				home_text.setTextColor(mContext.getResources().getColor(R.color.White));
				kids_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				kids_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				watchlist_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				watchlist_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				search_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				search_image.setAlpha(0.4f);
				settings_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				settings_image.setAlpha(0.4f);
				break;
			}
			case 1: {
				kids_text.requestFocus();
				home_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				home_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				kids_button.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
				kids_text.setTextColor(mContext.getResources().getColor(R.color.White));
				watchlist_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				watchlist_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				// In kids mode the search button, the only other visible item, keeps a full-alpha
				// blue icon instead of being dimmed.
				search_button.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.black0):mContext.getResources().getColor(R.color.white0));
				search_image.setImageResource(SettingsManager.isKidsMode() ? R.drawable.search_blue:R.drawable.search_white);
				search_image.setAlpha(SettingsManager.isKidsMode() ? 1f : 0.4f);
				settings_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				settings_image.setAlpha(0.4f);
				break;
			}
			case 2: {
				watchlist_text.requestFocus();
				home_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				home_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				kids_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				kids_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				watchlist_button.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
				watchlist_text.setTextColor(mContext.getResources().getColor(R.color.White));
				search_button.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.black0):mContext.getResources().getColor(R.color.white0));
				search_image.setImageResource(SettingsManager.isKidsMode() ? R.drawable.search_blue:R.drawable.search_white);
				search_image.setAlpha(SettingsManager.isKidsMode() ? 1f : 0.4f);
				settings_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				settings_image.setAlpha(0.4f);
				break;
			}
			case 3: {
				search_button.requestFocus();
				home_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				home_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				// With search selected in kids mode, the kids item shows inverted as White
				// background with Blue text instead of dimmed.
				kids_button.setBackgroundColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.White):mContext.getResources().getColor(R.color.black0));
				kids_text.setTextColor(SettingsManager.isKidsMode()?mContext.getResources().getColor(R.color.Blue):mContext.getResources().getColor(R.color.white30));
				watchlist_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				watchlist_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				search_button.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
				search_image.setImageResource(R.drawable.search_white);
				search_image.setAlpha(1f);
				settings_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				settings_image.setAlpha(0.4f);
				break;
			}
			case 4: {
				settings_button.requestFocus();
				home_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				home_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				kids_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				kids_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				watchlist_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				watchlist_text.setTextColor(mContext.getResources().getColor(R.color.white30));
				search_button.setBackgroundColor(mContext.getResources().getColor(R.color.black0));
				search_image.setAlpha(0.4f);
				settings_button.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
				settings_image.setAlpha(1f);
				break;
			}


		}

	}

	/**
	 * Marks the bar hidden and plays the fast exit animator with no restricted-account check; the
	 * next focus gain on an item plays the entry animation.
	 */
	public void hideBar(){
		visible = false;
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
				R.animator.top_bar_fast_exit);
		set.setTarget(this);
		set.start();
	}

	/**
	 * Y position as a fraction of display height; for example, a Y of -108 on a 1080-pixel display
	 * gives -0.1. A height of 0 returns 0 to avoid dividing by zero.
	 */
	public float getYFraction() {
		final int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		return (height == 0) ? 0 : getY() / height;
	}

	/**
	 * Inverse of getYFraction: a fraction of 0.5 on a 1080-pixel display puts Y at 540. With no
	 * positive height, Y becomes 0.
	 */
	public void setYFraction(float yFraction) {
		final int height = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		setY((height > 0) ? (yFraction * height) : 0);
	}

	public void setSelectedInterface(onSelectedInterface mInterface){
		this._mInterface = mInterface;
	}

	/**
	 * Both methods receive the section index 0 to 4: onSelected when an item gains focus while the
	 * bar is shown, and onClicked when a shown item is clicked.
	 */
	public interface onSelectedInterface{
		public void onSelected(int section);
		public void onClicked(int section);
	}

	/**
	 * Sets the remembered section, its focus view and the highlight in one call; any index outside
	 * 0 to 4 falls back to home.
	 */
	public void setFocusIndex(int index){
		switch (index){
			case 0: {
				lastDisplay = home_text;
				seletectSection(0);
				lastDisplayIndex = 0;
				break;
			}
			case 1: {
				lastDisplay = kids_button;
				seletectSection(1);
				lastDisplayIndex = 1;
				break;
			}
			case 2: {
				lastDisplay = watchlist_text;
				seletectSection(2);
				lastDisplayIndex = 2;
				break;
			}
			case 3: {
				lastDisplay = search_button;
				seletectSection(3);
				lastDisplayIndex = 3;
				break;
			}
			case 4: {
				lastDisplay = settings_button;
				seletectSection(4);
				lastDisplayIndex = 4;
				settings_button.requestFocus();
				break;
			}
			default: {
				lastDisplay = home_text;
				seletectSection(0);
				lastDisplayIndex = 0;
				break;
			}
		}
	}

	/**
	 * Reapplies everything that depends on kids mode and localized text. The constructor and the
	 * kids-mode listener call it, and it does not touch focus or the highlight.
	 */
	public void updateUiMode() {
		watchlist_text.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("topMenu.option3").toUpperCase());
		home_text.setText(((HBOApplication) mContext.getApplicationContext()).getLocals().getText("topMenu.option1").toUpperCase());

		if (((HBOApplication) mContext.getApplicationContext()).getHome()[1] != null)
			kids_text.setText(((HBOApplication) mContext.getApplicationContext()).getHome()[1].getTitle().toUpperCase());
		// Region flag picks the logo family, and kids mode picks its kids variant.
		if (!((HBOApplication) this.getContext().getApplicationContext()).isNordic())
			image_region.setImageResource(SettingsManager.isKidsMode() ? R.drawable.ic_hbo_espa_kids : R.drawable.ic_hbo_espa);
		else
			image_region.setImageResource(SettingsManager.isKidsMode() ? R.drawable.ic_hbo_nordic_kids : R.drawable.ic_hbo_nordic);

		// In kids mode only the kids and search items stay visible.
		home_button.setVisibility(SettingsManager.isKidsMode()?GONE:VISIBLE);
		home_text.setVisibility(SettingsManager.isKidsMode()?GONE:VISIBLE);
		watchlist_button.setVisibility(SettingsManager.isKidsMode()?GONE:VISIBLE);
		watchlist_text.setVisibility(SettingsManager.isKidsMode()?GONE:VISIBLE);
		settings_button.setVisibility(SettingsManager.isKidsMode()?GONE:VISIBLE);

		globalLayout.setBackgroundColor(SettingsManager.isKidsMode() ? mContext.getResources().getColor(R.color.White) : mContext.getResources().getColor(R.color.DarkGray));
		topmenu_shadow.setBackground(SettingsManager.isKidsMode() ? mContext.getResources().getDrawable(R.drawable.top_bar_shadow_blue_kids) : mContext.getResources().getDrawable(R.drawable.top_bar_shadow_grey_adult));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach and removing on detach keeps the listener active only while the
		// view is in a window.
		SettingsManager.addKidsModeListener(listener);
	}

	@Override
	protected void onDetachedFromWindow() {
		SettingsManager.removeKidsModeListener(listener);
		super.onDetachedFromWindow();
	}
}
