/*
 * Manages the notification schedule through one process-wide instance. It holds the chosen
 * Frequency, the alarm hour and minute, the saved alarm date and a queue of NotifRandomQuotes
 * slots, each mirrored in SharedPreferences under keys prefixed with the package name.
 * regenerateNotifs empties the queue, saves freshly generated entries for the current frequency,
 * and then schedules or cancels one AlarmManager broadcast to NotifsAlertReceiver. Consumers read
 * the entry at the static last index and then delete it, which lowers that index by one. The
 * static notifsLastIndex is state shared outside the instance, and the queue is loaded only after
 * it.
 */
package com.syranix.tvojcitatdana.model.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.tvojcitatdana.Constants;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.broadcastreceivers.NotifsAlertReceiver;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Notifications {

    private static final String TAG = "Notifications";

    /**
     * The count of entries generated after the leading generic one, so each regeneration stores 7
     * slots, indexes 0 to 6.
     */
    private static final int CANT_NOTIFS_FROM_COLLS = 6;
    /**
     * 86400, the number of seconds in a day, used by getDaysBetween.
     */
    private static final long SECONDS_PER_DAY = 24 * 60 * 60;

    private Frequency actualFrequency;

    private int actualHour;
    private int actualMinute;
    private String alarmDaySetting;

    /**
     * The single instance created by getInstance.
     */
    private static Notifications randomQuotesNotifs;

    private ArrayList<NotifRandomQuotes> notifications;
    /**
     * The index of the highest stored slot. -1 means the queue is empty, and hasNotifsToShow tests
     * for that value.
     */
    private static int notifsLastIndex = -1;

    private Notifications(SharedPreferences preferences) {
        this.init(preferences);
    }

    /**
     * Synchronized so that two threads cannot create two instances. preferences is used only by
     * the first call, and later arguments are ignored.
     */
    public static synchronized Notifications getInstance(SharedPreferences preferences) {
        if(randomQuotesNotifs == null){
            randomQuotesNotifs = new Notifications(preferences);
        }
        return randomQuotesNotifs;
    }

    /**
     * loadNotifsLastIndex must run before loadNotifs, which reads slots 0 up to that index.
     */
    private void init(SharedPreferences preferences) {
        this.loadActualFrequency(preferences);
        this.loadActualTime(preferences);
        this.loadNotifsLastIndex(preferences);
        this.loadNotifs(preferences);
        this.loadAlarmDaySetting(preferences);
    }

    /**
     * Principales Manejos de variables y Settings
     */
    public Frequency getActualFrequency() {
        return actualFrequency;
    }

    public void setActualFrequency(Frequency aFreq) {
        this.actualFrequency = aFreq;
    }

    /**
     * The in-memory frequency changes only if commit succeeds, so memory never runs ahead of
     * storage.
     */
    public void saveActualFrequency(SharedPreferences preferences, Frequency aFreq) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putString(packageName + "_NOTIFS_FREQUENCY", String.valueOf(aFreq.freqId));

        boolean result = editPrefs.commit();
        if (result)
            setActualFrequency(aFreq);
    }

    public void loadActualFrequency(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        try {
            // With no stored value, the default is aVeces. A non-numeric value is caught and
            // logged, which leaves actualFrequency unchanged, and it is null on a fresh instance.
            int auxFreqId = Integer.parseInt(preferences.getString(packageName + "_NOTIFS_FREQUENCY", String.valueOf(Frequency.aVeces.freqId)));
            this.actualFrequency = Frequency.getFreqById(auxFreqId);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            Log.i(TAG, "loadActualFrequency(), NumberFormatException: " + ex.getMessage());
        }
    }

    /**
     * Hour and minute are saved by two separate commits. If only the minute commit fails, the
     * stored hour is new and the stored minute is old.
     */
    public void saveActualTime(SharedPreferences preferences, int aHour, int aMinute) {
        this.saveActualHour(preferences, aHour);
        this.saveActualMinute(preferences, aMinute);
    }

    public void saveActualHour(SharedPreferences preferences, int aHour) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putInt(packageName + "_NOTIFS_HOUR", aHour);

        boolean result = editPrefs.commit();
        if (result)
            this.setActualHour(aHour);
    }

    public void saveActualMinute(SharedPreferences preferences, int aMinute) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putInt(packageName + "_NOTIFS_MINUTES", aMinute);

        boolean result = editPrefs.commit();
        if (result)
            this.setActualMinute(aMinute);
    }

    public void loadActualTime(SharedPreferences preferences) {
        this.actualHour = loadActualHour(preferences);
        this.actualMinute = loadActualMinutes(preferences);
    }

    public int loadActualHour(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        // When nothing is stored, the default is the current hour, so a first load takes the alarm
        // time from the moment of loading.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int actualHour = preferences.getInt(packageName + "_NOTIFS_HOUR", hour);

        return actualHour;
    }

    public int loadActualMinutes(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        int actualMinute = preferences.getInt(packageName + "_NOTIFS_MINUTES", minute);

        return actualMinute;
    }

    public String actualTimeToString() {
        // Zero-pads both parts, so hour 7 and minute 5 give "07:05".
        String sHour = (actualHour < 10) ? "0" + actualHour : String.valueOf(actualHour);
        return sHour + ":" + ((actualMinute < 10) ? "0" + actualMinute : String.valueOf(actualMinute));
    }

    public int getActualHour() {
        return actualHour;
    }

    public void setActualHour(int aHour) {
        this.actualHour = aHour;
    }

    public int getActualMinute() {
        return actualMinute;
    }

    public void setActualMinute(int aMinute) {
        this.actualMinute = aMinute;
    }

    public String getAlarmDaySetting() {
        return alarmDaySetting;
    }

    public void setAlarmDaySetting(String aDate) {
        this.alarmDaySetting = aDate;
    }

    public void loadAlarmDaySetting(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        // null means no alarm date is saved, and resetAlarm then does nothing.
        this.setAlarmDaySetting(preferences.getString(packageName + "_NOTIFS_ALARM_DATE", null));
    }

    public void saveAlarmDaySetting(SharedPreferences preferences, String aDate) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putString(packageName + "_NOTIFS_ALARM_DATE", aDate);

        boolean result = editPrefs.commit();
        if (result)
            this.setAlarmDaySetting(aDate);
    }

    /**
     * After the key is removed, the reload sets the field back to null.
     */
    public void deleteAlarmDaySetting(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.remove(packageName + "_NOTIFS_ALARM_DATE");

        boolean result = editPrefs.commit();
        if (result)
            this.loadAlarmDaySetting(preferences);
    }

    /**
     * The full US-locale date style carries only the day, so the saved alarm date has day
     * precision. stringToDate must parse with this same format.
     */
    private String dateToString(Date aDate) {
        DateFormat dfDateFull = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
        return dfDateFull.format(aDate);
    }

    /**
     * Returns null after logging when the text does not match the format.
     */
    private Date stringToDate(String sDate) {
        DateFormat dfDateFull = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
        Date dDate;
        try {
            dDate = dfDateFull.parse(sDate);
        } catch (ParseException ex) {
            dDate = null;
            Log.w(TAG, "Error formating Date, " + ex.getMessage());
        }
        return dDate;
    }

    /**
     * Both dates are truncated to midnight before subtracting. Half a day is then added, or
     * subtracted for negative spans, before integer division, so a 23-hour span across a clock
     * change counts as a whole day. For example, (82800 + 43200) / 86400 = 1, and -126000 / 86400
     * = -1.
     */
    private long getDaysBetween(Date firstDate, Date secondDate) {
        long firstSeconds = this.truncateToDate(firstDate).getTime() / 1000;
        long secondSeconds = this.truncateToDate(secondDate).getTime() / 1000;
        long difference = (secondSeconds - firstSeconds) >= 0 ? (secondSeconds - firstSeconds) + ((long) 12 * 60 * 60) : (secondSeconds - firstSeconds) - ((long) 12 * 60 * 60);
        return (difference) / SECONDS_PER_DAY;
    }

    /**
     * Clears the hour, minute and second in local time on a clone, so the caller's Date is not
     * changed.
     */
    private java.util.Date truncateToDate(java.util.Date d) {
        if (d instanceof java.sql.Date) {
            return d; // java.sql.Date is already truncated to yyyy-MM-dd
        }
        d = (java.util.Date) d.clone(); // Prevent argument from being modified.

        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        // Drops the milliseconds, so 1234 ms becomes 1000 ms.
        d.setTime((d.getTime() / 1000) * 1000);
        return d;
    }

    /**
     * Builds today's date at the configured hour and minute, with seconds set to 0, and reports
     * whether that moment is already earlier than now.
     */
    private boolean alarmTimeHasPassed() {
        Calendar actualHour = Calendar.getInstance();
        Calendar alarmHour = Calendar.getInstance();
        alarmHour.set(Calendar.HOUR_OF_DAY, this.getActualHour());
        alarmHour.set(Calendar.MINUTE, this.getActualMinute());
        alarmHour.set(Calendar.SECOND, 0);

        return alarmHour.before(actualHour);
    }

    /**
     * Static, and the default of -1 reads a fresh install as an empty queue.
     */
    public static void loadNotifsLastIndex(SharedPreferences preferences) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        setNotifsLastIndex(preferences.getInt(packageName + "_NOTIFS_LAST_INDEX", -1));
    }

    public static void saveNotifsLastIndex(SharedPreferences preferences, int aIndex) {
        StandAloneApp app = StandAloneApp.getInstance();
        String packageName = app.getContext().getPackageName();

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putInt(packageName + "_NOTIFS_LAST_INDEX", aIndex);

        boolean result = editPrefs.commit();
        if (result)
            setNotifsLastIndex(aIndex);
    }

    public static void setNotifsLastIndex(int aIndex){
        notifsLastIndex = aIndex;
    }

    public static int getNotifsLastIndex() {
        return notifsLastIndex;
    }

    public ArrayList<NotifRandomQuotes> getNotifs(){
        return this.notifications;
    }

    public void setNotifs(ArrayList<NotifRandomQuotes> aNotifs){
        this.notifications = aNotifs;
    }

    /**
     * List element i goes to slot i, so the saved last index is size - 1. The regenerate methods
     * call deleteNotifs first, so no old slots remain above the new last index.
     */
    public void saveNotifs(SharedPreferences preferences, ArrayList<NotifRandomQuotes> aNotifs) {
        int lastIndex = 0;
        for (int i = 0; i < aNotifs.size(); i++) {
            aNotifs.get(i).saveNotif(preferences, i);
            lastIndex = i;
        }

        Notifications.saveNotifsLastIndex(preferences, lastIndex);
        loadNotifs(preferences);
    }

    /**
     * Removes slots 0 through the last index and then stores -1, so the reload gives an empty
     * list.
     */
    public void deleteNotifs(SharedPreferences preferences) {
        int index = Notifications.getNotifsLastIndex();
        for (int i=0; index >= i; i++){
            NotifRandomQuotes aItem = new NotifRandomQuotes();
            aItem.deleteNotif(preferences, i);
        }

        Notifications.saveNotifsLastIndex(preferences, -1);
        loadNotifs(preferences);
    }

    /**
     * Clears the existing list instead of replacing it, so references already taken from getNotifs
     * see the reloaded contents.
     */
    public void loadNotifs(SharedPreferences preferences) {
        int index = Notifications.getNotifsLastIndex();

        if (this.getNotifs() == null) {
            setNotifs(new ArrayList<NotifRandomQuotes>());
        } else {
            this.getNotifs().clear();
        }

        for (int i=0; index >= i; i++){
            NotifRandomQuotes aItem = new NotifRandomQuotes();
            aItem.loadNotif(preferences, i);
            this.getNotifs().add(aItem);
        }
    }

    public boolean hasNotifsToShow(){
        return Notifications.getNotifsLastIndex() != -1;
    }

    /**
     * The queue is consumed from its end. The last generated entry, at index 6, is shown first,
     * and the leading generic entry at index 0 is shown last.
     */
    public NotifRandomQuotes getNotifToShow(SharedPreferences preferences){
        NotifRandomQuotes aNotif = new NotifRandomQuotes();
        return aNotif.loadNotif(preferences, Notifications.getNotifsLastIndex());
    }

    /**
     * Removes the top slot and lowers the index by one, so index 3 becomes 2. It is meant to
     * follow getNotifToShow while hasNotifsToShow is true.
     */
    public void deleteNotifShown(SharedPreferences preferences){
        int nro = Notifications.getNotifsLastIndex();
        NotifRandomQuotes aNotif = new NotifRandomQuotes();
        aNotif.deleteNotif(preferences, nro);
        Notifications.saveNotifsLastIndex(preferences, nro - 1);
        loadNotifs(preferences);
    }

    /**
     * Slot 0 always gets a generic entry. The next 6 entries come from the collection, or are
     * generic when coll is null.
     */
    private ArrayList<NotifRandomQuotes> generateNewNotifs(Collection coll) {
        ArrayList<NotifRandomQuotes> theNotifs = new ArrayList<>();

        //1 generica
        theNotifs.add(generateAGenericNotif());

        if (coll != null) {
            theNotifs.addAll(generateNewNotifsFromColl(coll));
        } else {
            theNotifs.addAll(generateNewNotifsGenerics());
        }

        return theNotifs;
    }

    private ArrayList<NotifRandomQuotes> generateNewNotifsFromColl(Collection coll) {

        ArrayList<NotifRandomQuotes> theNotifs = new ArrayList<>();
        StandAloneApp app = StandAloneApp.getInstance();

        NotifRandomQuotes aNotif;
        for (int index = 0; index < CANT_NOTIFS_FROM_COLLS; index++) {
            // A null article is replaced by a generic entry, so this list always holds exactly
            // CANT_NOTIFS_FROM_COLLS entries.
            Article art = coll.getRandomArticle();
            if (art != null) {
                aNotif = new NotifRandomQuotes(art, app.getAppResIconId());
                theNotifs.add(aNotif);
            } else {
                theNotifs.add(generateAGenericNotif());
            }
        }

        return theNotifs;
    }

    private ArrayList<NotifRandomQuotes> generateNewNotifsGenerics() {

        ArrayList<NotifRandomQuotes> theNotifs = new ArrayList<>();

        for (int index = 0; index < CANT_NOTIFS_FROM_COLLS; index++) {
            theNotifs.add(generateAGenericNotif());
        }

        return theNotifs;
    }

    private NotifRandomQuotes generateAGenericNotif(){
        StandAloneApp app = StandAloneApp.getInstance();

        // Generic entries have null app id, article id and media name. Their title and text come
        // from string resources.
        NotifRandomQuotes aNotif = new NotifRandomQuotes(null, app.getAppResIconId(), null,
                app.getContext().getResources().getString(R.string.app_name),
                app.getContext().getResources().getString(R.string.notifs_syranix_chekcout_text),
                null, NotifRandomQuotes.NotifType.generic);

        return aNotif;
    }

    public void regenerateNotifs(SharedPreferences preferences) {
        // A null actualFrequency makes this switch throw NullPointerException.
        switch (this.getActualFrequency()) {
            case aVeces:
                this.regenerateAVecesNotifs(preferences);
                break;

            case diario:
                this.regenerateDiarioNotifs(preferences);
                break;

            case apagado:
                regenerateApagadoNotifs(preferences);
                break;

            default:
                break;
        }
    }

    private void regenerateAVecesNotifs(SharedPreferences preferences) {

        ArrayList<NotifRandomQuotes> newNotifs = new ArrayList<>();

        //1. Borrar Notificaciones
        this.deleteNotifs(preferences);

        StandAloneApp app = StandAloneApp.getInstance();
        Collection coll = app.getActiveCollection();
        if (coll != null) {
            newNotifs = generateNewNotifs(coll);
        } else {
            newNotifs = generateNewNotifs(null);
        }

        //2. Agregar Notificaciones
        saveNotifs(preferences, newNotifs);

        //3. Guardar HoraMin Alarma
        this.saveActualTime(preferences, this.getActualHour(), this.getActualMinute());
        //4. Reiniciar Alarma
        this.setAlarm(preferences, actualFrequency.cantDias);
    }

    private void regenerateDiarioNotifs(SharedPreferences preferences) {

        ArrayList<NotifRandomQuotes> newNotifs = new ArrayList<>();

        //1. Borrar Notificaciones
        this.deleteNotifs(preferences);

        StandAloneApp app = StandAloneApp.getInstance();
        Collection coll = app.getActiveCollection();
        if (coll != null) {
            newNotifs = generateNewNotifs(coll);
        } else {
            newNotifs = generateNewNotifs(null);
        }

        //2. Agreegar Notificaciones
        saveNotifs(preferences, newNotifs);

        //3. Guardar hora y minuto
        this.saveActualTime(preferences, this.getActualHour(), this.getActualMinute());
        //4. Reiniciar Alarma
        if(this.alarmTimeHasPassed())
            this.setAlarm(preferences, actualFrequency.cantDias);
        else
            this.setAlarm(preferences, 0);
    }

    private void regenerateApagadoNotifs(SharedPreferences preferences) {
        //1. Borrar Notificaciones
        this.deleteNotifs(preferences);
        //2. Borrar Alarma
        this.deleteAlarm(preferences);
    }

    /**
     * A PendingIntent with the same request code and intent matches any earlier one, so cancel
     * removes a previous alarm and only one stays pending. Whether to schedule depends on
     * actualFrequency.cantDias, not on cantDays, so cantDays 0 still schedules for today under
     * diario.
     */
    public void setAlarm(SharedPreferences preferences, int cantDays) {

        Context context = StandAloneApp.getInstance().getContext();

        Intent notifIntent = new Intent(context, NotifsAlertReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, Constants.INTENT_ALARM_ID, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        //Borro la alarma actual si es que exista
        alarmMgr.cancel(operation);

        //Seteo la alarma
        if(actualFrequency.cantDias > 0){

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, this.getActualHour());
            calendar.set(Calendar.MINUTE, this.getActualMinute());
            calendar.set(Calendar.SECOND, 0);
            // With a saved time of 08:30 and cantDays 3, the alarm falls three days from today at
            // 08:30:00.
            calendar.add(Calendar.DATE, cantDays); //Sumo cantDays dias
            Date diaHoraSeteo = calendar.getTime();

            // set() schedules one delivery, and RTC_WAKEUP wakes the device at that wall-clock
            // time.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), operation);

            // Saves the day the alarm fires, so resetAlarm can work out the days that remain.
            this.saveAlarmDaySetting(preferences, this.dateToString(diaHoraSeteo));
        }
    }

    /**
     * Recomputes how many days remain until the saved alarm date and schedules again at the saved
     * time. A saved date two days ahead gives setAlarm(preferences, 2). It does nothing when no
     * date is saved.
     */
    public void resetAlarm(SharedPreferences preferences){
        //1. Obtengo Fecha del día
        Calendar calendar = Calendar.getInstance();
        Date diaHoraActual = calendar.getTime();

        if(this.getAlarmDaySetting() != null) {
            //2. Obtengo Fecha seteada en Alarma (salvada)
            //3. Obtengo Cuanto tiempo resta desde que se lee la alarma hasta que suena
            int daysBetween = (int) this.getDaysBetween(diaHoraActual, this.stringToDate(this.getAlarmDaySetting()));
            //4. Reseteo la alarma con el tiempo que resta
            this.setAlarm(preferences, daysBetween);
        }
    }

    /**
     * Builds the same PendingIntent as setAlarm so that cancel matches it. It then clears the
     * saved date, so a later resetAlarm does nothing.
     */
    public void deleteAlarm(SharedPreferences preferences){
        Context context = StandAloneApp.getInstance().getContext();

        Intent notifIntent = new Intent(context, NotifsAlertReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, Constants.INTENT_ALARM_ID, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        //Borro la alarma actual si es que exista
        alarmMgr.cancel(operation);

        //Borro la preferencia alarm day setting
        this.deleteAlarmDaySetting(preferences);
    }
}
