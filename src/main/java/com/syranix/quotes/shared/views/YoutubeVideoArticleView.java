package com.syranix.quotes.shared.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.utils.ViewsUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * Shows a YouTube video article.
 * <p></p>
 * It extends <code>ArticleView</code>.
 * <p></p>
 * Shows the video thumbnail with a play button that opens the YouTube standalone player.
 * <p></p>
 * Needs the YouTube Android Player API library to work!
 *
 * @see com.syranix.quotes.shared.views.ArticleView
 */
public class YoutubeVideoArticleView extends ArticleView implements YouTubeThumbnailView.OnInitializedListener {

  private static final String TAG = "YoutubeVideoArticleView";

  private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

  /**
   * The TextView where the text is placed.
   */
  protected TextView textBox;

  /**
   * The thumbnail ImageView for the video
   */
  protected YouTubeThumbnailView thumbnailView;

  /**
   * The play ImageButton show over the thumbnailView
   */
  protected ImageButton playButton;

  /**
   * Uses a TextBox instead of <code>thumbnailView</code> and <code>playButton</code> when showing video is not supported.
   */
  protected TextView errorBox;

  protected String errorAndroidTooOld;
  protected String errorImplementationProblem;
  protected String errorServiceUnavailable;
  protected String errorNetwork;
  protected String errorUnknown;

  /**
   * If true, uses <code>errorBox</code> instead of thumbnail and play button.
   */
  protected boolean playbackUnsupported = false;

  /**
   * Represents the YouTube video id. To play the video this has to be usable by the Android YouTube API.
   */
  protected String youtubeVideoId;

  /**
   * The loader given by a successful thumbnail initialization, released when the view is destroyed.
   */
  protected YouTubeThumbnailLoader thumbnailLoader;

  /**
   * Not used for now. The height for the play button could be used (if drawable has transparent borders on top and bottom) and hence, be placed without making it stretch to use
   * the custom proportions set in one of the themes styles.
   */
  protected int YOUTUBE_PLAY_WIDTH = 67;

  protected int YOUTUBE_PLAY_HEIGHT = 45;

  /**
   * Constructor for an YoutubeVideoArticleView.
   * Calls the super constructor with the appropriate parameters.
   *
   * @param context       Context of the activity, needed for resources and themes
   * @param article       The Article to represent
   * @param properties    Current theme properties to show the image correctly
   * @param adsHeightDpis Height for the ads banner (to leave it free of drawing)
   */
  public YoutubeVideoArticleView(Context context, Article article, ThemeProperties properties, int adsHeightDpis) {
    // Both flags passed up are always true here.
    super(context, article, properties, true, true, adsHeightDpis);

    this.youtubeVideoId = article.getYTVideoId();

    errorBox = new TextView(context);
    errorAndroidTooOld = context.getString(R.string.youtube_api_error_android_os_too_old);
    errorImplementationProblem = context.getString(R.string.youtube_api_error_implementation_problem);
    errorServiceUnavailable = context.getString(R.string.youtube_api_error_service_unavailable);
    errorNetwork = context.getString(R.string.youtube_api_error_network);
    errorUnknown = context.getString(R.string.youtube_api_error_unknown);


    errorBox.setBackgroundColor(properties.getColor("yvid__imageBox_land_backgroundColor"));
    errorBox.setTextColor(Color.WHITE);
    errorBox.setGravity(Gravity.CENTER_HORIZONTAL);

    // The player library is only used from FROYO on; older systems get the error box only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

      if (this.youtubeVideoId != null) {

        // The context must be a SherlockFragmentActivity; any other context throws
        // ClassCastException here.
        final SherlockFragmentActivity baseActivity = (SherlockFragmentActivity)context;

        // The thumbnail view is built with the application context, while the play button and
        // player intent use the activity.
        thumbnailView = new YouTubeThumbnailView(baseActivity.getApplicationContext());
        thumbnailView.setBackgroundColor(properties.getColor("yvid__imageBox_land_backgroundColor"));

        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure, which may swap the thumbnail for the error box.
        thumbnailView.initialize(YOUTUBE_DEVELOPER_KEY, this);

        // * * * * * * * Play button * * * * * * *

        playButton = new ImageButton(context);

        playButton.setBackgroundDrawable(null);
        playButton.setImageResource(R.drawable.youtube_play);

        // Use to play video on click
        final String youtubeVideo = youtubeVideoId;
        playButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          // The two trailing true flags ask the standalone player to autoplay and to use the
          // lightbox mode, starting at time 0.
          Intent intent = YouTubeStandalonePlayer.createVideoIntent(baseActivity, YOUTUBE_DEVELOPER_KEY, youtubeVideo, 0, true, true);
          baseActivity.startActivity(intent);
          }
        });

        addView(thumbnailView);

        addView(playButton);

      } else {

        playbackUnsupported = true;
        // This message is literal text, not a string resource like the other errors.
        errorBox.setText("Video not available.");
        addView(errorBox);

      }


    } else {

      playbackUnsupported = true;
      errorBox.setText(errorAndroidTooOld);
      addView(errorBox);

    }

    // * * * * * * * TextView * * * * * * *

    restoreTextViews();

  }

  /**
   * playbackUnsupported decides which views are laid out; after a failed initialization
   * thumbnailView and playButton are null, so this flag must be set before they are cleared.
   */
  protected void customLayout(String orientation, int width, int height) {
    super.customLayout(orientation, width, height);

    // * * * * * * * IMAGE OR ERROR * * * * * * *

    if (playbackUnsupported) {

      layoutWithPercents(
          errorBox,
          width,
          height,
          properties.getPercent("yvid", "imageBox", orientation, "left"),
          properties.getPercent("yvid", "imageBox", orientation, "top"),
          properties.getPercent("yvid", "imageBox", orientation, "width"),
          properties.getPercent("yvid", "imageBox", orientation, "height")
      );

    } else {

      layoutWithPercents(
          thumbnailView,
          width,
          height,
          properties.getPercent("yvid", "imageBox", orientation, "left"),
          properties.getPercent("yvid", "imageBox", orientation, "top"),
          properties.getPercent("yvid", "imageBox", orientation, "width"),
          properties.getPercent("yvid", "imageBox", orientation, "height")
      );

      // The play button covers the same area as the thumbnail
      layoutWithPercents(
          playButton,
          width,
          height,
          properties.getPercent("yvid", "imageBox", orientation, "left"),
          properties.getPercent("yvid", "imageBox", orientation, "top"),
          properties.getPercent("yvid", "imageBox", orientation, "width"),
          properties.getPercent("yvid", "imageBox", orientation, "height")
      );

    }

    // * * * * * * * TEXTS * * * * * * *

    // A zero height is skipped to avoid dividing by zero.
    if (textBox != null && height != 0) {

      // Text size is recalculated on every layout from the current view size.
      textBox.setTextSize(ViewsUtils.calculateTitleFontSize(context, width, height));

      textBox.setGravity(properties.getGravity("yvid", "textBox", orientation, "textAlign"));
      // Bottom-anchored like ImageArticleView but with no extra height, and no ads offset applied
      // to the image area here even though onMeasure takes the ads height off.
      layoutWithPercents(
          textBox, width, height,
          properties.getPercent("yvid", "textBox", orientation, "left"),
          properties.getPercent("yvid", "textBox", orientation, "bottom") - (((textBox.getMeasuredHeight() * 100) / height) / 100f),
          properties.getPercent("yvid", "textBox", orientation, "width"),
          ((textBox.getMeasuredHeight() * 100) / height) / 100f
      );
    }

  }

  protected void restoreTextViews() {

    if (textBox != null) {
      this.removeView(textBox);
      textBox = null;
    }

    if (article.hasText()) {

      textBox = new TextView(context);
      FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT
      );

      textBox.setLayoutParams(textBoxContentsLayoutParams);

      Typeface face = Typeface.create(properties.getString("fontName"), Typeface.NORMAL);
      textBox.setTypeface(face);
      textBox.setTextColor(properties.getColor("yvid__textBox_fontColor"));
      textBox.setBackgroundResource(context.getResources().getIdentifier(properties.getString("yvid__textBox_background"), "drawable", article.getCollection()
          .getBundleId()));
      textBox.setText(article.getFormattedText());

      addView(textBox);
    }

  }

  private void setTextPadding(String orientation, int width, int height) {

    textBox.setPadding(
        (int) (width * properties.getPercent("yvid", "textBox", orientation, "paddleft")),
        (int) (height * properties.getPercent("yvid", "textBox", orientation, "paddtop")),
        (int) (width * properties.getPercent("yvid", "textBox", orientation, "paddright")),
        (int) (height * properties.getPercent("yvid", "textBox", orientation, "paddbottom"))
    );

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int sw = MeasureSpec.getSize(widthMeasureSpec);
    int sh = MeasureSpec.getSize(heightMeasureSpec);

    // Resolve screen orientation
    String orientation;
    if (ScreenUtils.getScreen(context).isPortrait()) {
      orientation = "port";
    } else {
      orientation = "land";
    }

    // * * * * * * * * IMAGE * * * * * * * *

    if (playbackUnsupported) {
      // Error box, thumbnail and play button all share the same image box size, less the ads
      // height.
      measureChildWithMargins(errorBox,
          MeasureSpec.makeMeasureSpec((int) (sw * properties.getPercent("yvid", "imageBox", orientation, "width")), MeasureSpec.EXACTLY),
          0,
          MeasureSpec.makeMeasureSpec((int) (sh * properties.getPercent("yvid", "imageBox", orientation, "height")) - getAdsHeightDpis(), MeasureSpec.EXACTLY),
          0
      );
    } else {
      measureChildWithMargins(thumbnailView,
          MeasureSpec.makeMeasureSpec((int) (sw * properties.getPercent("yvid", "imageBox", orientation, "width")), MeasureSpec.EXACTLY),
          0,
          MeasureSpec.makeMeasureSpec((int) (sh * properties.getPercent("yvid", "imageBox", orientation, "height")) - getAdsHeightDpis(), MeasureSpec.EXACTLY),
          0
      );

      measureChildWithMargins(playButton,
          MeasureSpec.makeMeasureSpec((int) (sw * properties.getPercent("yvid", "imageBox", orientation, "width")), MeasureSpec.EXACTLY),
          0,
          MeasureSpec.makeMeasureSpec((int) (sh * properties.getPercent("yvid", "imageBox", orientation, "height")) - getAdsHeightDpis(), MeasureSpec.EXACTLY),
          0
      );
    }

    // * * * * * * * * TEXTS  * * * * * * * *

    if (textBox != null) {

      setTextPadding(orientation, sw, sh);

      // Unspecified height gives the natural text height that customLayout uses for anchoring.
      measureChildWithMargins(
          textBox,
          MeasureSpec.makeMeasureSpec((int) (sw * properties.getPercent("yvid", "textBox", orientation, "width")), MeasureSpec.EXACTLY),
          0,
          MeasureSpec.makeMeasureSpec(
              0,
              MeasureSpec.UNSPECIFIED
          ),
          0
      );
    }

    // Shape properly the ArticleView
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  @Override
  public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult error) {

    System.out.println("Error: " + error.toString());

    String errorStr;

    // Configuration or signature problems are grouped under one implementation message; service
    // state and network errors get their own, and anything else falls back to unknown.
    if (error.equals(YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED) || error.equals(YouTubeInitializationResult.DEVELOPER_KEY_INVALID) || error
        .equals(YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE)) {

      errorStr = errorImplementationProblem;

    } else if (error.equals(YouTubeInitializationResult.SERVICE_DISABLED) || error.equals(YouTubeInitializationResult.SERVICE_INVALID) || error.equals(YouTubeInitializationResult
        .SERVICE_MISSING) || error.equals(YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED)) {

      errorStr = errorServiceUnavailable;

    } else if (error.equals(YouTubeInitializationResult.NETWORK_ERROR) || error.equals(YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE)) {

      errorStr = errorNetwork;

    } else {

      errorStr = errorUnknown;
    }

    // The flag is set before removing views so layout and measure switch to errorBox and never
    // touch the nulled views.
    playbackUnsupported = true;

    removeView(thumbnailView);
    removeView(playButton);

    thumbnailView = null;
    playButton = null;

    errorBox.setText(errorStr);
    addView(errorBox);

  }

  @Override
  public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader thumbnailLoader) {
    // Starts loading the thumbnail for the stored video id into the view.
    this.thumbnailLoader = thumbnailLoader;
    thumbnailLoader.setVideo(youtubeVideoId);
  }

  @Override
  public void onDestroyView() {

    // Clean Bitmaps
    try {
      ((BitmapDrawable)thumbnailView.getDrawable()).getBitmap().recycle();
    } catch (NullPointerException ex) {
      // There is no thumbnail bitmap to clean
      Log.i(TAG, "NullPointerException in recycle of Bitmap.");
    }

    // The recycle above throws NullPointerException, caught there, when thumbnailView was already
    // cleared by a failed initialization or has no drawable.
    thumbnailView = null;

    if (thumbnailLoader != null) {
      thumbnailLoader.release();
      thumbnailLoader = null;
    }

    textBox = null;

    playButton = null;

    super.onDestroyView();
  }

}
