package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

/**
 * Shows an image article.
 *
 * It extends <code>ArticleView</code>.
 *
 */
public class ImageArticleView extends ArticleView {

  private static final String TAG = "ImageArticleView";

  /**
   * The onscreen ImageView where the main image is displayed
   */
  protected ImageView imageBox;

  /**
   * The onscreen TextView where the text is located, in a transparent box that can be visible or not (depending on the user
   * having tapped on the view or not)
   */
  protected TextView textBox;

  /**
   * Whether ImageDisplayer loaded the image into imageBox; if so, its bitmap is recycled when the view is destroyed
   */
  protected boolean imageBoxLocal = false;

  /**
   * Fraction of the view height added to the text box height below the measured text, so the box
   * never ends flush with the measured height.
   */
  protected float bottomTextPercent = 0.02f;

  /**
   * Constructor for an ImageArticleView.
   * <br>
   * It creates the ImageView, loads the image, and creates the TextViews with the apropriate texts from the article.
   *
   * @param context       Context of the activity, needed for resources and themes
   * @param article       The Article to represent
   * @param properties    Current theme properties to show the image correctly
   * @param adsHeightDpis Height for the ads banner (to leave it free of drawing)
   */
  public ImageArticleView(Context context, Article article, ThemeProperties properties, int adsHeightDpis) {
    // The two boolean flags passed up are always true here; TextArticleView passes whether the
    // article has no media URL as the second one.
    super(context, article, properties, true, true, adsHeightDpis);

    // * * * * * * * Image * * * * * * *

    imageBox = new ImageView(context);
    FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );

    imageBox.setLayoutParams(imageBoxContentsLayoutParams);

    // If loading local or downloaded image succeeded, set the flag for future cleaning
    imageBoxLocal = ImageDisplayer.getInstance().displayArticleImage(context, article, imageBox);

    addView(imageBox);

    // * * * * * * * TextViews * * * * * * *

    restoreTextViews();

    // A tap (down and up close together) toggles the text box
    setOnTouchListener(new OnTouchListener() {

      // Pixel distance, in each axis, within which a down and an up count as a tap; the bounds are
      // strict, so a move of exactly 50 is not a tap.
      private int tolerance = 50;
      private float pointX, pointY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        boolean touchEvent = true;

        // Only the down position is remembered; the up handler compares against it, so an up with
        // no prior down compares against the last stored point or zero.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // Remember where the touch started
          pointX = event.getX();
          pointY = event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

          // Returning false on move leaves drags to parent views, such as a pager, instead of
          // taking them here.
          touchEvent = false;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

          // A tap needs both axes inside the tolerance: down at (100,100) and up at (149,120)
          // toggles, up at (150,100) does not.
          boolean isClick = false;
          boolean x, y;

          if ((pointX + tolerance > event.getX()) && (pointX - tolerance < event.getX())) {
            x = true;
          } else {
            x = false;
          }


          if ((pointY + tolerance > event.getY()) && (pointY - tolerance < event.getY())) {
            y = true;
          } else {
            y = false;
          }

          if (x && y) {
            isClick = true;
          }


          if (isClick) {
            toggleTextBoxVisibility();
          }

        } else {

          // Cancel and other actions are not consumed.
          touchEvent = false;

        }

        return touchEvent;

      }

    });


  }

  /**
   * Layout constructor to be called from super class.
   * <p></p>
   * Moves down the ImageView by the ads height so it's not drawn under the ads. Setups imageBox and textBox
   * accordingly to orientation.
   *
   * @param orientation The screen orientation to layout properly
   * @param width       The ArticleView available width
   * @param height      The ArticleView available height
   */
  protected void customLayout(String orientation, int width, int height) {
    super.customLayout(orientation, width, height);

    float percentsHeightOffset = 0;
    if (height != 0) {
      // Converts the ads height into a fraction of the view height with an extra 0.01 margin. The
      // multiply and divide are integer math, so the fraction is truncated to whole percents: ads
      // 50, height 800 gives 5000/800 = 6, so 0.06 + 0.01 = 0.07. A zero height leaves the offset
      // at 0 to avoid dividing by zero.
      percentsHeightOffset = ((getAdsHeightDpis() * 100) / height) / 100f + 0.01f;
    }

    // * * * * * * * IMAGE * * * * * * *

    if (imageBox != null) {

      // The image is pushed down by the offset and shortened by the same amount, so its bottom
      // edge stays where the theme puts it.
      layoutWithPercents(
          imageBox, width, height,
          properties.getPercent("img", "imageBox", orientation, "left"),
          properties.getPercent("img", "imageBox", orientation, "top") + percentsHeightOffset,
          properties.getPercent("img", "imageBox", orientation, "width"),
          properties.getPercent("img", "imageBox", orientation, "height") - percentsHeightOffset
      );

    }

    // * * * * * * * TEXTS * * * * * * *

    if (textBox != null && height != 0) {

      textBox.setGravity(properties.getGravity("img", "textBox", orientation, "textAlign"));
      // The text box is anchored at its bottom: top = theme bottom minus the measured text height
      // as a fraction (truncated to whole percents). So onMeasure must have run first; a zero
      // height, like the image offset above, is skipped to avoid dividing by zero.
      layoutWithPercents(
          textBox, width, height,
          properties.getPercent("img", "textBox", orientation, "left"),
          properties.getPercent("img", "textBox", orientation, "bottom") - ((((textBox.getMeasuredHeight() * 100) / height) / 100f)),
          properties.getPercent("img", "textBox", orientation, "width"),
          (((textBox.getMeasuredHeight() * 100) / height) / 100f) + (bottomTextPercent)
      );

    }

  }

  /**
   * Rebuilds the text box from scratch, removing any old one first so repeated calls never leave
   * two boxes. Articles without text get no box, and every later use checks for null.
   */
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
      textBox.setTextColor(properties.getColor("img__textBox_fontColor"));
      textBox.setTextSize(ViewsUtils.getTextSize(25.0f));
      // The background drawable is looked up by name in the package of the article's collection;
      // an unknown name gives id 0.
      textBox.setBackgroundResource(context.getResources().getIdentifier(properties.getString("img__textBox_background"), "drawable", article.getCollection()
          .getBundleId()));
      textBox.setText(article.getFormattedText());

      addView(textBox);

    }

  }

  /**
   * Horizontal padding scales with width and vertical padding with height, all as theme fractions.
   * Caller must ensure textBox is not null.
   */
  private void setTextPadding(String orientation, int width, int height) {

    textBox.setPadding(
        (int) (width * properties.getPercent("img", "textBox", orientation, "paddleft")),
        (int) (height * properties.getPercent("img", "textBox", orientation, "paddtop")),
        (int) (width * properties.getPercent("img", "textBox", orientation, "paddright")),
        (int) (height * properties.getPercent("img", "textBox", orientation, "paddbottom"))
    );

  }

  /**
   * Handy toggle function for the textBox visibility.
   */
  private void toggleTextBoxVisibility() {

    // Toggles only between VISIBLE and INVISIBLE, so the box keeps its space in layout and the
    // image does not shift.
    if (textBox != null) {
      if (textBox.getVisibility() == VISIBLE) {
        textBox.setVisibility(INVISIBLE);
      } else {
        textBox.setVisibility(VISIBLE);
      }
    }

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

    if (imageBox != null) {

      // The image is measured at exact theme fractions, with the ads height in pixels taken off
      // the height, matching the offset applied in customLayout.
      measureChildWithMargins(
          imageBox,
          MeasureSpec.makeMeasureSpec(
              (int) (sw * properties.getPercent("img", "imageBox", orientation, "width")),
              MeasureSpec.EXACTLY
          ),
          0,
          MeasureSpec.makeMeasureSpec(
              (int) (sh * properties.getPercent("img", "imageBox", orientation, "height")) - getAdsHeightDpis(),
              MeasureSpec.EXACTLY
          ),
          0
      );
    }

    // * * * * * * * * TEXTS  * * * * * * * *

    if (textBox != null) {

      // Padding is set before measuring so the measured text height includes it; customLayout then
      // reads that height.
      setTextPadding(orientation, sw, sh);

      // Unspecified height lets the text box report its natural height, which customLayout uses to
      // size and anchor it.
      measureChildWithMargins(
          textBox,
          MeasureSpec.makeMeasureSpec(
              (int) (sw * properties.getPercent("img", "textBox", orientation, "width")),
              MeasureSpec.EXACTLY
          ),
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
  public void onDestroyView() {

    // The bitmap is recycled only when ImageDisplayer reported loading it, so drawables owned
    // elsewhere are left alone.
    if (imageBox != null) {

      // Clean bitmap if it was loaded by ImageDisplayer
      if (imageBoxLocal) {
        try {
          if (imageBox.getDrawable() != null) {
            ((BitmapDrawable) imageBox.getDrawable()).getBitmap().recycle();
          }
        } catch (NullPointerException e) {
          // If image was not succesfully loaded, this goes wrong
          Log.i(TAG, "NullPointerException in recycle of Bitmap.");
        }
      }

      // Clearing the drawable after recycling keeps the ImageView from drawing a recycled bitmap.
      imageBox.setImageDrawable(null);
      imageBox = null;
    }

    textBox = null;

    super.onDestroyView();
  }

}
