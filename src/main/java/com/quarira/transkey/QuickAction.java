/*
 * Shows a popup of caller-supplied item views next to an anchor view, with an arrow pointing at
 * the anchor. The constructor inflates a layout found by resource name and caches its item
 * container, two arrows and outer container. show runs preShow, measures the root and picks an x
 * that keeps the popup on screen. It puts the popup on the side of the anchor with more room, caps
 * the container height when space is short, then sets the arrow and animation before showing.
 * Items are added and cleared with addActionItem and removeAllActionItem.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarira.transkey.crypto.KeyDerivation;

public class QuickAction extends PopupWindows
{
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LayoutInflater inflater;
	private View rootView;
	private ViewGroup itemContainer;
	private LinearLayout popupContainer;
	/**
	 * The same Context given to the superclass, kept here for resource-name lookups.
	 */
	private Context context2;

	/**
	 * Picks the branch in setAnimationStyle; values outside 1 to 5 leave the popup's animation
	 * unchanged.
	 */
	private int animStyle;

	public static final int ANCHOR_IN_SCREEN = 0;
	/**
	 * show uses window coordinates only for this value; any other value uses screen coordinates.
	 */
	public static final int ANCHOR_IN_WINDOW = 1;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;


	public QuickAction(Context context)
	{
		super(context);
		context2 = context;
		inflater = (LayoutInflater) context.getSystemService(KeyDerivation.decode(""));

		setRootViewId(context.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context.getPackageName()));

		animStyle = ANIM_AUTO;
	}

	/**
	 * Set root view.
	 *
	 * @param id Layout resource id
	 */
	public void setRootViewId(int id)
	{

		// Each call replaces all cached views, so items added earlier stay in the old container.
		rootView    = (ViewGroup) inflater.inflate(id, null);
		itemContainer		= (ViewGroup) rootView.findViewById(context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
		arrowDown			= (ImageView) rootView.findViewById(context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
		arrowUp				= (ImageView) rootView.findViewById(context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
		popupContainer		= (LinearLayout) rootView.findViewById(context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));

		// This also records contentView, which lets preShow pass its check.
		setContentView(rootView);
	}

	/**
	 * Set animation style
	 *
	 * @param animStyle animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int animStyle)
	{
		// Takes effect at the next show.
		this.animStyle = animStyle;
	}


	public void addActionItem(View action)
	{
		itemContainer.addView(action);
	}

	public void removeAllActionItem()
	{
		itemContainer.removeAllViews();
	}

	/**
	 * Show quickaction popup. Popup is automatically positioned, on top or bottom of anchor view.
	 *
	 */
	public void show (View anchor, int keyinSend, int maxWidth)
	{
		// A maxWidth of zero or less lets the popup wrap its content.
		preShow(maxWidth);

		int xPos, yPos;

		int[] location = new int[2];

		// default anchor setting...
		if(keyinSend == ANCHOR_IN_WINDOW)
			anchor.getLocationInWindow(location);
		else
			anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight 		= rootView.getMeasuredHeight();
		int rootWidth		= rootView.getMeasuredWidth();

		int screenWidth 	= windowManager.getDefaultDisplay().getWidth();
		int screenHeight	= windowManager.getDefaultDisplay().getHeight();

		// automatically get x coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth)
		{
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} 
		else 
		{
			if (anchor.getWidth() > rootWidth)
			{
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else 
			{
				xPos = anchorRect.left;
			}
		}

		int dyTop			= anchorRect.top;
		int dyBottom		= screenHeight - anchorRect.bottom;

		// show above the anchor only when there is more room above than below
		boolean onTop = dyTop > dyBottom;

		if (onTop) {
			if (rootHeight > dyTop) {
				// not enough room above: pin near the top edge
				yPos = 15;
				// Pins the popup 15 pixels from the top and shrinks the container to the room
				// above minus the anchor height, e.g. 600 - 100 = 500. Heights set here stay on
				// the container's layout params; show never restores them.
				popupContainer.getLayoutParams().height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				// Caps the container at the room below the anchor.
				popupContainer.getLayoutParams().height = dyBottom;
			}
		}

		int arrowIdOnTop = context2.getResources().getIdentifier(KeyDerivation.decode(""), PopupWindows.decrypt(""), context2.getPackageName());
		int arrowIdBelow = context2.getResources().getIdentifier(KeyDerivation.decode(""), PopupWindows.decrypt(""), context2.getPackageName());

		// The arrow offset is the anchor centre relative to the popup's left edge, e.g. 950 - 700
		// = 250.
		updateArrow(onTop ? arrowIdOnTop : arrowIdBelow, anchorRect.centerX() - xPos);

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// With NO_GRAVITY, x and y are the popup's top-left position.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 *
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 * 		  and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop)
	{
		// ANIM_AUTO splits the screen into quarters: e.g. for width 1080, an arrowPos up to 270
		// gets the first pair of styles, 271 to 809 the middle pair, and 810 or more the last
		// pair.
		int arrowPos = requestedX - arrowUp.getMeasuredWidth()/2;

		switch (animStyle) {
			case ANIM_GROW_FROM_LEFT:
				popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
						: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				break;

			case ANIM_GROW_FROM_RIGHT:
				popupWindow.setAnimationStyle((onTop) ? context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
						: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				break;

			case ANIM_GROW_FROM_CENTER:
				popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
						: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				break;

			case ANIM_REFLECT:
				popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
						: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				break;

			case ANIM_AUTO:
				if (arrowPos <= screenWidth/4) {
					popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
							: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				} else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
					popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
							: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				} else {
					popupWindow.setAnimationStyle((onTop) ?	context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()) 
							: context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName()));
				}

				break;
		}
	}

	/**
	 * Set up the arrow and show flag.
	 *
	 * @param whichArrow resource id of the arrow to show
	 * @param requestedX distance from left edge
	 */
	private void updateArrow(int whichArrow, int requestedX)
	{
		// Relies on the measurement done in show; both arrows are treated as this width.
		final int arrowWidth = arrowUp.getMeasuredWidth();

		// arrowUp is shown only when the id matches the looked-up resource; any other id shows
		// arrowDown.
		ImageView showArrow = ((whichArrow == context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName())) ? arrowUp : arrowDown);
		ImageView hideArrow = ((whichArrow == context2.getResources().getIdentifier(PopupWindows.decrypt(""), KeyDerivation.decode(""), context2.getPackageName())) ? arrowDown : arrowUp);

		// The left margin below centres the arrow on requestedX, e.g. 250 - 40/2 = 230. The
		// arrow's layout params must be MarginLayoutParams, or the cast throws.
		showArrow.setVisibility(View.VISIBLE);
		((ViewGroup.MarginLayoutParams)showArrow.getLayoutParams()).leftMargin = requestedX - arrowWidth / 2;

		// INVISIBLE, unlike GONE, keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	
	public View getRootView() {
        return rootView;
    }
}
