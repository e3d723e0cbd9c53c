package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Utility to display images in several views (articles, answers, backgroundBoxs)
 * @see {@link com.syranix.quotes.shared.model.Article}, {@link com.syranix.quotes.shared.model.Answer}, {@link com.syranix.quotes.shared.model.Background}
 *
 */
public class ImageDisplayer {
	
	/**
	 * Lazily created by getInstance() and never reset, so every caller shares one loader and one
	 * options set for the process lifetime.
	 */
	private static ImageDisplayer instance;

	private static final String TAG = "ImageDisplayer";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by remote display and tile loading: the view is cleared before each load, results are
	 * cached on disk, decoding is subsampled to the view size by integer powers and uses RGB_565
	 * to halve pixel memory, and images fade in over 300 ms.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	
	public static ImageDisplayer getInstance() {
		
		// Not synchronized, so two threads racing here could each create an instance; callers are
		// expected to come from the UI thread.
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		
		return instance;
		
	}
	
	/**
	 * Displays the article's image, from a local drawable if one exists, otherwise from its remote url.
	 * @param context Context context to access to resources.
	 * @param article The Article item from which the mediaUrl is available.
	 * @param imageView ImageView to put image into.
	 * @return boolean true if it is a local resource or false if it is a remote resource
	 */
	public boolean displayArticleImage(Context context, Article article, ImageView imageView) {
		
		boolean isLocalDisplay = false;
		
		// A null media url means nothing is shown and false is returned, even if a bundled
		// drawable with the resource name exists.
		if (article.getMediaUrl() != null) {
			// getIdentifier returns 0 when no drawable with this name exists in the collection's
			// bundle package, which sends the image down the remote path.
			int imgResourceId = context.getResources().getIdentifier(article.getMediaResourceName(), "drawable", article.getCollection().getBundleId());
			if (imgResourceId != 0) {
				try {
					imageView.setImageResource(imgResourceId);
				} catch (OutOfMemoryError e) {
			        Log.i(TAG, "displayArticleImage(), OutOfMemoryError: " + e.getMessage());
				} catch (Exception e) {
			        Log.i(TAG, "displayArticleImage(), Throwable: " + e.getMessage());
				}
				
				// Reported as local even when setImageResource threw and was only logged, so a
				// true result does not guarantee the image is visible.
				isLocalDisplay = true;
			} else {
				displayRemoteImage(context, article.getMediaUrl(), imageView);
			}
		}
		
		return isLocalDisplay;
	}
	
	/**
	 * Displays the answer's image, from a local drawable if one exists, otherwise from its remote url.
	 * @param context Context context to access to resources.
	 * @param answer The Answer item from which the mediaUrl is available.
	 * @param imageView ImageView to put image into.
	 * @return boolean true if it is a local resource or false if it is a remote resource
	 */
	public boolean displayAnswerImage(Context context, Answer answer, ImageView imageView) {
		
		boolean isLocalDisplay = false;
		
		if (answer.getMediaUrl() != null) {
			// The bundle id comes through the answer's article and collection, so each of those
			// must be non-null here.
			int imgResourceId = context.getResources().getIdentifier(answer.getMediaResourceName(), "drawable", answer.getArticle().getCollection().getBundleId());
			
			if (imgResourceId != 0) {
				try {
					imageView.setImageResource(imgResourceId);
				} catch (OutOfMemoryError e) {
			        Log.i(TAG, "displayAnswerImage(), OutOfMemoryError: " + e.getMessage());
				} catch (Exception e) {
			        Log.i(TAG, "displayAnswerImage(), Throwable: " + e.getMessage());
				}
				
				isLocalDisplay = true;
			} else {
				displayRemoteImage(context, answer.getMediaUrl(), imageView);
			}
		}
		
		return isLocalDisplay;
		
	}	
	
	/**
	 * Displays a background image, from a local drawable if one exists, otherwise from its external path.
	 * @param context Context context to access to resources.
	 * @param background The Background item to be displayed.
	 * @param article The Article item from which the externalPath is available.
	 * @param imageView ImageView to put image into.
	 * @return boolean true if it is a local resource or false if it is a remote resource
	 */
	public boolean displayBackgroundImage(Context context, Background background, Article article, ImageView imageView) {
		
		boolean isLocalDisplay = false;
		
		// The external path gates the whole lookup: without it no local drawable is tried either.
		if (background.getExternalPath() != null) {
			int imgResourceId = 
				context.getResources().getIdentifier(
					background.getResourceName(), 
					"drawable", 
					article.getCollection().getBundleId()
				);
			
			if (imgResourceId != 0) {
				try {
					imageView.setImageResource(imgResourceId);
				} catch (OutOfMemoryError e) {
			        Log.i(TAG, "displayAnswerImage(), OutOfMemoryError: " + e.getMessage());
				} catch (Exception e) {
			        Log.i(TAG, "displayAnswerImage(), Throwable: " + e.getMessage());
				}
				
				isLocalDisplay = true;
			} else {
				// Patterns are tiled as the view background instead of set as its image, so they
				// go through loadRemoteImage rather than displayRemoteImage.
				if (background.isPattern()) {
					loadRemoteImage(context, background.getExternalPath(), imageView);
				} else {
					displayRemoteImage(context, background.getExternalPath(), imageView);
				}
			}
		}
		
		return isLocalDisplay;
		
	}
	
	/**
	 * Display a remote image, this kind of images came from external sources like internet. Use ImageLoader to get results (caching, scale, ...).
	 * @param context Context context to access to resources.
	 * @param imgUrl media url of the image.
	 * @param imageView ImageView to put image into.
	 */
	public void displayRemoteImage(Context context, String imgUrl, ImageView imageView) {
		
		// Display is asynchronous; the listener only logs and the image arrives after this method
		// returns.
		imageLoader.displayImage(imgUrl, imageView, options, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Log.i("info", "error loading: " + failReason.getType().toString());
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Log.i("info", "image width: " + String.valueOf(view.getWidth()));
				Log.i("info", "image height: " + String.valueOf(view.getHeight()));
			}
		});
		
	}
	
	/**
	 * Utility to set an image as a background image of a view.
	 * @param context Context context to access to resources.
	 * @param imgUrl media url of the image.
	 * @param imageView ImageView to put image into.
	 */
	public void loadRemoteImage(Context context, String imgUrl, final ImageView imageView) {
		
		// loadImage is not bound to a view, so the tile is applied in the callback; a recycled or
		// reused view may still receive it after a later request.
		imageLoader.loadImage(imgUrl, options, new SimpleImageLoadingListener() {
			@Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        // Repeating both axes makes a small pattern bitmap fill the whole view background.
		        BitmapDrawable tile = new BitmapDrawable(loadedImage);
		        tile.setTileModeX(Shader.TileMode.REPEAT);
		        tile.setTileModeY(Shader.TileMode.REPEAT);
		        imageView.setBackgroundDrawable(tile);
		    }
		});
		
	}
	
}
