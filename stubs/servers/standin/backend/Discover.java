package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's news, message, promoter, coupon, feedback and version endpoints.
 * Articles, system messages, coupon numbers, promoters with their invited users and the current
 * version come from the seed's "discover" section; comments, replies, read counts, bound coupons,
 * commission transfers and feedback threads live in memory. A loopback-only hook
 * (/standin/feedbackReply) lets a test answer a feedback thread as the service would. Answers have
 * the shapes of the app's Article, ArticleDetails, CommentReplay, MessageInfoModel, TradeMessage,
 * Coupon, Count, PromoteStatus, PromotionModel, PromoterDetailModel, PromoteSubUsersModel,
 * WaterCommissionModel, UserPromoteTaskStatus, FeedBackModel, FeedBackDetailModel, ReplyRecord,
 * UpgradeVersion and CheckVersion.
 */
final class Discover {

    static final String LT = "/lt-interface/api";
    /** Coupon states as CouponsAdapter reads them. */
    static final int AVAILABLE = 4;
    static final int USED = 5;
    static final int EXPIRED = 7;
    /** The code on which WithdrawalCommissionActivity shows msg in a dialog. */
    static final String COMMISSION_REFUSED = "43512";

    /** The seed section's shape. */
    static class Seed {
        List<Map<String, Object>> articles = new ArrayList<>();
        List<Map<String, Object>> systemMessages = new ArrayList<>();
        List<Map<String, Object>> tradeMessages = new ArrayList<>();
        List<Map<String, Object>> coupons = new ArrayList<>();
        List<Promoter> promoters = new ArrayList<>();
        List<Double> taskTiers = new ArrayList<>();
        List<Double> taskRewards = new ArrayList<>();
        double minDraw = 100;
        String shareBase = "";
        Map<String, Object> version = new HashMap<>();
        List<Map<String, Object>> flash = new ArrayList<>();
    }

    static class Promoter {
        String tele;
        int promoteLevel = 1;
        List<Map<String, Object>> subUsers = new ArrayList<>();
        List<Map<String, Object>> commissions = new ArrayList<>();
    }

    /** Per user: promoter state, bound coupons, claimed task rewards, feedback threads. */
    static class Member {
        /** As PromoterApplyActivity reads it: 0 none, 1 under review, 2 refused, 3 partner. */
        int isPromote;
        String applyReason;
        int promoteLevel;
        List<Map<String, Object>> subUsers = new ArrayList<>();
        /** WaterCommissionModel rows, newest first; earnings are positive, transfers negative. */
        List<Map<String, Object>> commissions = new ArrayList<>();
        double commissionTotal;
        double curDraw;
        String lastModifyTime;
        List<Map<String, Object>> coupons = new ArrayList<>();
        boolean[] claimed = new boolean[3];
        List<FeedbackThread> threads = new ArrayList<>();
        List<Map<String, Object>> tradeMessages = java.util.Collections.synchronizedList(new ArrayList<>());
    }

    static class FeedbackThread {
        String feedbackId;
        String createDate;
        boolean unreadReply;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    private final Seed seed;
    private final Map<Long, Map<String, Object>> articles = new LinkedHashMap<>();
    /** Comments per article: {cmt: ArticleComment, reply: [CommentReplyModel]}, oldest first. */
    private final Map<Long, List<Map<String, Object>>> comments = new HashMap<>();
    private final Map<String, Map<String, Object>> couponsByNumber = new HashMap<>();
    private final Map<String, String> couponOwner = new HashMap<>();
    private final Map<Long, Member> members = new java.util.concurrent.ConcurrentHashMap<>();
    private final State state;
    /** Uploaded feedback photos by name, served at /feedback/image/name. */
    private final Map<String, byte[]> images = new HashMap<>();
    private BackendStandin standin;
    private long lastId;

    private Discover(State state) {
        this.state = state;
        Seed section = state.section("discover", Seed.class);
        this.seed = section == null ? new Seed() : section;
        for (Map<String, Object> article : seed.articles) {
            long id = ++lastId;
            Map<String, Object> row = new LinkedHashMap<>(article);
            row.put("id", id);
            articles.put(id, row);
            comments.put(id, new ArrayList<>());
        }
        for (Map<String, Object> coupon : seed.coupons) {
            couponsByNumber.put(String.valueOf(coupon.get("number")), coupon);
        }
        for (int i = 0; i < seed.systemMessages.size(); i++) {
            seed.systemMessages.get(i).put("id", i + 1);
        }
        for (Promoter promoter : seed.promoters) {
            State.User user = state.byTele(promoter.tele);
            if (user != null) {
                Member member = member(user);
                member.isPromote = 3;
                member.promoteLevel = promoter.promoteLevel;
                member.subUsers.addAll(promoter.subUsers);
                for (Map<String, Object> earning : promoter.commissions) {
                    earn(member, ((Number) earning.get("amount")).doubleValue(), String.valueOf(earning.get("createDate")));
                }
            }
        }
        for (Map<String, Object> message : seed.tradeMessages) {
            State.User user = state.byTele(String.valueOf(message.get("tele")));
            if (user != null) {
                member(user).tradeMessages.add(0, map("content", message.get("content"), "createDate", message.get("createDate")));
            }
        }
    }

    static Discover install(BackendStandin standin) {
        Discover d = new Discover(standin.state());
        d.standin = standin;
        standin.route(LT + "/news/newsList", call -> d.articleList(call, "news"));
        standin.route(LT + "/news/strategyList", call -> d.articleList(call, "strategy"));
        standin.route(LT + "/news/detail", d::detail);
        standin.route("/user/newsArticle/detail", d::detail);
        standin.route(LT + "/news/newsArticleCmt", d::comments);
        standin.route("/user/newsArticle/newsArticleCmt", d::comments);
        standin.route(LT + "/news/addNewsArticleCmt", d::addComment);
        standin.route("/sms/message/systemMessages", d::systemMessages);
        standin.route("/sms/message/systemMessageInfo", d::systemMessageInfo);
        standin.route("/sms/message/traderMassages", d::tradeMessages);
        standin.route("/promote/getPromoterUrl", d::promoterUrl);
        standin.route("/promotion/getPromoteStatus", d::promoteStatus);
        standin.route("/promotion/getPromoteSt", d::promotion);
        standin.route("/promotion/app/promote/apply", d::apply);
        standin.route("/promotion/getPromoteDetail", d::promoteDetail);
        standin.route("/promotion/getPromoteSubUsers", d::subUsers);
        standin.route("/financy/commissions/getCommissionsToCashHistory", d::commissionHistory);
        standin.route("/financy/commissions/transferCommissionsToCash", d::transferCommissions);
        standin.route("/financy/financy/getUserTaskStatus", d::taskStatus);
        standin.route("/financy/financy/friendTotalConsume", d::claimTask);
        standin.route("/user/coupon/bindCoupon", d::bindCoupon);
        standin.route("/user/coupon/availableCouponList", d::availableCoupons);
        standin.route("/user/coupon/usedAndExpiredCouponList", d::usedAndExpiredCoupons);
        standin.route("/user/coupon/usefulCouponCount", d::couponCount);
        standin.route(LT + "/feedback/list", d::feedbackList);
        standin.route(LT + "/feedback/detail", d::feedbackDetail);
        standin.route(LT + "/feedback/submit", d::submitFeedback);
        standin.route(LT + "/feedback/replyYes", d::replyYes);
        standin.route(BackendStandin.UPLOAD_ROOT + LT + "/feedback/upload", d::uploadFeedbackImages);
        standin.route("/feedback/image/*", d::feedbackImage);
        standin.route("/user/feedback/readFeedback", d::readFeedback);
        standin.route("/user/feedback/updateIsRead", d::updateIsRead);
        standin.route("/standin/feedbackReply", d::replyHook);
        standin.route(LT + "/version/getVersion", d::version);
        standin.route(LT + "/version/checkVersion", d::checkVersion);
        standin.route("/flash", d::flash);
        standin.route("/m/gold_ten", d::flashPage);
        return d;
    }

    // ---- news ----

    /** pageNo, pageSize: the kind's articles, top ones first, then newest first. */
    synchronized Reply articleList(Call call, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> article : articles.values()) {
            if (kind.equals(article.get("kind"))) {
                rows.add(article);
            }
        }
        rows.sort((a, b) -> {
            int top = Integer.compare(num(b.get("top")), num(a.get("top")));
            return top != 0 ? top : String.valueOf(b.get("createDate")).compareTo(String.valueOf(a.get("createDate")));
        });
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> article : call.page(rows, "pageNo", "pageSize")) {
            Map<String, Object> item = new LinkedHashMap<>(article);
            item.remove("content");
            item.remove("kind");
            item.put("createDate", millis(String.valueOf(article.get("createDate"))));
            item.put("cmtCount", commentCount((Long) article.get("id")));
            page.add(item);
        }
        return Reply.ok(page);
    }

    /** newsArticleId: the whole article; each read counts. */
    synchronized Reply detail(Call call) {
        Map<String, Object> article = article(call);
        article.put("readCount", num(article.get("readCount")) + 1);
        Map<String, Object> details = new LinkedHashMap<>(article);
        details.remove("kind");
        details.put("cmtCount", String.valueOf(commentCount((Long) article.get("id"))));
        return Reply.ok(details);
    }

    /**
     * newsArticleId, pageNo, pageSize: comments newest first, each with its replies. At LT's path
     * with a token the page comes as a JSON string, which NewsDetailFragment parses itself; else
     * (and always at the /user/ path, which NewsDetailsActivity reads) as an object.
     */
    synchronized Reply comments(Call call) {
        List<Map<String, Object>> list = new ArrayList<>(comments.get((Long) article(call).get("id")));
        java.util.Collections.reverse(list);
        Map<String, Object> page = map("totalCmt", list.size(), "cmtReplyList", call.page(list, "pageNo", "pageSize"));
        return Reply.ok(call.token() == null || !call.path.startsWith(LT) ? page : new Gson().toJson(page));
    }

    /** token, newsId, cmtContent; or replyContent with cmtId (and replyId when answering a reply). */
    synchronized Reply addComment(Call call) {
        State.User user = call.user();
        long newsId = (long) call.num("newsId");
        Map<String, Object> article = articles.get(newsId);
        if (article == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no article " + newsId);
        }
        if (num(article.get("permitComment")) != 1) {
            throw Reply.fail("NS01001", "\u8be5\u6587\u7ae0\u4e0d\u5141\u8bb8\u8bc4\u8bba"); // "comments are closed"
        }
        String now = now();
        String cmtId = call.opt("cmtId");
        if (cmtId == null) {
            Map<String, Object> cmt = map("id", (int) ++lastId, "newsId", (int) newsId, "newsName", article.get("title"),
                    "content", call.param("cmtContent"), "createDate", now, "userId", user.userId,
                    "userNick", user.nick, "userHead", user.headPicture);
            comments.get(newsId).add(map("cmt", cmt, "reply", new ArrayList<Map<String, Object>>()));
            return Reply.ok(String.valueOf(cmt.get("id")));
        }
        Map<String, Object> thread = null;
        for (Map<String, Object> row : comments.get(newsId)) {
            if (String.valueOf(((Map<?, ?>) row.get("cmt")).get("id")).equals(cmtId)) {
                thread = row;
            }
        }
        if (thread == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no comment " + cmtId);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> replies = (List<Map<String, Object>>) thread.get("reply");
        String replyId = call.opt("replyId");
        Object upUserNick = ((Map<?, ?>) thread.get("cmt")).get("userNick");
        for (Map<String, Object> reply : replies) {
            if (String.valueOf(reply.get("id")).equals(replyId)) {
                upUserNick = reply.get("replyUserNick");
            }
        }
        Map<String, Object> reply = map("id", String.valueOf(++lastId), "cmtId", cmtId, "replyId", replyId,
                "newsId", String.valueOf(newsId), "replyUserId", user.userId, "replyUserNick", user.nick,
                "replyUserHead", user.headPicture, "replyContent", call.param("replyContent"),
                "userNick", user.nick, "upUserNick", upUserNick, "createDate", now);
        replies.add(reply);
        return Reply.ok(reply.get("id"));
    }

    private Map<String, Object> article(Call call) {
        Map<String, Object> article = articles.get((long) call.num("newsArticleId"));
        if (article == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no article " + call.param("newsArticleId"));
        }
        return article;
    }

    private int commentCount(long id) {
        int count = 0;
        for (Map<String, Object> row : comments.get(id)) {
            count += 1 + ((List<?>) row.get("reply")).size();
        }
        return count;
    }

    // ---- messages ----

    /** pageNo, pageSize (no token): newest first. */
    synchronized Reply systemMessages(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> message : seed.systemMessages) {
            list.add(0, systemMessage(message));
        }
        return Reply.ok(call.page(list, "pageNo", "pageSize"));
    }

    synchronized Reply systemMessageInfo(Call call) {
        int id = call.integer("messageId");
        if (id < 1 || id > seed.systemMessages.size()) {
            throw Reply.fail(Reply.BAD_PARAM, "no message " + id);
        }
        return Reply.ok(systemMessage(seed.systemMessages.get(id - 1)));
    }

    private static Map<String, Object> systemMessage(Map<String, Object> message) {
        return map("id", message.get("id"), "title", message.get("title"), "content", message.get("content"),
                "updateDate", millis(String.valueOf(message.get("updateDate"))));
    }

    synchronized Reply tradeMessages(Call call) {
        return Reply.ok(new ArrayList<>(member(call.user()).tradeMessages));
    }

    /**
     * For the trading area: a reminder shown in the user's trade messages. It takes no lock of this
     * area (the caller holds the state's), only the member map's and the list's own.
     */
    void addTradeMessage(State.User user, String content) {
        member(user).tradeMessages.add(0, map("content", content, "createDate", now()));
    }

    // ---- promoter programme ----

    synchronized Reply promoterUrl(Call call) {
        return Reply.ok(seed.shareBase + "?inviter=" + call.user().userId);
    }

    synchronized Reply promoteStatus(Call call) {
        return Reply.ok(map("isPromote", member(call.user()).isPromote));
    }

    /** reason, version: an application waits for review (1); one under review or a partner cannot apply again. */
    synchronized Reply apply(Call call) {
        Member member = member(call.user());
        if (member.isPromote == 1 || member.isPromote == 3) {
            throw Reply.fail("PM01001", "\u5df2\u7533\u8bf7\u8fc7\u5408\u4f19\u4eba"); // "already applied"
        }
        member.applyReason = call.param("reason");
        member.isPromote = 1;
        return Reply.ok(null);
    }

    synchronized Reply promotion(Call call) {
        Member member = member(call.user());
        return Reply.ok(map("registCount", member.subUsers.size(), "consumerSum", consumerSum(member)));
    }

    /** canDraw 0: nothing holds the commission back; the app enables the transfer from the amount. */
    synchronized Reply promoteDetail(Call call) {
        Member member = promoter(call);
        int consumers = 0;
        for (Map<String, Object> sub : member.subUsers) {
            consumers += num(sub.get("consumerHands")) > 0 ? 1 : 0;
        }
        return Reply.ok(map("promoteLevel", member.promoteLevel, "commissionsCurDraw", money(member.curDraw),
                "commissionTotal", money(member.commissionTotal), "canDraw", 0,
                "lastModifyTime", member.lastModifyTime, "registCount", member.subUsers.size(),
                "consumerCount", consumers, "consumerHandSum", consumerSum(member)));
    }

    synchronized Reply subUsers(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> sub : promoter(call).subUsers) {
            Map<String, Object> row = new LinkedHashMap<>(sub);
            row.put("createDate", millis(String.valueOf(sub.get("createDate"))));
            list.add(0, row);
        }
        return Reply.ok(call.page(list, "pageNo", "pageSize"));
    }

    synchronized Reply commissionHistory(Call call) {
        return Reply.ok(call.page(promoter(call).commissions, "pageNo", "pageSize"));
    }

    /** commissions: at least minDraw and at most the drawable amount move into the cash balance. */
    Reply transferCommissions(Call call) {
        State.User user = call.user();
        double amount = call.num("commissions");
        synchronized (call.state) {
            synchronized (this) {
                Member member = promoter(call);
                if (amount < seed.minDraw || amount > member.curDraw + 1e-9) {
                    // "amount must be between the minimum and the drawable commission"
                    throw Reply.fail(COMMISSION_REFUSED, "\u8f6c\u51fa\u91d1\u989d\u987b\u4e0d\u5c11\u4e8e" + money(seed.minDraw)
                            + "\u4e14\u4e0d\u8d85\u8fc7\u53ef\u8f6c\u4f63\u91d1" + money(member.curDraw));
                }
                member.curDraw -= amount;
                user.cashAmt += amount;
                member.commissions.add(0, map("inOutCommissions", -amount, "createDate", now(),
                        "status", "\u5df2\u8f6c\u5165\u4f59\u989d")); // "moved to balance"
                return Reply.ok(null);
            }
        }
    }

    /** One row per tier: whether its reward has been claimed. */
    synchronized Reply taskStatus(Call call) {
        Member member = member(call.user());
        List<Map<String, Object>> list = new ArrayList<>();
        for (boolean claimed : member.claimed) {
            list.add(map("userCompletePromote", claimed));
        }
        return Reply.ok(list);
    }

    /** code 1..3: claims the tier's reward into the cash balance once the friends' consumption reaches it. */
    Reply claimTask(Call call) {
        State.User user = call.user();
        int code = call.integer("code");
        synchronized (call.state) {
            synchronized (this) {
                Member member = member(user);
                if (code < 1 || code > member.claimed.length || code > seed.taskTiers.size()) {
                    throw Reply.fail(Reply.BAD_PARAM, "bad code " + code);
                }
                if (member.claimed[code - 1]) {
                    throw Reply.fail("PM01002", "\u5956\u52b1\u5df2\u9886\u53d6"); // "already claimed"
                }
                if (consumerSum(member) < seed.taskTiers.get(code - 1)) {
                    throw Reply.fail("PM01003", "\u672a\u8fbe\u5230\u9886\u53d6\u6761\u4ef6"); // "not reached yet"
                }
                member.claimed[code - 1] = true;
                user.cashAmt += code <= seed.taskRewards.size() ? seed.taskRewards.get(code - 1) : 0;
                return Reply.ok(null);
            }
        }
    }

    private Member promoter(Call call) {
        Member member = member(call.user());
        if (member.isPromote != 3) {
            throw Reply.fail("PM01004", "\u60a8\u8fd8\u4e0d\u662f\u5408\u4f19\u4eba"); // "not a partner"
        }
        return member;
    }

    private static int consumerSum(Member member) {
        int sum = 0;
        for (Map<String, Object> sub : member.subUsers) {
            sum += num(sub.get("consumerHands"));
        }
        return sum;
    }

    private static void earn(Member member, double amount, String date) {
        member.commissionTotal += amount;
        member.curDraw += amount;
        member.lastModifyTime = date;
        member.commissions.add(0, map("inOutCommissions", amount, "createDate", date, "status", "\u4f63\u91d1\u6536\u5165")); // "commission"
    }

    // ---- coupons ----

    /** number: a seeded coupon number, once, to the first user who binds it. */
    synchronized Reply bindCoupon(Call call) {
        State.User user = call.user();
        String number = call.param("number").replace(" ", "").toUpperCase(Locale.ROOT);
        Map<String, Object> coupon = couponsByNumber.get(number);
        if (coupon == null) {
            throw Reply.fail("CP01001", "\u5151\u6362\u7801\u65e0\u6548"); // "invalid code"
        }
        if (couponOwner.containsKey(number)) {
            throw Reply.fail("CP01002", "\u5151\u6362\u7801\u5df2\u88ab\u4f7f\u7528"); // "code already used"
        }
        couponOwner.put(number, user.userId);
        Map<String, Object> bound = new LinkedHashMap<>(coupon);
        bound.remove("number");
        bound.put("status", AVAILABLE);
        member(user).coupons.add(0, bound);
        return Reply.ok(null, "\u5151\u6362\u6210\u529f"); // "redeemed"
    }

    /** pageNo, pageSize (coupon list) or futuresId (order form: the coupons that fit the product). */
    synchronized Reply availableCoupons(Call call) {
        String futuresId = call.opt("futuresId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> coupon : coupons(call.user())) {
            Object only = coupon.get("futuresId");
            boolean fits = futuresId == null || only == null || num(only) == 0 || num(only) == (int) call.num("futuresId");
            if (num(coupon.get("status")) == AVAILABLE && fits) {
                list.add(coupon);
            }
        }
        return Reply.ok(call.opt("pageNo") == null ? list : call.page(list, "pageNo", "pageSize"));
    }

    synchronized Reply usedAndExpiredCoupons(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> coupon : coupons(call.user())) {
            if (num(coupon.get("status")) != AVAILABLE) {
                list.add(coupon);
            }
        }
        return Reply.ok(list);
    }

    synchronized Reply couponCount(Call call) {
        int count = 0;
        for (Map<String, Object> coupon : coupons(call.user())) {
            count += num(coupon.get("status")) == AVAILABLE ? 1 : 0;
        }
        return Reply.ok(map("count", count));
    }

    /** For the order area: marks a bound coupon used. */
    synchronized void useCoupon(State.User user, Map<String, Object> coupon) {
        coupon.put("status", USED);
        coupon.put("available", false);
    }

    /** The user's coupons, past their end time turned expired. */
    private List<Map<String, Object>> coupons(State.User user) {
        String now = now();
        for (Map<String, Object> coupon : member(user).coupons) {
            if (num(coupon.get("status")) == AVAILABLE && now.compareTo(String.valueOf(coupon.get("endTime"))) > 0) {
                coupon.put("status", EXPIRED);
            }
            coupon.put("available", num(coupon.get("status")) == AVAILABLE);
        }
        return member(user).coupons;
    }

    // ---- feedback ----

    /** page, rows: the user's threads, newest first; reply tells of an answer not yet read. */
    synchronized Reply feedbackList(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (FeedbackThread thread : member(call.user()).threads) {
            list.add(0, map("feedbackId", thread.feedbackId, "content", thread.messages.get(0).get("content"),
                    "createDate", thread.createDate, "reply", thread.unreadReply));
        }
        return Reply.ok(call.page(list, "page", "rows"));
    }

    /** feedbackId, page, rows: the thread's messages with their answers; reading marks the answer read. */
    synchronized Reply feedbackDetail(Call call) {
        FeedbackThread thread = thread(call.user(), call.param("feedbackId"));
        thread.unreadReply = false;
        return Reply.ok(call.page(thread.messages, "page", "rows"));
    }

    /** content, feedbackId (a follow-up), imageUrl (the upload's answer): a new message. */
    synchronized Reply submitFeedback(Call call) {
        State.User user = call.user();
        String content = call.param("content");
        String feedbackId = call.opt("feedbackId");
        FeedbackThread thread;
        if (feedbackId == null) {
            thread = new FeedbackThread();
            thread.feedbackId = String.valueOf(++lastId);
            thread.createDate = now();
            member(user).threads.add(thread);
        } else {
            thread = thread(user, feedbackId);
        }
        List<String> images = new ArrayList<>();
        String imageUrl = call.opt("imageUrl");
        if (imageUrl != null) {
            JsonElement parsed = imageUrl.startsWith("[") ? JsonParser.parseString(imageUrl) : null;
            if (parsed != null) {
                for (JsonElement url : parsed.getAsJsonArray()) {
                    images.add(url.getAsString());
                }
            } else {
                for (String url : imageUrl.split(",")) {
                    images.add(url.trim());
                }
            }
        }
        thread.messages.add(map("content", content, "createTime", now(), "imageUrl", images, "replyContent", null));
        return Reply.ok(thread.feedbackId);
    }

    /** imageFile1..n: kept in memory; the answer lists a URL for each, sent back as imageUrl. */
    synchronized Reply uploadFeedbackImages(Call call) {
        call.user();
        if (call.files.isEmpty()) {
            throw Reply.fail(Reply.BAD_PARAM, "no image");
        }
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
            String name = (++lastId) + ".jpg";
            images.put(name, file.getValue());
            urls.add("http://127.0.0.1:" + standin.port() + "/feedback/image/" + name);
        }
        return Reply.ok(urls);
    }

    synchronized Reply feedbackImage(Call call) {
        byte[] body = images.get(call.path.substring("/feedback/image/".length()));
        if (body == null) {
            throw Reply.fail("404", "no image " + call.path);
        }
        return Reply.page("image/jpeg", body);
    }

    synchronized Reply replyYes(Call call) {
        int unread = 0;
        for (FeedbackThread thread : member(call.user()).threads) {
            unread += thread.unreadReply ? 1 : 0;
        }
        return Reply.ok(map("replyNum", unread));
    }

    /** Legacy record list: one row per message. */
    synchronized Reply readFeedback(Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (FeedbackThread thread : member(call.user()).threads) {
            for (Map<String, Object> message : thread.messages) {
                Object answer = message.get("replyContent");
                rows.add(0, map("content", message.get("content"), "subTime", message.get("createTime"),
                        "haveReply", answer != null, "message", answer, "answerTime", message.get("replyTime")));
            }
        }
        return Reply.ok(map("onlist", call.page(rows, "page", "rows")));
    }

    synchronized Reply updateIsRead(Call call) {
        for (FeedbackThread thread : member(call.user()).threads) {
            thread.unreadReply = false;
        }
        return Reply.ok(null);
    }

    /** Loopback hook: tele, feedbackId, replyContent answer the thread's last message. */
    synchronized Reply replyHook(Call call) {
        State.User user = state.byTele(call.tele("tele"));
        if (user == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no user");
        }
        FeedbackThread thread = thread(user, call.param("feedbackId"));
        Map<String, Object> last = thread.messages.get(thread.messages.size() - 1);
        last.put("replyContent", call.param("replyContent"));
        last.put("replyTime", now());
        thread.unreadReply = true;
        return Reply.ok(null);
    }

    private FeedbackThread thread(State.User user, String feedbackId) {
        for (FeedbackThread thread : member(user).threads) {
            if (thread.feedbackId.equals(feedbackId)) {
                return thread;
            }
        }
        throw Reply.fail(Reply.BAD_PARAM, "no feedback " + feedbackId);
    }

    // ---- version, flash news ----

    /** The published version: minVersion, upVersion, url, updateMsg (the app compares). */
    Reply version(Call call) {
        return Reply.ok(seed.version);
    }

    /** version: whether it is behind the published one, and behind the minimum (forced). */
    Reply checkVersion(Call call) {
        String version = call.param("version");
        Map<String, Object> answer = new LinkedHashMap<>(seed.version);
        answer.put("version", seed.version.get("upVersion"));
        answer.put("updateInfo", seed.version.get("updateMsg"));
        answer.put("needUpdate", compareVersions(version, String.valueOf(seed.version.get("upVersion"))) < 0);
        answer.put("forciblyUpdate", compareVersions(version, String.valueOf(seed.version.get("minVersion"))) < 0);
        return Reply.ok(answer);
    }

    /** maxId, count: the newest flash items with an id above maxId. */
    synchronized Reply flash(Call call) {
        int maxId = call.opt("maxId") == null ? 0 : call.integer("maxId");
        int count = call.opt("count") == null ? 10 : call.integer("count");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = seed.flash.size(); i > maxId && list.size() < count; i--) {
            Map<String, Object> item = new LinkedHashMap<>(seed.flash.get(i - 1));
            item.put("id", i);
            list.add(item);
        }
        return Reply.ok(list);
    }

    /** The flash-news page GoldTenFragment shows: the flash items, newest first. */
    synchronized Reply flashPage(Call call) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>\u5feb\u8baf</title></head><body>"); // "flash news"
        for (int i = seed.flash.size() - 1; i >= 0; i--) {
            html.append("<p>").append(seed.flash.get(i).get("time")).append(' ')
                    .append(String.valueOf(seed.flash.get(i).get("content")).replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return Reply.page("text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // ---- helpers ----

    private Member member(State.User user) {
        return members.computeIfAbsent(user.id, id -> new Member());
    }

    private static int num(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : (int) Double.parseDouble(value.toString());
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
