/*
 * Abstract full-size article container. It paints the themed container colour and can add a
 * background image and an action strip, then places each child from theme percentages for the
 * current orientation. The background is picked at random from the article's collection. A
 * drawable bundled under its name is used if present, either tiled for patterns or decoded at
 * screen size. Otherwise it is fetched remotely through ImageDisplayer. onDestroyView recycles the
 * bitmap and releases the children.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.Utils;

abstract public class ArticleView extends FrameLayout {
	
	private static final String TAG = "ArticleView";
	
	protected Context context;
	protected Article article;
	
	protected ThemeProperties properties;
	/**
	 * Only stored and exposed through getAdsHeightDpis in this class.
	 */
	protected int adsHeightDpis = 0;
	
	protected ImageView backgroundBox;
	protected ArticleActionsBoxView actionsBoxView;

	public ArticleView(Context context, 
			Article article, 
			ThemeProperties properties, 
			boolean setActionsBox, 
			boolean setBackgroundBox,
			int adsHeightDpis) {
		
		super(context);
		
		this.context = context;
		this.article = article;
		this.properties = properties;
		this.adsHeightDpis = adsHeightDpis;
		
		// Screen root - Available size for generating background changes
		setBackgroundColor(Color.parseColor(properties.getString("container_backgroundColor")));

		if (setBackgroundBox) {
			
			// We will get the random Background instance from collection
			Background rndBackground = article.getCollection().getRandomBackground();
			
			Screen mScreen = ScreenUtils.getScreen(context);
			
			// Patterns use a plain ImageView because they are shown as a tiled background
			// drawable; other images go into a BottomRightImageView as image content.
			if (rndBackground != null) {
				if (rndBackground.isPattern()) {
					backgroundBox = new ImageView(context);
				} else {
					backgroundBox = new BottomRightImageView(context);
				}
				
				// Get image resource id
				int backgroundResourceId = context.getResources().getIdentifier(
					rndBackground.getResourceName(), "drawable", article.getCollection().getBundleId());
				// An id of 0 means no bundled drawable has that name. ImageDisplayer resolves the
				// same id again, finds 0, and loads the external path, as a tiled background for
				// patterns or as the image otherwise.
				if (backgroundResourceId == 0) {
					FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT
					);
					backgroundBox.setLayoutParams(imageBoxContentsLayoutParams);
					
					// It is an online source, so we do not use built-in id in setBitmap source.
					ImageDisplayer.getInstance().displayBackgroundImage(context, rndBackground, article, backgroundBox);
				} else {
					
					if (rndBackground.isPattern()) {
						// The catch covers decodeResource failing on the resolved id; the tile
						// then is never set and the box stays empty.
						try {
							// 0. Prepare bitmap drawable
							BitmapDrawable tile = new BitmapDrawable(
								BitmapFactory.decodeResource(
									context.getResources(), 
									context.getResources().getIdentifier(
										rndBackground.getResourceName(), 
										"drawable", 
										article.getCollection().getBundleId()
									)
								)
							);
							
							// 1. Set horizontal repeat
							tile.setTileModeX(Shader.TileMode.REPEAT);
							// 2. Set vertical repeat mode
							tile.setTileModeY(Shader.TileMode.REPEAT);
							// 3. Put the tile Drawable as the background of the ImageView
							try {
								// A tile repeated on both axes fills whatever bounds
								// layoutWithPercents later gives the box.
								backgroundBox.setBackgroundDrawable(tile);
							} catch (OutOfMemoryError e) {
						        Log.i(TAG, "backgroundBox.setBackgroundDrawable(tile), OutOfMemoryError: " + e.getMessage());
							} catch (Exception e) {
						        Log.i(TAG, "backgroundBox.setBackgroundDrawable(tile), Throwable: " + e.getMessage());
							}
						} catch (android.content.res.Resources.NotFoundException e) {
					        Log.i(TAG, "ArticleView, Resources.NotFoundException, " + e.getMessage());
						}
					} else {
						// The bitmap is requested at the screen's full width and height, not at
						// the box's percentage size.
						int reqWidth = mScreen.getWidth();
						int reqHeight = mScreen.getHeight();
						Bitmap bmp = Utils.decodeSampledBitmapFromResource(context.getResources(), 
							backgroundResourceId, reqWidth, reqHeight);
						
						// Put the background to ImageView
						try {
							backgroundBox.setImageBitmap(bmp);
						} catch (OutOfMemoryError e) {
					        Log.i(TAG, "backgroundBox.setImageBitmap(bmp), OutOfMemoryError: " + e.getMessage());
						} catch (Exception e) {
					        Log.i(TAG, "backgroundBox.setImageBitmap(bmp), Throwable: " + e.getMessage());
						}
					}
				}
			} else { // Just to avoid some null pointer exception
				// An empty box keeps backgroundBox non-null, so it is still added and laid out.
				backgroundBox = new BottomRightImageView(context);
			}
			
			// Added before the action strip, so the strip is drawn above it.
			addView(backgroundBox);
		}
		
		if (setActionsBox) {
			actionsBoxView = new ArticleActionsBoxView(context, article, properties);
			addView(actionsBoxView);
		}

	}
	
	/**
	 * The super call lays out children first; customLayout then places each one again with its own
	 * bounds.
	 */
	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		final int width = right - left;
		final int height = bottom - top;
		// Orientation comes from this view's own bounds, and a square counts as portrait: 720x1280
		// gives "port", 1280x720 gives "land".
		boolean isPortrait = (height >= width) ? true : false;
		
		if (isPortrait) {
			customLayout("port", width, height);
		} else {
			customLayout("land", width, height);
		}
		
		// Bring the actionsBox on top of all elements
		if (actionsBoxView != null) {
			// Moving the strip to the end of the child list keeps it drawn over any children added
			// later.
			actionsBoxView.bringToFront();
		}
		
	}
	
	/**
	 * Theme keys combine the element name, the orientation and the dimension; subclasses can
	 * override this to place their own children, calling through to keep these two.
	 */
	protected void customLayout(String orientation, final int width, final int height) {
		
		if (backgroundBox != null) {
			layoutWithPercents(backgroundBox, width, height,
				properties.getPercent(null, "backgroundBox", orientation, "left"),
				properties.getPercent(null, "backgroundBox", orientation, "top"), 
				properties.getPercent(null, "backgroundBox", orientation, "width"), 
				properties.getPercent(null, "backgroundBox", orientation, "height")
			);
		}
		
		if (actionsBoxView != null) {
			layoutWithPercents(actionsBoxView, width, height,
				properties.getPercent(null, "actionsBox", orientation, "left"),
				properties.getPercent(null, "actionsBox", orientation, "top"), 
				properties.getPercent(null, "actionsBox", orientation, "width"), 
				properties.getPercent(null, "actionsBox", orientation, "height")
			);
		}
		
	}
	
	/**
	 * Percentages are fractions of the parent size, truncated to int: with width 720, left 0.1 and
	 * width 0.8, the child spans 72 to 648.
	 */
	protected void layoutWithPercents(View child, final int width, final int height,
			float percentLeft, float percentTop, float percentWidth, float percentHeight) {
		
		int left = (int) (width * percentLeft);
		int top = (int) (height * percentTop);
		int right = (int) (left + (width * percentWidth));
		int bottom = (int) (top + (height * percentHeight));
		
		child.layout(left, top, right, bottom);
		
	}

	public ThemeProperties getProperties() {
		return properties;
	}
	
	public int getAdsHeightDpis() {
		return adsHeightDpis;
	}

	public void setProperties(ThemeProperties props) {
		this.properties = props;
	}
	
	/**
	 * After this call properties is null and customLayout would fail, so the view must not be laid
	 * out again.
	 */
	public void onDestroyView() {
		
		Log.i(TAG, "onDestroyView()");
		
		// Release references and bitmaps held by this view.
		context = null;
		article = null;
		
		properties = null;

		if (backgroundBox != null) {
			try {
				// Recycles the bitmap shown as image content; a tiled pattern set as background is
				// only detached by the next lines.
				if (backgroundBox.getDrawable() != null) {
					((BitmapDrawable) backgroundBox.getDrawable()).getBitmap().recycle();
				}
				backgroundBox.setImageDrawable(null);
				backgroundBox.setBackgroundDrawable(null);
			} catch (NullPointerException e) {
				Log.i(TAG, "NullPointerException in recycle of Bitmap.");
			}
			backgroundBox = null;
		}
		
		if (actionsBoxView != null) {
			actionsBoxView.onDestroyView();
			actionsBoxView = null;
		}
		
		// These calls only request collection of the now-released bitmaps; the runtime decides
		// when it runs.
		System.gc();
		Runtime.getRuntime().gc();
		
	}
	
}
