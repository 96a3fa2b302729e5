/*
 * Extends the chart Entry with a last price, a volume and a time stamp for the trend line, and
 * turns the stamp into date labels. The label helpers expect timeStamp in the form yyyy-MM-dd
 * HH:mm:ss, or without seconds in one case.
 */
package com.talrivex.magnifier.model.chart;

import com.github.mikephil.charting.data.Entry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TrendViewModel extends Entry {

    private String timeStamp;

    /** 最新价 */
    private float lastPrice;
    private int volume;

    /**
     * The chart entry value and lastPrice are set. timeStamp stays null until assigned elsewhere.
     */
    public TrendViewModel(float lastPrice, int x) {
        // This Entry constructor takes the value first and the x index second, so lastPrice
        // becomes the plotted value.
        super(lastPrice, x);
        this.lastPrice = lastPrice;
    }

    public float getLastPrice() {
        return lastPrice;
    }

    public String getDate() {
        return timeStamp;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * Slices HH:mm from the stamp. Unlike the KLineModel helpers, this does not catch the
     * exception, so a short stamp throws StringIndexOutOfBoundsException and a null stamp throws
     * NullPointerException.
     */
    public String getHhmmDate() {
        return timeStamp.substring(11, 16);
    }

    /**
     * Parses the full stamp and keeps only the year. A parse failure returns "".
     */
    public String getFormatTimeDayAsyyyy() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String formatTime = "";
        try {
            Date date = format.parse(timeStamp);
            formatTime = formatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatTime;
    }

    public String getFormatTimeMinAsyyyyMMdd() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String formatTime = "";

        try {
            // A 16-character stamp lacks seconds, so ":00" is appended to make it match the parse
            // pattern. This rewrites the field itself, so later calls see the 19-character form.
            if (timeStamp.length() == 16) {
                timeStamp += ":00";
            }
            Date date = format.parse(timeStamp);

            formatTime = formatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatTime;
    }

    /**
     * Prints only lastPrice and timeStamp, leaving out volume and the x index.
     */
    @Override
    public String toString() {
        return "LineChartViewModel{" +
                ", lastPrice=" + lastPrice +
                ", date='" + timeStamp + '\'' +
                '}';
    }
}
