/*
 * Gathers app-wide constants: string keys for extras, stored login values and messages, small code
 * values, input lengths, and two bank-name lists, each paired by index with an array of drawable
 * icons. getBankIconRes and getBankLogoRes both go through findBankRes. It finds the name's index
 * in one list by exact match and returns the drawable at the same index of the paired array.
 */
package unnamed;

import com.yy.qihuo.R;

/**
 * Only static members, so no instance is needed.
 */
public class AppConstants {

    public static final String SELL_TYPE = "sell";
    public static final String FOLLOW_BUY_TYPE = "follow_buy";

    public static final String SH_MARKET_CODE = "XSHG"; //上海
    public static final String SZ_MARKET_CODE = "XSHE"; //深圳
    public static final String CONTACT_TYPE_KEY = "contact_type";
    /**
     * Sixteen names whose order matches BANK_ICON_RES entry by entry. Inserting or moving a name
     * without doing the same in that array gives banks the wrong icon.
     */
    public static final String[] BANK_NAMES = {"中国工商银行", "中国农业银行", "中国建设银行", "招商银行", "民生银行", "中国银行",
            "兴业银行", "光大银行", "中信银行", "平安银行", "中国邮政", "交通银行", "广发银行", "华夏银行", "浦发银行", "深发银行"};
    /**
     * Fourteen names matched index by index with BANK_ICON_RES_ALT. The order differs from
     * BANK_NAMES and some names are spelled differently, so a name found in one list can miss in
     * the other.
     */
    public static final String[] BANK_NAMES_SHORT = {"广发银行", "浦发银行", "兴业银行", "招商银行", "中国银行", "中国农业银行", "中国建设银行",
            "中国光大银行", "平安银行", "中国民生银行", "交通银行", "华夏银行", "中国工商银行", "中信银行"};
    public static final int PHONE_NUMBER_LENGTH = 11;
    public static final int PAGE_SIZE = 20;
    public static final int VERIFY_CODE_LENGTH = 6;
    public static final int SHORT_CODE_LENGTH = 4;
    public static final int COUNTDOWN_SECONDS = 60;
    public static final String EMPTY_VALUE = "--";

    public static final class SpFileKeys
    {
        public static final String LOGIN_PREFS_FILE = "sp_file_login";
    }
    /**
     * Every key here starts with "sp_", which keeps them apart from the ExtraKeys values.
     */
    public static final class SpKeys
    {
        public static final String USER_TELE_KEY = "sp_user_tele";
        public static final String USER_TOKEN_KEY = "sp_user_token";
        public static final String USER_SECRET_KEY = "sp_user_secret";
        public static final String NICK_NAME_KEY = "sp_nick_name";
        public static final String NICK_UPDATE_DATE_KEY = "sp_nick_update_date";
        public static final String NICK_STATUS_KEY = "sp_nick_status";
        public static final String USER_CLASS_KEY = "sp_user_class";
        public static final String PERSON_SIGN_KEY = "sp_person_sign";
        public static final String HEAD_PIC_KEY = "sp_head_pic";
    }

    /**
     * Keys are matched as exact strings. LEVEL has the same value as MessageKeys.LEVEL_KEY, and
     * NICK_NAME, SIGN and HEAD_PIC use camel-case values unlike the snake-case rest, so go through
     * these constants rather than retyped text.
     */
    public static final class ExtraKeys
    {
        public static final String TIP_CUSTOM_TITLE      ="tip_custom_title";
        public static final String TIP_BTN_SINGLE        ="tip_btn_single";
        public static final String TIP_BTN_DUO_FIRST     ="tip_btn_duo_1";
        public static final String TIP_BTN_DUO_SECOND    ="tip_btn_duo_2";
        public static final String TIP_RESULT_STR_ID     ="tip_result_strid";
        public static final String ORDER_ID ="order_id";
        public static final String ORDER_DETAIL ="order_detail";
        public static final String MODEL ="model";
        public static final String MODEL_ARRAY ="model_array";
        public static final String PROFIT ="profit";
        public static final String UUID ="uuid";
        public static final String TIMER_COUNTER ="timer_counter";
        public static final String STATUS ="status";
        public static final String RECHARGE_VALUE ="recharge_value";
        public static final String TAKECASH_VALUE ="takecash_value";
        public static final String INDEX ="index";
        public static final String NAME ="name";
        public static final String ACTIVITY ="activity";
        public static final String NICK_NAME ="nickName";
        public static final String SIGN ="sign";
        public static final String HEAD_PIC ="headPic";
        public static final String IS_STOCK_REFRESH ="is_stock_refresh";
        public static final String IS_HOLDING ="is_holding";
        public static final String FUTURES_CODE ="futures_code";
        public static final String FUTURES_NAME ="futures_name";
        /**
         * The value is just "id", not "item_id".
         */
        public static final String ITEM_ID = "id";
        //order
        public static final String BUY_OR_SELL ="buy_or_sell";
        //所有有关时间的标识
        public static final String CREATE_DATE ="createdate";
        public static final String CONTENT ="content";
        public static final String LEVEL ="level";
        //verify type
        public static final String VERIFY_TYPE ="verify_type";
        public static final String PHONE_NUM ="phone_num";
        public static final String VERIFY_CODE ="verify_code";
        //common
        public static final String IS_NEED_LOGIN ="is_need_login";
        public static final String IS_FINISH ="is_finish";
        //stock
        public static final String STOCK ="stock";
        public static final String STOCK_NAME ="stock_name";
        public static final String STOCK_CODE_TYPE ="stock_code_type";
        public static final String STOCK_CODE ="stock_code";
        public static final String STOCK_MARKET_TYPE ="stock_market_type";
        public static final String STOCK_LETTER ="stock_letter";
        public static final String STOCK_PRE_CLOSE_PRICE ="stock_pre_close_price";
        public static final String STOCK_NEW_PRICE ="stock_new_price";
        public static final String STOCK_TIME_STAMP ="stock_time_stamp";
        public static final String STOCK_STATUS ="stock_status";
        //block
        public static final String BLOCK_NAME ="block_name";
        public static final String BLOCK_CODE ="block_code";
        public static final String BLOCK_PRICE ="block_price";
        public static final String PRICE_CHANGE ="price_change";
        public static final String PRICE_CHANGE_PERCENT ="price_change_percent";
        public static final String FALL_COUNT ="fall_count";
        public static final String RISE_COUNT ="rise_count";
        public static final String TOTAL_STOCKS ="total_stocks";



        public static final String TIP_LAYOUT_TYPE ="tip_layout_type"; //弹框布局
        public static final String TIP_TITLE_ID ="tip_title_id"; //标题ID
    }

    /**
     * These code classes name each value by its own number, so the names carry nothing beyond the
     * value; IntCodes2 and IntCodes3 share 1 and 2.
     */
    public static final class IntCodes2{
        public static final int ONE = 1;
        public static final int TWO = 2;
    }

    public static final class IntCodes3{
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
    }

    public static final class IntFlags{
        public static final int ZERO = 0;
        public static final int ONE = 1;
    }
    /**
     * StatusValues, ToggleFlagValues, ListCodeValues and ListTypeValues hold numbers as strings,
     * so they are compared with equals; "10" in ListCodeValues is a two-character string, not an
     * int.
     */
    public static final class StatusValues{
        public static final String ZERO = "0";
        public static final String ONE = "1";
        public static final String TWO = "2";
    }

    public static final class ToggleFlagValues{
        public static final String ONE = "1";
        public static final String TWO = "2";
    }
    public static final class HallTabValues{
        public static final String HALL_HOLDING = "hall_holding";
    }

    public static final class ListCodeValues{
        public static final String ZERO = "0";
        public static final String ONE = "1";
        public static final String TEN = "10";
    }
    public static final class ListTypeValues{
        public static final String ONE = "1";
    }
    public static final class MessageKeys{
        public static final String TITLE_KEY = "title";
        public static final String MESSAGE_KEY = "message";
        public static final String LEVEL_KEY="level";
        public static final String MESSAGE_ID_KEY = "messageId";
        public static final String MESSAGE_TYPE_KEY = "message_type";
    }
    //########################################################################
    //  Resources
    //########################################################################
    public static final int[] BANK_ICON_RES =
            {
                    R.drawable.gongshang, R.drawable.nongye, R.drawable.ic_ccb, R.drawable.zhaoshang
                    , R.drawable.minsheng, R.drawable.zhongguo, R.drawable.xingye, R.drawable.guangda
                    , R.drawable.zhongxin, R.drawable.pingan, R.drawable.youzheng, R.drawable.jiaotong, R.drawable.guangfa, R.drawable.huaxia,
                    R.drawable.pufa, R.drawable.shenfa
            };
    /**
     * Fourteen drawables in BANK_NAMES_SHORT order. The array must be at least as long as that
     * list, or findBankRes can index past its end.
     */
    public static final int[] BANK_ICON_RES_ALT =
            {
                    R.drawable.ic_bank_guangfa, R.drawable.ic_bank_pufa, R.drawable.ic_bank_xingye, R.drawable.ic_bank_zhaoshang
                    , R.drawable.ic_bank_zhongguoyinhang, R.drawable.ic_bank_nongye, R.drawable.ic_bank_jianshe, R.drawable.ic_bank_guangda
                    , R.drawable.ic_bank_pingan, R.drawable.ic_bank_minsheng, R.drawable.ic_bank_jiaotong, R.drawable.ic_bank_huaxia,
                    R.drawable.ic_bank_gongshang, R.drawable.ic_bank_zhongxin
            };
    public static final String[] BIG_BANK_NAMES = {"中国工商银行", "中国农业银行", "中国建设银行"};
    /**
     * Every entry of both arrays appears in BANK_NAMES, so getBankIconRes finds an icon for each.
     * The first and fourth entries here are spelled differently in BANK_NAMES_SHORT, so
     * getBankLogoRes returns 0 for them.
     */
    public static final String[] SMALL_BANK_NAMES = {"民生银行", "中国银行", "兴业银行", "光大银行"};

    /**
     * Icon of a bank named as in BANK_NAMES; 0 when the name is not there.
     */
    public static int getBankIconRes(String bankName) {
        // For example, the third name of BANK_NAMES sits at index 2, so the result is
        // BANK_ICON_RES[2], R.drawable.ic_ccb.
        return findBankRes(BANK_NAMES, BANK_ICON_RES, bankName);
    }

    /**
     * Logo of a bank named as in BANK_NAMES_SHORT; 0 when the name is not there.
     */
    public static int getBankLogoRes(String bankName) {
        // For example, the first name of BANK_NAMES_SHORT returns BANK_ICON_RES_ALT[0],
        // R.drawable.ic_bank_guangfa.
        return findBankRes(BANK_NAMES_SHORT, BANK_ICON_RES_ALT, bankName);
    }

    /**
     * Linear scan with exact, case-sensitive equals. With duplicate names the first index wins,
     * and a null bankName matches nothing because String.equals(null) is false.
     */
    private static int findBankRes(String[] names, int[] res, String bankName) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(bankName)) {
                return res[i];
            }
        }
        // Android never assigns 0 as a resource ID, so 0 cannot be mistaken for a real drawable.
        return 0;
    }
}
