package com.syranix.quotes.shared.model;

/**
 * One answer (B side) of an article; its article link is set when the collection is loaded.
 */
public class Answer {
    private String id;
    private String articleId;
    private String title;
    private String text;
    private String author;
    private String mediaUrl;

    private Article article;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * An empty or blank url counts as none.
     */
    public String getMediaUrl() {
        return (mediaUrl == null || mediaUrl.trim().equals("")) ? null : mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Named like an article's bundled image: ".../photos/flip1.jpg" gives "img_flip1".
     */
    public String getMediaResourceName() {
        Article named = new Article();
        named.setMediaUrl(getMediaUrl());
        return named.getMediaResourceName();
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }
}
