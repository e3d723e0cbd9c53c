package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syranix.quotes.shared.model.Article;

/**
 * Helpers shared by the screens and views.
 */
public class Utils {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Drops one "name=value" parameter from the url: "a?blank=true&b=1" gives "a?b=1".
	 */
	public static String removeParameter(String url, String parameter) {
		return url.replace("?" + parameter + "&", "?").replace("&" + parameter, "").replace("?" + parameter, "");
	}

	/**
	 * Decodes the resource scaled down by the largest power of 2 that keeps it at least the
	 * requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The image of a quote: its own image, or the one the site renders for it.
	 */
	public static String getImagePostUrl(Article article) {
		if (article.getMediaUrl() != null) {
			return article.getMediaUrl();
		}
		return "http://shared.quotes-site.example/posts/" + article.getCollection().getId() + "/" + article.getId() + ".jpg";
	}

	/**
	 * Link to a quote on the site, with the channel it is shared by as ref ("-email", ...).
	 */
	public static String getQuoteLink(String appId, String friendlyUrlName, String quoteId, String ref) {
		return "http://applications.quotes-site.example/" + appId + "-" + friendlyUrlName + "/?quoteId=" + quoteId + "&ref=shareand" + ref;
	}

	public static long getActualTimeVersion() {
		return System.currentTimeMillis();
	}
}
