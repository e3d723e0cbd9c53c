/*
 * Holds one queued notification: its title and text, icon, source ids, optional media name, and a
 * type that picks the activity a tap opens. An instance is built either from an Article as a
 * collection entry or field by field as a generic entry. It is persisted in SharedPreferences in a
 * numbered slot nro, under seven keys made of the package name, a field tag and nro. saveNotif,
 * loadNotif and deleteNotif use the same seven keys, so a slot written by saveNotif reads back
 * field for field through loadNotif.
 */
package com.syranix.tvojcitatdana.model.notifications;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syranix.quotes.shared.model.Article;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.screens.RandomQuotesStandAlone;
import com.syranix.tvojcitatdana.screens.SplashScreenStandAlone;

public class NotifRandomQuotes {

    private String appId;
    private int resIconId;
    private String articleId;
    private String title;
    private String text;
    private String mediaResName;
    private NotifType type;


    /**
     * The empty constructor exists for loadNotif and deleteNotif callers, which fill or use an
     * instance only for its slot methods.
     */
    public NotifRandomQuotes() {
    }

    public NotifRandomQuotes(String aAppId, int aResIconId, String anArticleId, String aTitle, String aText, String aMediaResName, NotifType aType) {
        this.appId = aAppId;
        this.resIconId = aResIconId;
        this.articleId = anArticleId;
        this.title = aTitle;
        this.text = aText;
        this.mediaResName = aMediaResName;
        this.type = aType;
    }

    /**
     * Builds a collection-type entry. The app id and title come from the article's collection, and
     * carriage returns are stripped from the text, so "a\r\nb" becomes "a\nb".
     */
    public NotifRandomQuotes(Article anArticle, int aResIconId) {
        this.appId = anArticle.getCollection().getId();
        this.resIconId = aResIconId;
        this.articleId = anArticle.getId();
        this.title = anArticle.getCollection().getTitle();
        this.text = anArticle.getText().replaceAll("\\r", "");
        this.mediaResName = anArticle.getMediaResourceName();
        this.type = NotifType.collection;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String aAppId) {
        this.appId = aAppId;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int anIconId) {
        this.resIconId = anIconId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String anArticleId) {
        this.articleId = anArticleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String aText) {
        this.text = aText;
    }

    /**
     * Both null and "" count as having no media.
     */
    public boolean hasMediaResName(){
        return this.getMediaResName() != null && !this.getMediaResName().equals("");
    }

    public String getMediaResName() {
        return mediaResName;
    }

    public void setMediaResName(String aMediaResName) {
        this.mediaResName = aMediaResName;
    }

    /**
     * Types are persisted through toString, which returns the constant name. getTypeByString
     * therefore reads "collection" and "generic" back to their constants.
     */
    public enum NotifType {

        collection, generic;

        /**
         * Any other string gives null. A null s throws NullPointerException, because equals is
         * called on s.
         */
        public static NotifType getTypeByString(String s){
            return s.equals(NotifType.collection.toString()) ? NotifType.collection :
                    s.equals(NotifType.generic.toString()) ? NotifType.generic : null;
        }

        @Override
        public String toString(){
            return super.toString();
        }
    }

    public NotifType getType() {
        return type;
    }

    public void setType(NotifType aType) {
        this.type = aType;
    }

    /**
     * Only the collection type opens RandomQuotesStandAlone. Generic entries, and entries whose
     * type is null, open SplashScreenStandAlone.
     */
    public Class<? extends Activity> getToActivity() {
        return this.getType() == NotifType.collection ? RandomQuotesStandAlone.class : SplashScreenStandAlone.class;
    }

    /**
     * Agrees with getToActivity: only the collection target gets extras.
     */
    public boolean toActivityNeedsExtras() {
        return this.getType() == NotifType.collection;
    }

    /**
     * Fills this instance in place and returns it, so a call can be chained after new. For package
     * p and nro 2, the title key is "p_NOTIF_TITLE_2". Missing keys leave the strings null and the
     * icon -1.
     */
    public NotifRandomQuotes loadNotif(SharedPreferences preferences, int nro) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        this.setAppId(preferences.getString(packageName + "_NOTIF_APPID_" + nro, null));
        this.setResIconId(preferences.getInt(packageName + "_NOTIF_ICON_ID_" + nro, -1));
        this.setArticleId(preferences.getString(packageName + "_NOTIF_ARTICLEID_" + nro, null));
        this.setTitle(preferences.getString(packageName + "_NOTIF_TITLE_" + nro, null));
        this.setText(preferences.getString(packageName + "_NOTIF_TEXT_" + nro, null));
        this.setMediaResName(preferences.getString(packageName + "_NOTIF_MEDIARESNAME_" + nro, null));
        // The fallback is generic's name, so a slot with no type key loads as generic.
        this.setType(NotifType.getTypeByString(preferences.getString(packageName + "_NOTIF_TYPE_" + nro, NotifType.generic.toString())));

        return this;
    }

    /**
     * Removes the slot's seven keys and leaves this instance's fields as they are. commit() writes
     * synchronously, and its result is not checked.
     */
    public void deleteNotif(SharedPreferences preferences, int nro) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.remove(packageName + "_NOTIF_APPID_" + nro);
        editPrefs.remove(packageName + "_NOTIF_ICON_ID_" + nro);
        editPrefs.remove(packageName + "_NOTIF_ARTICLEID_" + nro);
        editPrefs.remove(packageName + "_NOTIF_TITLE_" + nro);
        editPrefs.remove(packageName + "_NOTIF_TEXT_" + nro);
        editPrefs.remove(packageName + "_NOTIF_MEDIARESNAME_" + nro);
        editPrefs.remove(packageName + "_NOTIF_TYPE_" + nro);

        editPrefs.commit();
    }

    /**
     * getType() must be non-null, or toString throws NullPointerException before anything is
     * committed.
     */
    public void saveNotif(SharedPreferences preferences, int nro) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putString(packageName + "_NOTIF_APPID_" + nro, this.getAppId());
        // The icon is stored as an int, to pair with the getInt read whose default is -1 in
        // loadNotif.
        editPrefs.putInt(packageName + "_NOTIF_ICON_ID_" + nro, this.getResIconId());
        editPrefs.putString(packageName + "_NOTIF_ARTICLEID_" + nro, this.getArticleId());
        editPrefs.putString(packageName + "_NOTIF_TITLE_" + nro, this.getTitle());
        editPrefs.putString(packageName + "_NOTIF_TEXT_" + nro, this.getText());
        editPrefs.putString(packageName + "_NOTIF_MEDIARESNAME_" + nro, this.getMediaResName());
        editPrefs.putString(packageName + "_NOTIF_TYPE_" + nro, this.getType().toString());

        editPrefs.commit();
    }
}
