/*
 * Extends the chart library's candle entry with copies of its four prices, a volume, a timeStamp
 * string and a period type, and derives axis labels from them. The price fields and the entry's
 * own values are kept in step by the constructor, setModel and setClosePrice. getFormatTime stores
 * its label in showTime, and isSameTime compares against that stored value, so getFormatTime must
 * run first on this instance. The slicing and parsing helpers expect timeStamp in the form
 * yyyy-MM-dd HH:mm:ss.
 */
package com.talrivex.magnifier.model.chart;

import com.github.mikephil.charting.data.CandleEntry;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.DateFormatter;

/**
 * @描述:4重蜡烛图实体
 */

public class KLineModel extends CandleEntry {

    /**
     * Period selector for getFormatTime and isSameTime. The values 1, 5, 15, 30 and 60 select
     * time-of-day labels, while 1440, 7200 and 31680 select month-day labels. Any other value
     * leaves showTime as it was and makes isSameTime return false.
     */
    public int type;

    public int totalQty;

    public String productName;
    /** 成交量*/
    public int volume;

    /** 展示的时间，即时或历史行情不一样 */
    private String showTime;

    public String timeStamp;

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /** 最高价 */
    public float highPrice;

    /** 最低价 */
    public float lowPrice;

    public float openPrice;

    public float closePrice;

    /**
     * The prices go to CandleEntry and are also copied into public fields, so setModel can reapply
     * them to the entry later.
     */
    public KLineModel(int xIndex, float high, float low, float open, float close) {
        super(xIndex, high, low, open, close);
        this.highPrice = high;
        this.lowPrice = low;
        this.openPrice = open;
        this.closePrice = close;
    }

    /**
     * Characters 11 to 15 of a yyyy-MM-dd HH:mm:ss stamp are the HH:mm part. A shorter stamp logs
     * the exception and returns "", while a null stamp throws NullPointerException, which is not
     * caught here.
     */
    public String getFormatTimeMin() {
        String formatTime = "";
        try {
            // 1 1分  5 5分 15 15分 30 30分 60 60分
            formatTime = timeStamp.substring(11, 16);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return formatTime;
    }
    /**
     * Parses the full stamp and rewrites only the date with slashes. A parse failure returns "".
     */
    public String getFormatTimeAsyyyyMMdd() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String formatTime = "";
        try {
            Date date = format.parse(timeStamp);
            formatTime = formatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatTime;
    }
    /**
     * Uses the same parse as above but keeps only the four-digit year.
     */
    public String getFormatTimeAsyyyy() {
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
    /**
     * Uses the same parse but keeps the time of day, with slashes in the date part.
     */
    public String getFormatTimeAsyyyyHHmmSS() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String formatTime = "";
        try {
            Date date = format.parse(timeStamp);
            formatTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatTime;
    }


    /**
     * Characters 5 to 9 of a yyyy-MM-dd stamp are the MM-dd part. Shorter input returns "" after
     * the exception is logged.
     */
    public String getFormatTimeDay() {
        String formatTime = "";
        try {
            formatTime = timeStamp.substring(5, 10);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Reassigns the x position and pushes the stored price fields back into the entry, so direct
     * changes to highPrice and the other price fields reach the chart.
     */
    public void setModel(int index) {
        setXIndex(index);
        setClose(closePrice);
        setOpen(openPrice);
        setHigh(highPrice);
        setLow(lowPrice);
    }

    /**
     * Updates both copies of the close price, so a later setModel keeps the new value.
     */
    public void setClosePrice(float price) {
        closePrice = price;
        setClose(closePrice);
    }

    /**
     * When a time value is given it is formatted directly. Otherwise the label is sliced from
     * timeStamp. Either way the result is also cached in showTime.
     */
    public String getFormatTime(Long dtTime) {
        switch (type) {
            case 1:
            case 5:
            case 15:
            case 30:
            case 60:
                showTime = dtTime != null?
                        DateFormatter.formatDate(dtTime, "HH:mm") :
                        getFormatTimeMin();
                break;
            case 1440:
            case 7200:
            case 31680:
                showTime = dtTime != null ?
                        DateFormatter.formatDate(dtTime, "MM-dd") :
                        getFormatTimeDay();
                break;
        }
        return showTime;
    }

    /**
     * Compares the other model's sliced timeStamp with this model's cached showTime. For type
     * 31680 only the first two characters of MM-dd must match, so any two days in the same month
     * count as the same. This case throws if showTime is still null.
     */
    public boolean isSameTime(KLineModel kLineModel ) {
        boolean isSameTime = false;
        switch (type) {
            case 1:
            case 5:
            case 15:
            case 30:
            case 60:
                isSameTime = kLineModel.getFormatTimeMin().equals(showTime);
                break;
            case 1440:
            case 7200:
                isSameTime = kLineModel.getFormatTimeDay().equals(showTime);
                break;
            case 31680:
                isSameTime = kLineModel.getFormatTimeDay().substring(0, 2).equals(showTime.substring(0, 2));
                break;
        }
        return isSameTime;
    }

    /**
     * Returns a Gson JSON dump of the fields, which is handy for logging.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
