/*
 * Defines the notification frequency choices, each with a numeric id that is persisted, a day
 * count used as the alarm interval and a string. Static helpers list the constants in declaration
 * order and map a stored id back to its constant.
 */
package com.syranix.tvojcitatdana.model.notifications;

import java.util.ArrayList;
import java.util.List;

public enum Frequency {
    /**
     * A day count of 0 makes Notifications.setAlarm cancel any alarm without scheduling a new one.
     */
    apagado(1, 0, "notifs_freq_apagado"),
    aVeces(2, 3, "notifs_freq_a_veces"),
    diario(3, 1, "notifs_freq_diario");

    /**
     * Notifications saves this id as a string, so aVeces is stored as "2".
     */
    public final int freqId;
    public final int cantDias;
    public final String string;

    private Frequency(int aFreqId, int freqDays, String aString) {
        this.freqId = aFreqId;
        this.cantDias = freqDays;
        this.string = aString;
    }

    /**
     * Keeps declaration order, so index i here matches index i in getFreqsStringsList.
     */
    public static List<Frequency> getFrequencies(){
        List<Frequency> freqList = new ArrayList<Frequency>();
        freqList.add(apagado);
        freqList.add(aVeces);
        freqList.add(diario);
        return freqList;
    }

    public static Frequency getFreqById(int anId) {
        // Returns null for an id with no constant, such as 4. loadActualFrequency stores that null
        // unchanged.
        return (anId == apagado.freqId) ? Frequency.apagado :
                (anId == aVeces.freqId) ? Frequency.aVeces :
                (anId == diario.freqId) ? Frequency.diario : null;
    }

    public static List<String> getFreqsStringsList(){
        List<String> stringsList = new ArrayList<String>();
        stringsList.add(apagado.string);
        stringsList.add(aVeces.string);
        stringsList.add(diario.string);
        return stringsList;
    }

    @Override
    public String toString(){

        String s;

        // Each case yields name(), so the result equals the constant's declared name.
        switch (this) {

            case apagado:
                s = apagado.name();
                break;
            case aVeces:
                s = aVeces.name();
                break;
            case diario:
                s = diario.name();
                break;
            default:
                s = super.toString();
                break;
        }

        return s;
    }
}
