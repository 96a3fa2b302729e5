/*
 * Holds the server paths the app requests and turns them into full URLs. The paths fall into three
 * groups: a deprecated nested class of older service paths, an interface of "/lt-interface" API
 * and controller paths, and an interface of mobile web page paths. Top-level constants add service
 * prefixes and numeric defaults. A full URL is the scheme plus the environment domain, both static
 * fields filled when the class initializes, followed by a path that begins with "/".
 * extractActivityUrl rebases an "/activity" address found in message text onto that same base, and
 * isTaskCenterOrPromotionUrl classifies page URLs by substring.
 */
package unnamed;

import android.text.TextUtils;

import com.talrivex.magnifier.model.newmodel.local.Environment;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class ApiUrls {

    /**
     * The first group of fields is final, but the fields from CHECK_TELE_PATH down are plain
     * public static, so any code can reassign them and every later reader sees the new value.
     */
    @Deprecated
    public static final class LegacyApiPaths{
        /**
         * Like the other relative paths here, this starts with "/" so buildUrl can append it
         * straight after the domain: buildUrl(FUTURE_COMMODITY_BY_TYPE_PATH) gives URL_SCHEME +
         * ENVIRONMENT_DOMAIN + "/market/futureCommodity/selectByType_new".
         */
        public static final String FUTURE_COMMODITY_BY_TYPE_PATH = "/market/futureCommodity/selectByType_new";
        /**
         * Each legacy path begins with a service segment; "/order" and "/market" here are the
         * values of ORDER_PATH and MARKET_PATH further down.
         */
        public static final String POSI_ORDER_COUNT_PATH = "/order/posiOrderCount";
        public static final String FUTURES_ORDER_STATUS_PATH = "/order/futures/orderStatus";
        public static final String FUTURES_QUOTA_URL_PATH = "/futuresquota/getQuotaUrl";
        public static final String FUTURES_CACHE_DATA_PATH = "/futuresquota/futuresCacheData";
        // user
        public static final String SYS_TIME_PATH = "/user/sysTime";
        public static final String SYS_DISPLAY_PATH = "/user/sys/display";
        public static final String SMS_REG_CODE_PATH = "/user/sms/getRegCode";
        public static final String SMS_SEND_BIND_TELE_PATH = "/user/sms/sendBindTele";
        public static final String SMS_CHECK_BIND_TELE_CODE_PATH = "/user/sms/checkBindTeleCode";
        public static final String BIND_TELE_PATH = "/user/user/bindTele";
        public static final String AVAILABLE_COUPON_LIST_PATH = "/user/coupon/availableCouponList";
        public static final String USEFUL_COUPON_COUNT_PATH = "/user/coupon/usefulCouponCount";
        public static final String USED_EXPIRED_COUPON_LIST_PATH = "/user/coupon/usedAndExpiredCouponList";
        public static final String BIND_COUPON_PATH = "/user/coupon/bindCoupon";
        public static final String NEWS_ARTICLE_DETAIL_PATH = "/user/newsArticle/detail";
        public static final String NEWS_ARTICLE_CMT_PATH = "/user/newsArticle/newsArticleCmt";
        // market
        public static final String IS_HOLIDAY_PATH = "/market/market/isHoliday";

        //user
        public static String CHECK_TELE_PATH = "/user/user/checkTele";
        public static String CHECK_USER_NAME_PATH = "/user/user/checkUserName";
        public static String CHECK_BANK_CARD_PATH = "/user/user/checkBankCard";
        public static String CHECK_ID_CARD_PIC_PATH = "/user/user/checkIdCardPic";
        public static String AUTH_USER_PATH = "/user/user/authUser";
        public static String BIND_BANK_PATH = "/user/user/bindBank";
        public static String UPDATE_BANK_PATH = "/user/user/updatebank";
        public static String SAVE_FEEDBACK_PATH = "/user/feedback/saveFeedbackMessage";
        //finance
        public static String FINANCY_FLOW_LIST_PATH = "/financy/financy/apiFinancyFlowList";

        /**
         * These transfer and top-up paths share the "/financy" prefix held in FINANCY_PATH.
         */
        public static String ZFB_BANK_NUMBER_INFO_PATH = "/financy/financy/getZfbBankNumberInfo";
        public static String ZFB_TRANSFER_PATH = "/financy/financy/zfbTransfer";
        public static String BANK_TRANSFER_PATH = "/financy/financy/bankTransfer";
        public static String TOP_UP_PATH = "/financy/topup/top";
        /**
         * Grouped with the finance paths, but its first segment is "/order", the value of
         * ORDER_PATH, not "/financy".
         */
        public static String MONI_TOTAL_PROFIT_PATH = "/order/order/moniTotalProfit";
        //sms
        public static String TRADER_MESSAGES_PATH = "/sms/message/traderMassages";

        //feedback
        public static String READ_FEEDBACK_PATH = "/user/feedback/readFeedback";
        /**
         * The feedback read-state paths sit under "/user/feedback", the same prefix as
         * SAVE_FEEDBACK_PATH.
         */
        public static String FEEDBACK_IS_READ_PATH = "/user/feedback/isRead";

        public static String FEEDBACK_UPDATE_IS_READ_PATH = "/user/feedback/updateIsRead";


        //promotion
        public static String PROMOTE_STATUS_PATH = "/promotion/getPromoteStatus";
        /**
         * Promotion paths mix prefixes: most start with "/promotion", while the two commission
         * paths start with "/financy".
         */
        public static String PROMOTE_APPLY_PATH = "/promotion/app/promote/apply";
        public static String PROMOTE_DETAIL_PATH = "/promotion/getPromoteDetail";
        public static String COMMISSIONS_CASH_HISTORY_PATH = "/financy/commissions/getCommissionsToCashHistory";
        public static String TRANSFER_COMMISSIONS_TO_CASH_PATH = "/financy/commissions/transferCommissionsToCash";
        public static String PROMOTE_SUB_USERS_PATH = "/promotion/getPromoteSubUsers";


    }


    /**
     * Interface fields are implicitly public static final, so these are constants whatever
     * modifiers they repeat. Most paths are API_ROOT_PATH ("/lt-interface/api") plus a service
     * segment such as "/user", "/product" or "/order", and the constants whose names end in
     * API_PATH hold those service roots.
     */
    public interface LtApiPaths {
        public static final String BANK_INFO_PATH = "/lt-interface/api/user/getBankInfo";
        public static final String USER_HOME_PAGE_PATH = "/lt-interface/api/user/getUserHomePage";
        public static final String RECHARGE_CONFIG_PATH = "/lt-interface/api/user/rechargeConfig";
        public static final String USER_AMT_PATH = "/lt-interface/api/user/getUserAmt";
        public static final String ACTIVE_USER_SERVICE_PATH = "/lt-interface/api/user/activeUserService";
        public static final String IS_USER_SERVICE_ACTIVED_PATH = "/lt-interface/api/user/isUserServiceActived";
        public static final String CHECK_USER_PASSWD_PATH = "/lt-interface/api/user/checkUserPasswd";

        public static final String SAVE_CRASH_LOG_PATH = "/lt-interface/api/user/saveCrashLog";

        /**
         * PRODUCT_API_PATH is the root that the query paths after it extend by one more segment.
         */
        public static final String PRODUCT_API_PATH = "/lt-interface/api/product";
        public static final String FEEDBACK_API_PATH = "/lt-interface/api/feedback";
        public static final String QUERY_PRODUCT_LOBBY_PATH = "/lt-interface/api/product/queryProductLobby";
        public static final String QUERY_MARKET_STATUS_PATH = "/lt-interface/api/product/queryMarketStatus";
        public static final String FUND_PRODUCT_QUOTA_PATH = "/lt-interface/api/product/fundProductQuotaVo";
        public static final String QUERY_STATUS_TIME_PERIOD_PATH = "/lt-interface/api/product/queryStatusAndTimePeriod";
        //order
        public static final String ORDER_API_PATH = "/lt-interface/api/order";
        public static final String BUY_ORDER_PATH = "/lt-interface/api/order/buy";
        public static final String SELL_ORDER_PATH = "/lt-interface/api/order/sell";
        public static final String SELL_ALL_ORDER_PATH = "/lt-interface/api/order/sellAll";
        public static final String FIND_POSITION_ORDER_PATH = "/lt-interface/api/order/findPositionOrder";
        public static final String FIND_SINGLE_POSITION_LIST_PATH = "/lt-interface/api/order/findSinglePositionList";
        public static final String FIND_ALL_POSITION_LIST_PATH = "/lt-interface/api/order/findAllPositionList";
        public static final String FIND_POSI_ORDER_COUNT_PATH = "/lt-interface/api/order/findPosiOrderCount";
        public static final String FIND_ENTRUST_ORDERS_COUNT_PATH = "/lt-interface/api/order/findEntrustTheOrdersCount";
        public static final String FIND_ENTRUST_ORDERS_LIST_PATH = "/lt-interface/api/order/findEntrustTheOrdersList";
        public static final String UPDATE_DEFER_PROFIT_LOSS_PATH = "/lt-interface/api/order/updateDeferAndProfitLoss";

        public static final String ORDER_ROOT_PATH = "/lt-interface/api/order";
        /**
         * Prefix of USER_LOGIN_REGISTER_PATH and USER_BUSINESS_OPERATE_PATH, which do not go
         * through "/lt-interface".
         */
        public static final String LT_CONTROLLER_PATH = "/lt-controller";

        //feedback
        public static final String FEEDBACK_LIST_PATH = "/lt-interface/api/feedback/list";
        public static final String FEEDBACK_DETAIL_PATH = "/lt-interface/api/feedback/detail";
        public static final String FEEDBACK_REPLY_YES_PATH = "/lt-interface/api/feedback/replyYes";

        //news
        public static final String NEWS_API_PATH = "/lt-interface/api/news";
        public static final String NOTICE_LIST_PATH = "/lt-interface/api/news/getNoticeList";
        public static final String NEWS_LIST_PATH = "/lt-interface/api/news/newsList";
        public static final String STRATEGY_LIST_PATH = "/lt-interface/api/news/strategyList";
        public static final String NEWS_DETAIL_API_PATH = "/lt-interface/api/news/detail";
        public static final String NEWS_ARTICLE_CMT_API_PATH = "/lt-interface/api/news/newsArticleCmt";
        public static final String ADD_NEWS_ARTICLE_CMT_PATH = "/lt-interface/api/news/addNewsArticleCmt";

        /**
         * Unlike its neighbours, this path has no "/lt-interface" prefix, so buildUrl places it
         * directly under the domain. The promote and config paths below are the same.
         */
        public static final String NEWS_NOTICE_LIST_PATH = "/newsNotice/newsList";
        //promote
        public static final String PROMOTER_URL_PATH = "/promote/getPromoterUrl";

        //config
        public static final String CONFIG_PATH = "/config";
        /**
         * Each config path extends CONFIG_PATH by one segment.
         */
        public static final String THE_ADDRESS_PATH = "/config/getTheAddress";
        public static final String LIVE_URL_PATH = "/config/getLiveUrl";
        public static final String BOTTOM_MSG_PATH = "/config/getBottomMsg";
        public static final String ID_NUMBER_STATUS_PATH = "/config/getIdNumberStatus";
        public static final String THE_ADDRESS_NEW_PATH = "/config/getTheAddressNew";

        public static final String RECHARGE_DINPAY_PATH = "/lt-interface/api/fund/rechargeByDinpay";

        //version
        public static final String GET_VERSION_PATH = "/lt-interface/api/version/getVersion";
        public static final String CHECK_VERSION_PATH = "/lt-interface/api/version/checkVersion";

        //sys
        public static final String SYS_API_PATH = "/lt-interface/api/sys";
        public static final String SYS_NOTICE_PATH = "/lt-interface/api/sys/getSysNotice";

        //advertise
        public static final String ADVERTISE_API_PATH = "/lt-interface/api/advertise";
        public static final String ADVERTISEMENT_PATH = "/lt-interface/api/advertise/getAdvertistment";

        //product
        public static final String KLINE_PATH = "/lt-interface/api/product/getKLine";

        /**
         * These balance, deferred-fee and entrust record paths sit under ORDER_API_PATH, although
         * they follow the product group.
         */
        public static final String BALANCE_RECORD_PATH = "/lt-interface/api/order/findBalanceRecord";
        public static final String ORDER_DEFERRED_FEE_PATH = "/lt-interface/api/order/findOrderDeferredFee";
        public static final String ENTRUST_RECORD_PATH = "/lt-interface/api/order/findEntrustRecord";
        public static final String ENTRUST_SUCC_RECORD_PATH = "/lt-interface/api/order/findEntrustAndSuccRecord";

        //fund -
        public static final String FUND_API_PATH = "/lt-interface/api/fund";
        public static final String FUND_FOLLOW_LIST_PATH = "/lt-interface/api/fund/followList";
        public static final String FUND_ORDER_FOLLOW_LIST_PATH = "/lt-interface/api/fund/orderFollowList";
        public static final String CHECK_WITHDRAW_APPLY_PATH = "/lt-interface/api/fund/checkWithdrawApply";
        public static final String WITHDRAW_APPLY_PATH = "/lt-interface/api/fund/withdrawApply";
        public static final String FUND_WITHDRAW_BANK_INFO_PATH = "/lt-interface/api/fund/getWithdrawBankInfo";
        /**
         * Listed with the fund paths, but its service segment is "/user".
         */
        public static final String FUND_IN_OUT_LIMIT_PATH = "/lt-interface/api/user/getUserFundInOutLimitInfo";
        /**
         * Upload paths nest a whole API path after FILE_UPLOAD_ROOT_PATH: this one is
         * "/lt-interface/fileUploadapi" + "/lt-interface/api/user/userWithDrawPhoUpload".
         */
        public static final String WITHDRAW_PHOTO_UPLOAD_PATH = "/lt-interface/fileUploadapi/lt-interface/api/user/userWithDrawPhoUpload";

        //user -
        public static final String USER_WITHDRAW_BANK_INFO_PATH = "/lt-interface/api/user/getWithdrawBankInfo";
        public static final String QUERY_ID_BANK_PIC_PATH = "/lt-interface/api/user/qryUserIdBankPic";

        public static final String WITHDRAW_HISTORY_PATH = "/lt-interface/api/fund/getWithdrawHistory";
        public static final String RATE_BY_CURRENCY_PATH = "/lt-interface/api/product/getRateByCurrency";
        public static final String WITHDRAW_CANCEL_PATH = "/lt-interface/api/fund/withdrawCancel";
        public static final String WITHDRAW_DONE_DATE_PATH = "/lt-interface/api/fund/getWithdrawDoneDate";

        public static final String WITHDRAW_HISTORY_DETAIL_PATH = "/lt-interface/api/fund/getWithdrawHistoryDetail";
        public static final String PRODUCT_KINDS_PATH = "/lt-interface/api/product/getProductKinds";
        public static final String PRODUCT_LIST_PATH = "/lt-interface/api/product/getProductList";
        //user
        public static final String ATTENTION_PRODUCT_LIST_PATH = "/lt-interface/api/user/getAttentionProductList";
        public static final String DELETE_ATTENTION_PATH = "/lt-interface/api/user/deleteAttention";
        public static final String ADD_ATTENTION_PATH = "/lt-interface/api/user/addAttention";
        //feedback
        public static final String FEEDBACK_SUBMIT_PATH = "/lt-interface/api/feedback/submit";
        public static final String FEEDBACK_UPLOAD_PATH = "/lt-interface/fileUploadapi/lt-interface/api/feedback/upload";

        //API -
        public static final String API_ROOT_PATH = "/lt-interface/api";
        /**
         * FILE_UPLOAD_ROOT_PATH equals "/lt-interface" + FILE_UPLOAD_SHORT_PATH.
         */
        public static final String FILE_UPLOAD_ROOT_PATH = "/lt-interface/fileUploadapi";
        public static final String FILE_UPLOAD_SHORT_PATH = "/fileUploadapi";
        //user -
        public static final String USER_API_PATH = "/lt-interface/api/user";
        public static final String USER_LOGIN_REGISTER_PATH = "/lt-controller/UserLoginAndRegister";
        public static final String SEND_REGISTER_MESSAGE_PATH = "/lt-interface/api/user/sendRegisterMessage";
        public static final String CHECK_REG_CODE_PATH = "/lt-interface/api/user/checkRegCode";
        public static final String REGISTER_PATH = "/lt-interface/api/user/register";
        public static final String LOGIN_PATH = "/lt-interface/api/user/login";
        public static final String UPDATE_USER_INFO_PATH = "/lt-interface/api/user/updateUserInfo";
        public static final String UPDATE_LOGIN_PASSWORD_PATH = "/lt-interface/api/user/updUserLoginPassword";
        public static final String FIND_USER_PWD_PATH = "/lt-interface/api/user/findUserPwd";
        /**
         * Same nesting as the other upload paths: the upload root followed by the full user API
         * path.
         */
        public static final String UPDATE_HEAD_PIC_PATH = "/lt-interface/fileUploadapi/lt-interface/api/user/updateUserHeadPic";
        public static final String USER_BUSINESS_OPERATE_PATH = "/lt-controller/UserBussinessOperate";
        public static final String USER_ACTIVE_ACCOUNT_PATH = "/lt-interface/api/user/userActiveAccount";
        public static final String USER_ACTIVE_ACCOUNT_V1_PATH = "/lt-interface/api/user/userActiveAccountV1";
        public static final String USER_OPENING_COUNT_PATH = "/lt-interface/api/user/getUserOpeningCount";
        public static final String USER_BASE_INFO_COUNT_PATH = "/lt-interface/api/user/getUserBaseInfoCountByIdCardNum";
        /**
         * These three names hold the same string as USER_ACTIVE_ACCOUNT_PATH, so editing only one
         * of them in source leaves the others on the old path.
         */
        public static final String USER_ACTIVE_ACCOUNT_ALT_PATH = "/lt-interface/api/user/userActiveAccount";
        public static final String USER_ACTIVE_ACCOUNT_ALT2_PATH = "/lt-interface/api/user/userActiveAccount";
        public static final String USER_ACTIVE_ACCOUNT_ALT3_PATH = "/lt-interface/api/user/userActiveAccount";
        /**
         * Unlike UPDATE_HEAD_PIC_PATH, these two upload paths put "/user/..." straight after the
         * upload root, without the "/lt-interface/api" segment.
         */
        public static final String USER_ACTIVE_ACCOUNT_UPLOAD_PATH = "/lt-interface/fileUploadapi/user/userActiveAccount";
        public static final String USER_ACTIVE_ACCOUNT_V1_UPLOAD_PATH = "/lt-interface/fileUploadapi/user/userActiveAccountV1";

        //fee -
        public static final String FEE_RANGE_CONFIG_PATH = "/lt-interface/api/user/getFeeRangeConfig";
        public static final String ACCOUNT_AGREEMENT_PATH = "/lt-interface/api/user/getAccountAgreement";


    }

    /**
     * Page paths are relative to the domain, and most sit under BASE_PAGE "/m". As interface
     * fields they are implicitly public static final.
     */
    public interface WebPagePaths
    {
        String IDENTIFICATION_PAGE = "/m/identification";
        String BASE_PAGE = "/m";
        /**
         * ORIGINAL_TYPE_QUERY opens a query with "?" for a path that has none, while
         * ORIGINAL_TYPE_PARAM starts with "&" for a path that already has one. For example,
         * buildUrl(NEWS_DETAIL_PAGE) + ORIGINAL_TYPE_QUERY gives the base +
         * "/m/news_detail?type=original".
         */
        String ORIGINAL_TYPE_QUERY = "?type=original";
        String ORIGINAL_TYPE_PARAM = "&type=original";
        String RISK_EVALUATE_PAGE = "/m/risk_evaluate";
        String OPEN_ACCOUNT_DOC_PAGE = "/m/open_account_doc";
        String GOLD_TEN_PAGE = "/m/gold_ten";
        String DEFER_RULE_PAGE = "/m/defer_rule";
        String TRAIL_LOSS_PAGE = "/m/trail_loss";
        String CUSTOMER_SERVICE_PAGE = "/m/customer_service";
        /**
         * SPREAD_PAGE and ADVERTISE_PAGE are outside "/m". SPREAD_PAGE has the "/activity" form
         * that extractActivityUrl rebuilds.
         */
        String SPREAD_PAGE = "/activity/spread.html";
        String NEWS_DETAIL_PAGE = "/m/news_detail";
        String PRODUCT_RULE_PAGE = "/m/product_rule";
        String TRANSACTION_PAGE ="/m/transaction";
        String AGREEMENT_PAGE ="/m/agreement";
        String INCOME_PAGE="/m/income";
        String CENTER_PAGE="/m/center";
        /**
         * The trailing "/" is part of the text isTaskCenterOrPromotionUrl looks for, so a URL
         * ending in "/m/task_center" without it does not match.
         */
        String TASK_CENTER_PAGE="/m/task_center/";
        String BEGINNER_PAGE="/m/beginner";
        String PROMOTION_PAGE="/m/promotion";
        String ABOUT_PAGE="/m/about";
        String HISTORY_RECORDS_PAGE="/m/history_records";
        /**
         * Already carries a query string, so any extra parameter must be appended with "&", as in
         * ORIGINAL_TYPE_PARAM.
         */
        String INCOME_CONFIRM_PAGE = "/m/income?showConfirm=true";
        String BANK_DETAIL_PAGE = "/m/bank_detail";
        String ADVERTISE_PAGE = "/advertise";
        String FUND_D_PAGE = "/m/fund_d";
        String FUND_DETAIL_PAGE = "/m/fund_detail";
    }

    public static final String VERSION_NAME = "0.0.1";

    /**
     * Service prefixes that the legacy paths begin with; for example, "/user" starts
     * SYS_TIME_PATH.
     */
    public static final String RULE_PATH = "/rule";
    public static final String USER_PATH = "/user";
    public static final String FINANCY_PATH = "/financy";
    public static final String MARKET_PATH = "/market";
    public static final String ORDER_PATH = "/order";
    public static final String SMS_PATH = "/sms";
    public static final String COTS_PATH = "/cots";
    /**
     * Already holds scheme, host and query, so passing it to buildUrl would put the base URL in
     * front of it a second time.
     */
    public static final String FLASH_URL = "https://m.jin10.com/flash?maxId=0&count=10";
    public static final int DEFAULT_PAGE_NUMBER = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final int MAX_RESULT_COUNT = 10000;
    public static String URL_SCHEME = System.getProperty("api.scheme", "https://");
    /**
     * Taken from the current Environment only at class initialization, so switching Environment
     * later is not seen here unless this field is reassigned. The domain must not end in "/",
     * since the paths already begin with one.
     */
    public static String ENVIRONMENT_DOMAIN = Environment.getEnvironment().getDomain();
    public static String getBaseUrl() {
        return URL_SCHEME + ENVIRONMENT_DOMAIN;
    }
    /**
     * Plain concatenation with no slash handling: a path without a leading "/" runs into the
     * domain, and a null path appends the text "null".
     */
    public static String buildUrl(String path) {
        return getBaseUrl() + path;
    }
    /**
     * Ignores URL_SCHEME and ENVIRONMENT_DOMAIN and uses a fixed plain-http host and port instead.
     */
    public static String buildLocalUrl(String path) {
        return "http://192.168.1.132:8080" + path;
    }

    /**
     * Returns "" for null or empty text, because TextUtils.isEmpty treats null as empty, and for
     * text with no "..". Otherwise the part from the first "/activity" to the end is rebased:
     * "x../activity/spread.html" yields buildUrl("/activity/spread.html"), the same as
     * buildUrl(WebPagePaths.SPREAD_PAGE).
     */
    public static String extractActivityUrl(String messageData){
        if(!TextUtils.isEmpty(messageData) && messageData.indexOf("..") >= 0){
            // Text that contains ".." but no "/activity" also gives "".
            int activityIndex = messageData.indexOf("/activity");
            // The check is needed because substring(-1) would throw
            // StringIndexOutOfBoundsException when "/activity" is absent.
            if (activityIndex < 0) {
                return "";
            }
            // Everything before "/activity", such as a host or the "..", is dropped; everything
            // after it, including any query string, is kept.
            String activityAddress = messageData.substring(activityIndex);
            return buildUrl(activityAddress);
        }
        return "";
    }
    /**
     * Matches the two page paths anywhere in the string, so full URLs with queries match, and so
     * do longer paths such as "/m/promotion_x". A null url throws NullPointerException.
     */
    public static boolean isTaskCenterOrPromotionUrl(String url){
        return  url.contains("/m/task_center/") || url.contains("/m/promotion");
    }
}
