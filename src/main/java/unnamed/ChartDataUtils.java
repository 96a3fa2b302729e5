/*
 * Static helpers that turn server data into input for the MPAndroidChart library. buildKLinePath
 * builds the URL of a time-share (.fst) or candle (.k) series file. The parse methods read the
 * comma-separated JSON records that come back. The fill methods load those models into entry and
 * x-label lists, padding the labels with blanks. buildVolumeText and buildPriceInfo build the text
 * for one selected candle, coloring each price against the previous candle's close; no state is
 * kept between calls.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.List;

public class ChartDataUtils {

    /**
     * Private so the class is used only through its static members.
     */
    private ChartDataUtils() {

    }

    /**
     * A no-op OnChartGestureListener, so a caller can override only the gestures it needs.
     */
    public static class EmptyChartTouchListener implements OnChartGestureListener {
        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        }

        @Override
        public void onChartLongPressed(MotionEvent me) {

        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {

        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {

        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {

        }
    }

    /**
     * Builds the URL of a series file under the base URL: candleType 1 gives the dated .fst file,
     * candleType 2 a .k file chosen by candlePeriod, and any other type, or a period outside 0 to
     * 7, returns the empty string. For example, classCode "CL" with type 2 and period 1 gives base
     * + "/futuresquota/CL/CL_" + dateKey + "_5.k".
     */
    public static final String buildKLinePath(int marketId, String classCode, int candleType, int candlePeriod) {

        String prefixUrl = ApiUrls.getBaseUrl() + "/futuresquota/";

        prefixUrl += classCode + "/" + classCode + "_";

        String k_url = "";

        // The date key is derived from the market id and is used only by periods 0 to 4 and the
        // .fst file; the day, week and month files (periods 5 to 7) leave it out.
        String formatDate = DateFormatter.formatDateKey(marketId);

        if (candleType == 2) {

            switch (candlePeriod) {
                case 0:
                    k_url = prefixUrl + formatDate + "_1" + ".k";
                    break;
                case 1:
                    k_url = prefixUrl + formatDate + "_5" + ".k";
                    break;
                case 2:
                    k_url = prefixUrl + formatDate + "_15" + ".k";
                    break;
                case 3:
                    k_url = prefixUrl + formatDate + "_30" + ".k";
                    break;
                case 4:
                    k_url = prefixUrl + formatDate + "_60" + ".k";
                    break;
                case 5:
                    k_url = prefixUrl + "day" + ".k";
                    break;
                case 6:
                    k_url = prefixUrl + "week" + ".k";
                    break;
                case 7:
                    k_url = prefixUrl + "month" + ".k";
                    break;
            }

        } else if (candleType == 1) {
            k_url = prefixUrl + formatDate + ".fst";
        }
        return k_url;
    }

    /**
     *
     * @param position chart's period
     * @return the interval
     */
    public static String getPeriodCode(int position) {
        // Positions outside 0 to 7 fall back to this default, which equals position 1. Positions
        // follow the candlePeriod order of buildKLinePath, and for 0 to 4 the code matches that
        // method's minute suffix.
        String period = "5";
        switch (position) {
            case 0:
                period = "1";
                break;
            case 1:
                period = "5";
                break;
            case 2:
                period = "15";
                break;
            case 3:
                period = "30";
                break;
            case 4:
                period = "60";
                break;
            case 5:
                period = "1440";
                break;
            case 6:
                period = "7200";
                break;
            case 7:
                period = "31680";
                break;
        }

        return period;
    }

    /**
     * Wraps the input in brackets so a run of comma-separated JSON objects parses as one array,
     * and "" becomes "[]" and yields an empty list. Unlike parseKLineModels, a JsonSyntaxException
     * from Gson is not caught and reaches the caller.
     */
    public static List<TrendViewModel> parseTrendModels(String data) {
        List<TrendViewModel> trendModels = null;
        data = "[" + data + "]";
        TypeToken<List<TrendViewModel>> typeToken = new TypeToken<List<TrendViewModel>>() {
        };
        Gson gson = new Gson();
        trendModels = gson.fromJson(data, typeToken.getType());
        return trendModels;
    }

    /**
     * Uses the same bracket wrapping as parseTrendModels, but a JsonSyntaxException yields an
     * empty list instead of propagating.
     */
    public static List<KLineModel> parseKLineModels(String data) {
        List<KLineModel> kLineModels = null;
        try { //may be occurred parse json error
            data = "[" + data + "]";
            TypeToken<List<KLineModel>> typeToken = new TypeToken<List<KLineModel>>() {
            };
            Gson gson = new Gson();
            kLineModels = gson.fromJson(data, typeToken.getType());
        } catch (JsonSyntaxException e) {
            kLineModels = new ArrayList<>();
        }

        return kLineModels;
    }

    /**
     * Adds each model as a chart entry whose y value is its last price and whose x index is its
     * list position, with its time as the x label. Labels are then padded with empty strings:
     * below 100 labels they are filled up to 100, and at 100 or more 25 are added. For example, 60
     * models give 40 blanks (100 labels) and 120 give 25 (145). The count includes any labels
     * already in the list.
     */
    public static void fillTrendData(ArrayList<String> labels
            , ArrayList<Entry> entries, List<TrendViewModel> models) {
        for (int i = 0; i < models.size(); i++) {
            TrendViewModel trendViewModel = models.get(i);
            // The model is itself an Entry, so its value and index must be set before it is added.
            trendViewModel.setVal(trendViewModel.getLastPrice());
            trendViewModel.setXIndex(i);
            entries.add(trendViewModel);
            labels.add(trendViewModel.getHhmmDate());
        }

        int labelSize = labels.size();

        // 填空
        if (labelSize >= 100.0f) {
            for (int i = 0; i < 25.0f; i++) {
                labels.add("");
            }
        } else {
            for (int i = 0; i < 100.0f - labelSize; i++) {
                labels.add("");
            }
        }
    }

    /**
     * Adds each non-null candle with its x label, in day format when isDay and minute format
     * otherwise. Labels are then padded with blanks up to 50, or 12 are added when there are
     * already 50 or more. For example, 30 candles give 20 blanks and 80 give 12 (92 labels).
     */
    public static void fillKLineData(List<String> labels, List<CandleEntry> candleEntries
            , List<KLineModel> kLineModels, boolean isDay) {
        for (int i = 0; i < kLineModels.size(); i++) {
            KLineModel current = kLineModels.get(i);
            if (current != null) {
                // setModel receives the loop index, which still counts skipped nulls, so after a
                // null the index no longer matches how many entries were added.
                current.setModel(i);
                candleEntries.add(current);
                if (isDay) {
                    labels.add(current.getFormatTimeDay());
                } else {
                    labels.add(current.getFormatTimeMin());
                }
            }
        }

        int size = labels.size();

        String pad = "";
        // 填空
        if (size >= 50) {

            for (int i = 0; i < 12; i++) {
                labels.add(pad);
            }
        } else {
            for (int i = 0; i < 50 - size; i++) {
                labels.add(pad);
            }
        }
    }

    /**
     * Builds the volume text: a time line, a blank line, the localized volume label, then the
     * absolute volume. When isDaily is false the yyyyMMdd form is used. When it is true the other
     * form is used with its space turned into a line break, putting date and time on separate
     * lines.
     */
    public static String buildVolumeText(Context context, KLineModel current, boolean isDaily) {
        return (!isDaily ? current.getFormatTimeAsyyyyMMdd() :
                current.getFormatTimeAsyyyyHHmmSS().replace(" ", "\n")) + "\n\n" +
                context.getString(R.string.volume_string) + "\n"
                + Math.abs(current.volume) + "\n";
    }

    /**
     * Formats open, high, low and close to the given number of decimals and stacks them as
     * label-then-value pairs separated by blank lines. Without a previous candle every value is
     * white; otherwise priceColor colors each value against the previous close.
     */
    public static CharSequence buildPriceInfo(Context context, KLineModel previousItem,
                                              KLineModel current, int decimal) {

        // The cast boxes the float price as a Float to match the Number parameter.
        String open = PriceFormatter.formatPatternDecimals((Number) current.openPrice, decimal);
        String high = PriceFormatter.formatPatternDecimals((Number) current.highPrice, decimal);
        String low = PriceFormatter.formatPatternDecimals((Number) current.lowPrice, decimal);
        String close = PriceFormatter.formatPatternDecimals((Number) current.closePrice, decimal);

        int open_color, high_color, low_color, close_color;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        if (previousItem == null) {
            open_color = high_color = low_color = close_color = ContextCompat.getColor(context, R.color.pure_white);
            spannableStringBuilder.append(TextHelper.buildColoredSuffix(context.getString(R.string.openPrice) + "\n", open, open_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.highPrice) + "\n", high, high_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.lowPrice) + "\n", low, low_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.closePrice) + "\n", close, close_color));

        } else {

            // For example, with a previous close of 10.0, an open of 10.5 gets the long color, a
            // low of 9.8 the short color, and a close of exactly 10.0 stays white.
            float referPrice = previousItem.closePrice;

            open_color = priceColor(context, referPrice, current.openPrice);
            high_color = priceColor(context, referPrice, current.highPrice);
            low_color = priceColor(context, referPrice, current.lowPrice);
            close_color = priceColor(context, referPrice, current.closePrice);

            spannableStringBuilder.append(TextHelper.buildColoredSuffix(context.getString(R.string.openPrice) + "\n", open, open_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.highPrice) + "\n", high, high_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.lowPrice) + "\n", low, low_color)).append("\n\n")
                    .append(TextHelper.buildColoredSuffix(context.getString(R.string.closePrice) + "\n", close, close_color));
        }

        return spannableStringBuilder;
    }

    /**
     * @param standardPrice 基准价格
     * @param targetPrice   目标价格
     * @return color
     */
    private static int priceColor(Context context, float standardPrice, float targetPrice) {
        // Equal prices, or a NaN on either side, fail both comparisons and keep the neutral white.
        int result = ContextCompat.getColor(context, R.color.pure_white);
        int high = ContextCompat.getColor(context, R.color.gold_long_pink);
        int low = ContextCompat.getColor(context, R.color.gold_short_lime);
        if (targetPrice > standardPrice) {
            result = high;
        } else if (targetPrice < standardPrice) {
            result = low;
        }
        return result;
    }

}
