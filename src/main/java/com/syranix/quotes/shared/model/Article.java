/*
 * Holds one article of a collection and derives display values from its raw fields.
 * getFormattedText turns the newline-separated text into styled HTML text, and for type "T" it
 * adds the title in italics, aligned to the opposite side. getMediaUrl normalizes blank URLs to
 * null, and the lazily built media resource name depends on that. addAnswer creates the answers
 * list on demand, and getRandomAnswer samples from it. Collection.setArticles sets the owning
 * Collection on each article.
 */
package com.syranix.quotes.shared.model;

import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Article {
    private String id;
    private String title;
    private String text;
    private String category;
    private String type;
    private String mediaUrl;
    private String thumbUrl;
    private String updateTime;
    private int votesSum;
    private int votesCount;
    private int sentTimes;

    /**
     * Back-reference to the owning collection, set by Collection.setArticles; getMediaUrl reads it
     * to report the collection id.
     */
    private Collection collection;
    private List<Answer> answers;
    /**
     * Filled lazily by getMediaResourceName. Once set it is not rebuilt, even if setMediaUrl later
     * changes the URL.
     */
    private String mediaResourceName;

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A title made only of whitespace counts as absent, and this decides whether getFormattedText
     * appends it.
     */
    public boolean hasTitle() {
        return getTitle() != null && !getTitle().trim().equals("");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean hasText() {
        return getText() != null && !getText().trim().equals("");
    }

    public SpannableString getFormattedText() {
        Spanned resultText;
        SpannableString styledResultText;
        // Raw newlines become <br /> first because Html.fromHtml collapses them as whitespace. The
        // text must be non-null here.
        String texto = unescapeToHtmlNewLine(getText());

        // Type "T" wraps the body in a paragraph. Any other type, such as media articles, is
        // parsed as HTML as it stands.
        if (getType().equals("T")) {
            if (hasTitle()) {
                resultText = Html.fromHtml(
                        "<p>" + texto + "</p>" + "<br /><br /><i>" + getTitle() + "</i>");
                // The body is rendered alone only to measure its length, so the alignment span
                // starts right after it and covers the breaks and the italic title. For example,
                // if the body alone renders to 40 characters, the span runs from 40 to the full
                // length.
                Spanned textSpann = Html.fromHtml("<p>" + texto + "</p>");
                styledResultText = new SpannableString(resultText);
                styledResultText
                        .setSpan(
                                new AlignmentSpan.Standard(
                                        Layout.Alignment.ALIGN_OPPOSITE),
                                textSpann.length(),
                                resultText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                resultText = Html.fromHtml("<p>" + texto + "</p>");
                styledResultText = new SpannableString(resultText);
            }
        } else {
            resultText = Html.fromHtml(texto);
            styledResultText = new SpannableString(resultText);
        }

        return styledResultText;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaUrl() {
        // Treat empty string as null
        if (mediaUrl != null && mediaUrl.trim().equals("")) {
            // The blank value is written back to the field, so later direct reads of mediaUrl see
            // null as well.
            mediaUrl = null;
        }

        // Relative URLs are only reported to Crashlytics along with the owning collection id, and
        // are still returned unchanged. An article with no collection is not reported.
        if (mediaUrl != null && collection != null && !mediaUrl.startsWith("http://")
                && !mediaUrl.startsWith("https://")) {
            Crashlytics.logException(new RuntimeException(
                    "mediaUrl is not absolute: '" + mediaUrl + "'. collection id: "
                            + collection.getId()));
        }

        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getVotesSum() {
        return votesSum;
    }

    public void setVotesSum(int votesSum) {
        this.votesSum = votesSum;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public void setVotesCount(int votesCount) {
        this.votesCount = votesCount;
    }

    public int getSentTimes() {
        return sentTimes;
    }

    public void setSentTimes(int sentTimes) {
        this.sentTimes = sentTimes;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    /**
     * Returns null when there are no answers.
     */
    public Answer getRandomAnswer() {
        Answer targetAnswer = null;
        if (hasAnswers()) {
            // A single answer is returned directly. Otherwise Random.nextInt(size) picks an index
            // uniformly in 0..size-1, so three answers give index 0, 1 or 2.
            if (answers.size() == 1) {
                targetAnswer = answers.get(0);
            } else {
                int item = new Random()
                        .nextInt(answers.size());
                targetAnswer = answers.get(item);
            }
        }
        return targetAnswer;

    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    /**
     * Creates the list on first use, so an article built without setAnswers can still collect
     * answers.
     */
    public void addAnswer(Answer answer) {
        if (answers == null) {
            answers = new ArrayList<Answer>();
        }
        answers.add(answer);
    }

    public String getYTVideoId() {
        String videoId = null;
        if (mediaUrl != null) {
            if (mediaUrl.startsWith("http://www.youtube.com")) {
                int idStart = mediaUrl.indexOf("v=") + 2;
                int idEnd = (mediaUrl.indexOf("&amp;", idStart) != -1)
                        ? mediaUrl.indexOf("&amp;", idStart)
                        : mediaUrl.length();
                videoId = mediaUrl.substring(idStart, idEnd);
            }
        }

        return videoId;
    }

    public boolean hasAnswers() {
        return answers != null && answers.size() > 0;
    }

    /**
     * Builds the name on the first call and caches it. A null mediaUrl returns null and caches
     * nothing.
     */
    public String getMediaResourceName() {
        if (mediaResourceName == null && mediaUrl != null) {
            buildResourceName();
        }
        return mediaResourceName;
    }

    private void buildResourceName() {
        try {
            if (getMediaUrl() != null) {
                int slashIndex = getMediaUrl().lastIndexOf('/');
                String filename = getMediaUrl().substring(slashIndex + 1);
                int dotIndex = filename.lastIndexOf('.');
                String filenameWithoutExtension;
                if (dotIndex == -1) {
                    filenameWithoutExtension = filename;
                } else {
                    filenameWithoutExtension = filename.substring(0, dotIndex);
                }
                mediaResourceName = "img_" + filenameWithoutExtension;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * replaceAll treats its first argument as a regex, and here it matches each newline literally.
     */
    private String unescapeToHtmlNewLine(String description) {
        return description.replaceAll("\n", "<br />");
    }

}
