/*
 * Holds server request paths as string constants, grouped by feature area in the nested Endpoints
 * class.
 */
package unnamed;

public class ApiUrls2 {

    /**
     * Fields are compile-time constants, so callers read them through the class without ever
     * creating an instance.
     */
    public class Endpoints {
        public static final String SYSTEM_MESSAGES_PATH = "/sms/message/systemMessages";
        public static final String SYSTEM_MESSAGE_INFO_PATH = "/sms/message/systemMessageInfo";

        public static final String PROMOTER_URL_PATH = "/promote/getPromoterUrl";
        public static final String PROMOTE_STATUS_PATH = "/promotion/getPromoteSt";
        public static final String USER_TASK_STATUS_PATH = "/financy/financy/getUserTaskStatus";
        public static final String FRIEND_TOTAL_CONSUME_PATH = "/financy/financy/friendTotalConsume";
    }

}
