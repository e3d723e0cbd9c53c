/*
 * Builds the action strip shown over an article: a share button on the left and, for articles that
 * have answers, a centred flip label. Both clicks go to the hosting activity. Measuring fixes the
 * button size, and layout places the children using themed padding percentages picked by screen
 * orientation. onDestroyView drops the held references.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

public class ArticleActionsBoxView extends FrameLayout {
	
	protected Context context;
	protected ThemeProperties properties;
	
	protected ImageButton shareButton;
	protected TextView flipText;
	
	/**
	 * The context must be an ArticleBaseActivity, since it is cast to one for the click handlers;
	 * any other context throws ClassCastException here.
	 */
	public ArticleActionsBoxView(Context context, final Article article, ThemeProperties props) {
		super(context);
		
		this.context = context;
		this.properties = props;
		
		// The drawable is looked up by name in the article's collection package; if no drawable
		// has that name, getIdentifier returns 0 and the view is left without a background.
		setBackgroundResource(
			context.getResources().getIdentifier(
				properties.getString("actionsBox_land_background"), // TODO: get the right resource depending on the screen or orientation. 
				"drawable", 
				article.getCollection().getBundleId()
			)
		);
		
		// Action needed to change Activity
		final ArticleBaseActivity baseActivity = (ArticleBaseActivity) context;
		
		shareButton = new ImageButton(context);
		
		FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		shareButton.setLayoutParams(lps);
		
		// The button's image is set as its background drawable, resolved the same way as the strip
		// background.
		shareButton.setBackgroundResource(
			context.getResources().getIdentifier(
				properties.getString("actionsBox_land_btnShare"), // TODO: get the right resource depending on the screen or orientation. 
				"drawable", 
				article.getCollection().getBundleId()
			)
		);
		
		// Share is delegated to the activity with the article captured at construction.
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				baseActivity.triggerShare(article);	
			}
		});
		
		addView(shareButton);
		
		// Without answers flipText stays null, and onMeasure and onLayout skip it.
		if (article.hasAnswers()) {
		
			// Text Views for the front side of the card. FLIP - TODO load these parts lazyly.
			restoreTextViews();
			
			flipText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					baseActivity.showBSide(article);	
				}
			});
			
		}
	
	}
	
	/**
	 * Any earlier label is removed first, so repeated calls keep a single flip label among the
	 * children.
	 */
	protected void restoreTextViews() {
		
		if (flipText != null) {
			removeView(flipText);
			flipText = null;
		}
		
		flipText = new TextView(context);
		FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		flipText.setLayoutParams(textBoxContentsLayoutParams);
		flipText.setTextColor(getResources().getColor(R.color.flip_text));
		flipText.setTextSize(ViewsUtils.getTextSize(30)); // TODO get from percent?
		flipText.setText(R.string.flip);
		
		addView(flipText);
		
	}
	
	/**
	 * The orientation comes from ScreenUtils rather than from this view's own bounds, so it
	 * selects the "port" or "land" theme keys.
	 */
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		
		final int width = right - left;
		final int height = bottom - top;
		int theLeft = 0, theTop = 0, theWidth = 0, theHeight = 0;
		
		String orientation;
		if (ScreenUtils.getScreen(context).isPortrait()) {
			orientation = "port";
		} else {
			orientation = "land";
		}
		
		// Percentages are fractions of this view's width, for example 0.05 of 400 px gives 20 px
		// of padding.
		float padd_left_perc = properties.getPercent("actionsBox_"+orientation+"_paddingleft");
		int padd_left = (int) (width * padd_left_perc);
		
		float padd_right_perc = properties.getPercent("actionsBox_"+orientation+"_paddingright");
		int padd_right = (int) (width * padd_right_perc);
		
		// Set content's padding.
		setPadding(padd_left, 0, padd_right, 0);
		
		// The button sits at the left padding and is centred vertically: with height 100 and a
		// measured height of 48, top is 26 and bottom is 74.
		theLeft = padd_left; theTop = (height/2) - (shareButton.getMeasuredHeight()/2);
		theWidth = theLeft + shareButton.getMeasuredWidth();
		theHeight = theTop + shareButton.getMeasuredHeight();
		shareButton.layout(theLeft, theTop, theWidth, theHeight);	

		// Flip action, centered
		if (flipText != null) {
			// Centred on both axes: with width 400 and text width 100, left is 150 and right is
			// 250.
			theLeft = (width/2) - (flipText.getMeasuredWidth()/2);
			theTop = (height/2) - (flipText.getMeasuredHeight()/2);
			theWidth = theLeft + flipText.getMeasuredWidth();
			theHeight = theTop + flipText.getMeasuredHeight();
			flipText.layout(theLeft, theTop, theWidth, theHeight);
		}
		
	}
	
	/**
	 * The explicit child measures after the super call override whatever size the super pass gave
	 * the children; the button is forced to exactly 48 px square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Runs first, as it measures every child again at its natural size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// For ActionButtons: fixed size of 48
		measureChildWithMargins(shareButton, 
			MeasureSpec.makeMeasureSpec(48, MeasureSpec.EXACTLY), 0, 
			MeasureSpec.makeMeasureSpec(48, MeasureSpec.EXACTLY), 0);
        
        // UNSPECIFIED lets the label take its natural text size.
        if (flipText != null) {
        	measureChildWithMargins(flipText, 
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, 
        		MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        }
	}
	
	/**
	 * After this, onMeasure and onLayout would dereference null fields, so call it only once the
	 * view will not be measured or laid out again.
	 */
	public void onDestroyView() {
		
		properties = null;
		shareButton = null;
		flipText = null;
		
	}
	
}
