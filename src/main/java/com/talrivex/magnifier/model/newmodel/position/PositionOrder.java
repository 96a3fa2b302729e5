/*
 * Models one trading position: its fill price, latest quote prices, lot count, stop settings and
 * status codes, plus the text shown for them. It also computes floating profit. The static helpers
 * take a FuturesQuotaData quote and write into each order object in place: a long order gets the
 * top bid, a short order gets the top ask. They then sum profit or ratchet the trailing stop. The
 * profit getters read only the stored bidPrice or askPrice, so a quote must be pushed in first;
 * until then the sale price is 0 and profit reads 0.
 */
package com.talrivex.magnifier.model.newmodel.position;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.DateFormatter;
import unnamed.DecimalMath;
import unnamed.PriceFormatter;

/**
 *   1 investorIdvarchar
 2 productCode品种
 3 buyEntrustTypeint买入委托类型
 4 marketStatusint行情状态
 5 sysBuyAvgPrice买入均价
 6 deferStatus递延状态，0不是递延订单, 1有递延, 2牛熊
 7 userBuyPrice用户买入价
 8 rate汇率
 9 perStopProfit每手止盈
 10 perStopLoss 每手止损
 11 stopProfit总的止盈价
 12 stopLoss总的止损价
 13 sysCommitBuyDate 买入时间
 14 trailStopLoss是否移动止损
 15 countInt购买的件数
 16 buySuccCountInt成功委托的件数
 17 tradeTypeInt买多卖空多1\卖空2
 18 sellSuccCountInt卖出成功的件数
 19 bidPrice该订单的买价
 20 askPrice该订单的卖价
 21 sysSaleTime平仓时间
 */
public class PositionOrder implements Serializable {


    public static final int DEFER_STATUS_NO = 0 ;//不递延订单
    public static final int DEFER_STATUS_YES = 1;//递延订单
    public static final int DEFER_STATUS_YES2 = 2;//牛熊


    public static final int MARKET_STATUS_CLOSE = 0;//0:关盘,不能下单不能平仓
    public static final int MARKET_STATUS_OPEN = 3;//3:开盘,都可以
    public static final int MARKET_STATUS_SALE = 2;//2:存量订单只可以下平仓单
    public static final int MARKET_STATUS_REST = 4;//4:休盘中


    public static final int TYPE_BUY_NORMAL = 1;//普通
    public static final int TYPE_BUY_LIMIT = 2;//限价



    public static final int TRADE_LONG = 1;//做多
    public static final int TRADE_SHORT = 2;//做空



    /**
     * Applies the one quote to every order in the list without checking the product code, unlike
     * updateMovePrice, so the list should hold a single product. Orders whose tradeType is neither
     * 1 nor 2 get no new price but still add their getProfit. An empty list returns 0.
     */
    public static double totalProfit(List<PositionOrder> list, FuturesQuotaData futuresQuotaData) {


       double  totalProfit = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isLongPosition()){
                list.get(i).setBidPrice(futuresQuotaData.getBidPrice1()) ;
            } else if (list.get(i).isShortPosition()){
                list.get(i).setAskPrice(futuresQuotaData.getAskPrice1());
            }
            totalProfit  = totalProfit + list.get(i).getProfit() ;
        }

        return  totalProfit ;

    }


    /**
     * Pushes the quote like totalProfit but returns getProfitOrigin, which leaves out the exchange
     * rate and the per-lot two-decimal rounding that getProfit applies.
     */
    public static double calculateProfit(PositionOrder po, FuturesQuotaData futuresQuotaData) {
            if (po.isLongPosition()){//多

                po.setBidPrice(futuresQuotaData.getBidPrice1()) ;

            } else if (po.isShortPosition()){//空
                po.setAskPrice(futuresQuotaData.getAskPrice1());
            }
        return  po.getProfitOrigin();
    }


    /**
     * Sums using whatever bid or ask each order already holds, so it gives quote-driven profit
     * only after one of the updating helpers has run.
     */
    public static double totalProfit(List<PositionOrder> list) {
        double  totalProfit = 0;
        for (int i = 0; i < list.size(); i++) {
            totalProfit  = totalProfit + list.get(i).getProfit() ;
        }
        return  totalProfit ;
    }


    /**
     * 更新订单的最新指标
     * @param positionOrderList
     * @param quotaData
     */
    public static void updateMovePrice(List<PositionOrder> positionOrderList, FuturesQuotaData quotaData) {

        FuturesQuotaData newQuotaData = quotaData ;

        // Only orders whose productCode equals the quote's product name are touched; the others
        // keep their old prices and quotation time.
        for (int i = 0; i < positionOrderList.size(); i++) {

            final PositionOrder positionOrder = positionOrderList.get(i);

            if (newQuotaData.getProductName().equals(positionOrder.getProductCode())){
                positionOrder.setQuotationTime(newQuotaData.getTimeStamp());
                if (positionOrder.isLongPosition()){//更新买价
                    positionOrder.setBidPrice(newQuotaData.getBidPrice1());
                }else if (positionOrder.isShortPosition()){//更新卖价
                    positionOrder.setAskPrice(newQuotaData.getAskPrice1());
                }

                // The trailing stop only moves in the order's favour. Long example: stop 100, bid
                // 102 sets it to 102, then a bid of 101 leaves 102. A null long stop reads as 0,
                // so the first positive bid replaces it.
                if (positionOrder.isTrailStopOrder()){//需要重新更新最新的止损价格
                    if (positionOrder.isLongPosition()){//卖出时候取比最新价高的值
                        if (newQuotaData.getBidPrice1() > positionOrder.getMoveStopPriceVal()){
                            positionOrder.setMoveStopPrice(newQuotaData.getBidPrice1());
                        }
                    }else if (positionOrder.isShortPosition()){//买入时候取比最新价低的值
                        // A null move stop price takes the first ask for a short order; after that
                        // it only lowers the value already present.
                        if (positionOrder.isMoveStopPriceNull() || newQuotaData.getAskPrice1() < positionOrder.getMoveStopPriceVal()){
                            positionOrder.setMoveStopPrice(newQuotaData.getAskPrice1());
                        }
                    }
                }

            }



        }
    }


    private String orderId  ;
    private String investorId ;
    private String productCode ;
    private String productId;

    private String productName;
    private int buyEntrustType  ;
    private int marketStatus ;
    private double sysBuyAvgPrice ;
    private int deferStatus ;
    private double userBuyPrice  ;
    /**
     * Defaults to 1, so getProfit equals the unconverted amount when no rate is set.
     */
    private double rate  = 1d;
    /**
     * Number of decimals used by the sale and buy price display strings.
     */
    private  int decimalDigits  = 2;//小数位
    private double perStopProfit ;
    private double perStopLoss ;
    private double stopProfit ;
    private double stopLoss ;
    private String sysCommitBuyDate ;
    private String unit ;

    private int trailStopLoss  ;
    private int count ;
    private int buySuccCount  ;
    private int tradeType ;
    private int sellSuccCount  ;
    private double bidPrice ;
    private double askPrice ;
    private String sysSaleTime ;
    private double actualCounterFee  ;
    private String expirationTime ;
    private int status ;
    private int holdCount  ;
    private double holdFund ;
    /**
     * The profit formulas divide the price difference by jumpValue and multiply by jumpPrice; with
     * both left at 1 the difference passes through unchanged.
     */
    private double jumpPrice =1;
    private  double jumpValue = 1 ;
    private boolean showBottom ;
    /**
     * Boxed so null can mean no trailing stop price has been recorded yet; getMoveStopPriceVal
     * reads null as 0.
     */
    private Double moveStopPrice;
    private Double deferFund;
    private Double deferInterest;
    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    public boolean isShowBottom() {
        return showBottom;
    }

    public String getUnit() {
        return unit;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

        public Double getHoldFund() {
        return holdFund;
    }

    public Double getActualCounterFee() {
        return actualCounterFee;
    }

        public String getSysCommitBuyDateShow() {
        // Gives an empty string when no buy date is present.
        return sysCommitBuyDate == null?"": DateFormatter.formatDate(sysCommitBuyDate,"yyyy-MM-dd HH:mm:ss");
    }
    public double getSysBuyAvgPrice() {
        return sysBuyAvgPrice;
    }

    public double getRate() {
        return rate;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public Integer getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getTradeType() {
        return tradeType;
    }

    public double getStopProfitRate() {
    return perStopProfit;
}

    /**
     * Splits perStopLoss across the held lots, with a hold count of 0 treated as 1 to avoid
     * dividing by zero; e.g. 300 with 3 lots gives 100.
     */
    public double getStopLossSingle() {
        return getStopLossRate()/( holdCount == 0 ? 1 :holdCount);
    }

    public double getStopLoss() {
    return stopLoss;
}

    public double getStopLossRate() {
        return perStopLoss;
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    /**
     * The int field unboxes the argument, so a null code throws NullPointerException.
     */
    public void setMarketStatus(Integer code) {
        this.marketStatus = code;
    }


    public Double getDeferFund() {
        return deferFund;
    }

    public Double getDeferInterest() {
        return deferInterest;
    }

    public String getSalePriceShow(){
      return  PriceFormatter.formatPatternDecimals(getSalePrice(),decimalDigits);
    }
    public String getBuyPriceShow(){
        return PriceFormatter.formatPatternDecimals(sysBuyAvgPrice,decimalDigits);
    }

    public String getAllStopLossShow(){
       // Always puts a minus sign before the formatted perStopLoss, whatever that value is.
       return "-" + PriceFormatter.formatTwoDecimals(getStopLossRate());
    }

    public String getAllStopProfitShow(){
        return PriceFormatter.formatTwoDecimals(getStopProfitRate());
    }


    public String getExpireTimeShow(){
        // Reformats to month/day and time; if parsing fails, the stack trace is printed and the
        // raw string is returned unchanged.
        if (expirationTime != null ){//yyyy-MM-dd HH:mm:ss.S
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(expirationTime);
                SimpleDateFormat set = new SimpleDateFormat("MM/dd HH:mm:ss");
                return set.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
             //月/日 时钟:分钟:秒钟
            //输出的格式是  06/01 14:58:46

        }
        return expirationTime;
    }

    public String getClearanceTimeShow(){
        // Same handling as getExpireTimeShow, but the input pattern has no milliseconds part.
        if (sysSaleTime != null ){//yyyy-MM-dd HH:mm:ss
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sysSaleTime);
                SimpleDateFormat set = new SimpleDateFormat("MM/dd HH:mm:ss");
                return set.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //月/日 时钟:分钟:秒钟
            //输出的格式是  06/01 14:58:46
        }
        return sysSaleTime;
    }

    public int  getBuySuccCount(){
        return  buySuccCount;
    }

    public double getSalePrice(){
        // A long position closes at the bid; every other tradeType reads the ask.
        return  isLongPosition()?bidPrice:askPrice;
    }

    public double getMoveStopPriceVal(){
        return  !isMoveStopPriceNull()?moveStopPrice:0;
    }


        public boolean isMoveStopPriceNull(){
        return  moveStopPrice ==null ;
    }

    public void setMoveStopPrice(double moveStopPrice){
        this.moveStopPrice = moveStopPrice ;
    }
    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }
        /*
    当前盈亏（买多）= （当前价格 - 买入均价）/当前品种1个点对应金额*当前品种1个点对应的价格*件数*汇率(默认值
    当前盈亏（卖空） = (买入均价 - 当前价格）/当前品种1个点对应金额*当前品种1个点对应的价格*件数*汇率(默认值

                           1个点的价格
  * */
    public double getProfit(){
       // Per lot: price difference / jumpValue * jumpPrice * rate, rounded to two decimals, then
       // times holdCount. Long example: bid 105, average 100, jumpValue 0.5, jumpPrice 10, rate 1,
       // 2 lots gives 5/0.5=10, 10*10=100, and 100*2=200. A zero sale price yields 0.
       return getSalePrice()!=0?
                DecimalMath.multiply(
                        PriceFormatter.roundTwoDecimalsValue(
                                DecimalMath.multiply(DecimalMath.multiply(
                                        DecimalMath.divideHalfEven(
                                                isLongPosition()?DecimalMath.subtract(bidPrice,sysBuyAvgPrice)
                                                        :DecimalMath.subtract(sysBuyAvgPrice,askPrice)
                                                ,jumpValue),jumpPrice),rate)
                        ),holdCount
                ).doubleValue()
        :0.00d;
    }

    public double getProfitOrigin(){
      // Same chain as getProfit without rate and rounding; with the example values and rate 7,
      // getProfit gives 1400 while this gives 200.
      return getSalePrice()!=0?
                DecimalMath.multiply(DecimalMath.multiply(
                    DecimalMath.divideHalfEven(
                        isLongPosition()?DecimalMath.subtract(bidPrice,sysBuyAvgPrice)
                                :DecimalMath.subtract(sysBuyAvgPrice,askPrice)
                        ,jumpValue),jumpPrice),holdCount).doubleValue()
          :0.00d;
    }


    public double getProfitScale(){
        // Profit as a fraction of holdFund, returning 0 when the fund is 0 rather than dividing by
        // zero.
        return 0 != holdFund ? getProfit() / holdFund : 0;
    }



    /*
* \移动止盈线 = [（移动止盈价 - 买入均价）/当前品种1个点对应金额]*当前品种1个点对应的价格*件数-设置的止损（总止损）
   */
    public double getTrailStopLoss2() {


        // Computes the ticks between the move stop and the average price times jumpPrice and
        // holdCount, minus perStopLoss; rate is not applied. Example: long, stop 110, average 100,
        // jumpValue 1, jumpPrice 10, 2 lots, perStopLoss 50: 10*10*2=200, so 0-(50-200)=150.
        final double trailStopLossPrice =  0 -(getStopLossRate()- (DecimalMath.divideHalfEven(isLongPosition()?DecimalMath.subtract(getMoveStopPriceVal(),sysBuyAvgPrice).doubleValue():DecimalMath.subtract(sysBuyAvgPrice,getMoveStopPriceVal()).doubleValue()
        ,jumpValue).doubleValue() * jumpPrice*holdCount));

        return trailStopLossPrice;
    }

    public String getProfitScaleShow(){
      // Shows "0%" when holdFund is 0; otherwise the ratio times 100 is formatted half-up with a
      // "%" sign, so 200 profit on a 1000 fund shows about 20 percent.
      return  0 == holdFund?"0%":PriceFormatter.formatTwoDecimalsHalfUp(getProfitScale() * 100)+"%";

    }









    public  String getTrailStopLossShow(){

      return   PriceFormatter.formatGroupedTruncated(getTrailStopLoss2());

    }


    public boolean isDeferOrder(){
        // Any nonzero deferStatus counts, so status 2 is also treated as deferred here.
        return deferStatus != DEFER_STATUS_NO;//表示递延订单
    }


    public boolean isDeferStatus0(){
        return deferStatus == DEFER_STATUS_NO;//不递延订单
    }


    public boolean isDeferStatus1(){
        return deferStatus == DEFER_STATUS_YES;//表示递延订单
    }
    public boolean isDeferStatus2(){
        return deferStatus == DEFER_STATUS_YES2;//牛熊
    }


    public boolean isTrailStopOrder(){
        // Only the value 1 enables the trailing stop logic in updateMovePrice.
        return trailStopLoss == 1;
    }//表示移动止损
    public boolean isLongPosition(){
        // A tradeType other than 1 or 2 is neither long nor short, so the quote helpers skip it.
        return tradeType == TRADE_LONG;
    }//做多
    public boolean isShortPosition(){
        return tradeType == TRADE_SHORT;
    }//做空

    public boolean isNormalBuyType(){
        return buyEntrustType == TYPE_BUY_NORMAL;//普通买入
    }
    public boolean isLimitBuyType(){
        return buyEntrustType == TYPE_BUY_LIMIT;//限价买入
    }
    public boolean isMarketOpen(){
        return marketStatus == MARKET_STATUS_OPEN;//3:开盘,都可以
    }
    public boolean isMarketSaleOnly() {
        return marketStatus == MARKET_STATUS_SALE;//2:存量订单只可以下平仓单,买入灰色显示
    }
    public boolean isMarketRest() {
        return marketStatus == MARKET_STATUS_REST;//4:休盘中
    }

    private String quotationTime  ;

    private int plate ;


    public void setQuotationTime(String quotationTime) {
        this.quotationTime = quotationTime;
    }

    public String getQuotationTime() {
        return quotationTime;
    }


    public boolean isDiffContract(){//期货合约
        return  plate == 2;
    }

    public int getPlate(){
        return plate;
    }

    public String getInvestorId(){
        return investorId ;
    }
}
