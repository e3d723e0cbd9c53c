package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

/**
 * Shows a text article.
 *
 * It extends <code>ArticleView</code>.
 *
 * The text is shown over an optional background image.
 */
public class TextArticleView extends ArticleView {

  /**
   * The TextView where the text is placed.
   */
  protected TextView textBoxContent;

  /**
   * The image to show (set as background ImageView)
   */
  protected ImageView imageBox;

  /**
   * Constructor for a TextArticleView.
   *
   * Creates and setups the textBoxContent that changes with orientation. Adds vertical scroll and allows the user to browse when the text is to long.
   *
   * @param context       Context of the activity, needed for resources and themes
   * @param article       The Article to represent
   * @param properties    Current theme properties to show the image correctly
   * @param adsHeightDpis Height for the ads banner (to leave it free of drawing)
   */
  public TextArticleView(Context context, Article article, ThemeProperties properties, int adsHeightDpis) {
    // The second flag is true only when the article has no media URL.
    super(context, article, properties, true, article.getMediaUrl() == null, adsHeightDpis);

    // * * * * * * * Background image * * * * * * *

    imageBox = new ImageView(context);
    FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );

    imageBox.setLayoutParams(imageBoxContentsLayoutParams);
    // Opacity comes from the landscape key in both orientations.
    imageBox.setAlpha(properties.getInt("text__imageBox_land_opacity"));

    imageBox.setScaleType(ImageView.ScaleType.CENTER_CROP);

    // The load result is ignored here; onDestroyView does not recycle this bitmap.
    ImageDisplayer.getInstance().displayArticleImage(context, article, imageBox);

    addView(imageBox);

    // * * * * * * * TextView * * * * * * *

    restoreTextViews();

  }

  /**
   * Layout constructor to be called from super class.
   * <p></p>
   * Setups imageBox and textBoxContent accordingly to orientation.
   *
   * @param orientation The screen orientation to layout properly
   * @param width       The ArticleView available width
   * @param height      The ArticleView available height
   */
  protected void customLayout(String orientation, int width, int height) {
    super.customLayout(orientation, width, height);

    // * * * * * * * IMAGE * * * * * * *

    float percentsHeightOffset = 0;
    if (height != 0) {
      // Same ads offset as in ImageArticleView: truncated whole percents plus 0.01, and zero when
      // height is 0.
      percentsHeightOffset = ((getAdsHeightDpis() * 100) / height) / 100f + 0.01f;
    }

    layoutWithPercents(
        imageBox,
        width,
        height,
        properties.getPercent("text", "imageBox", orientation, "left"),
        properties.getPercent("text", "imageBox", orientation, "top") + percentsHeightOffset,
        properties.getPercent("text", "imageBox", orientation, "width"),
        properties.getPercent("text", "imageBox", orientation, "height") - percentsHeightOffset
    );

    // * * * * * * * TEXTS * * * * * * *

    textBoxContent.setTextSize(ViewsUtils.getTextSize(30.0f));
    // Capping the width keeps long lines wrapping inside the theme box rather than spreading
    // across the full-width layout params.
    textBoxContent.setMaxWidth((int) (width * properties.getPercent("text", "textBox", orientation, "width")));

    layoutWithPercents(
        textBoxContent,
        width,
        height,
        properties.getPercent("text", "textBox", orientation, "left"),
        properties.getPercent("text", "textBox", orientation, "top"),
        properties.getPercent("text", "textBox", orientation, "width"),
        properties.getPercent("text", "textBox", orientation, "height")
    );

  }

  /**
   * Always recreates the text view, removing the previous one first so only one is ever attached,
   * even for an article without text.
   */
  protected void restoreTextViews() {

    Typeface face = Typeface.create(properties.getString("fontName"), Typeface.NORMAL);

    if (textBoxContent != null) {
      this.removeView(textBoxContent);
      textBoxContent = null;
    }

    textBoxContent = new TextView(context);
    FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    );

    textBoxContent.setLayoutParams(textBoxContentsLayoutParams);

    // No ellipsis and no horizontal scrolling, so long text wraps and scrolls vertically instead
    // of being cut.
    textBoxContent.setEllipsize(null);
    textBoxContent.setHorizontallyScrolling(false);

    textBoxContent.setTypeface(face);
    textBoxContent.setTextColor(properties.getColor("text__textBox_fontColor"));
    textBoxContent.setGravity(Gravity.CENTER_VERTICAL);

    textBoxContent.setText(article.getFormattedText());
    setTextScrolling();

    addView(textBoxContent);

  }

  /**
   * The ads height is added to the top padding, so text starts below the banner while the box
   * itself still covers the full theme area.
   */
  private void setTextPadding(String orientation, int width, int height) {

    int paddTop = 0;
    paddTop += getAdsHeightDpis();
    paddTop += (int) (height * properties.getPercent("text", "textBox", orientation, "paddtop"));

    textBoxContent.setPadding(
        (int) (width * properties.getPercent("text", "textBox", orientation, "paddleft")),
        paddTop,
        (int) (width * properties.getPercent("text", "textBox", orientation, "paddright")),
        (int) (height * properties.getPercent("text", "textBox", orientation, "paddbottom"))
    );

  }

  /**
   * Simple function to setup the correct properties to allow scrolling and scrollbars for textBoxContent
   */
  private void setTextScrolling() {
    textBoxContent.setMovementMethod(new ScrollingMovementMethod());
    // Text longer than 100 lines is cut off even with scrolling.
    textBoxContent.setMaxLines(100);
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

    measureChildWithMargins(
        imageBox,
        MeasureSpec.makeMeasureSpec(
            (int) (sw * properties.getPercent("text", "imageBox", orientation, "width")),
            MeasureSpec.EXACTLY
        ),
        0,
        MeasureSpec.makeMeasureSpec(
            (int) (sh * properties.getPercent("text", "imageBox", orientation, "height")) - getAdsHeightDpis(),
            MeasureSpec.EXACTLY
        ),
        0
    );

    // * * * * * * * * TEXTS  * * * * * * * *

    setTextPadding(orientation, sw, sh);

    // Unlike the image and text boxes of the other views, this text box gets an exact height, so
    // overflow scrolls rather than growing the box.
    measureChildWithMargins(
        textBoxContent,
        MeasureSpec.makeMeasureSpec(
            (int) (sw * properties.getPercent("text", "textBox", orientation, "width")),
            MeasureSpec.EXACTLY
        ),
        0,
        MeasureSpec.makeMeasureSpec(
            (int) (sh * properties.getPercent("text", "textBox", orientation, "height")),
            MeasureSpec.EXACTLY
        ),
        0
    );

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  @Override
  public void onDestroyView() {

    imageBox = null;

    textBoxContent = null;

    super.onDestroyView();
  }

}
