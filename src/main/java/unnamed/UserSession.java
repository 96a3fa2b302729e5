/*
 * Holds the logged-in user's profile, token and account state in a lazily created, process-wide
 * singleton, and keeps its profile and token fields in step with the stored LoginModel.
 * Construction and updateUser copy those fields from the model; save and logout write them back
 * and persist it. logout also drops the instance, so the next getInstance rebuilds from storage,
 * while clearSession removes the stored user and resets transient account data. Other state, such
 * as read-message flags, the exchange rate and the account type, lives only in memory.
 */
package unnamed;

import android.content.Context;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawLimited;
import com.sobot.chat.api.model.Information;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户登录持久化信息数据.
 */
public class UserSession {

    /**
     * Created on the first getInstance call and set back to null by logout.
     */
    private static UserSession instance;

    private CheckTelephone checkTelephone;

    private CheckUsername checkUsername;

    private CheckBankCard checkBankCard;

    private UserFinances userFinances;

    private AuthIdentityInfo authIdentityInfo;

    private TransferAccounts transferAccounts;
    private WithdrawLimited withdrawLimited;
    private int selectedIndex;

    /**
     * -1 means not yet known; clearSession restores this value.
     */
    private int transferStatus = -1;

    private String realName = "";
    private String nickName = "";
    private String avatarUrl;
    private String nickUpdateDate = "";

    public String sessionKey;

    /**
     * PayConfigDialog sets this to its MODE_LONG or MODE_SHORT when the user picks a side.
     */
    public int accountType;
    private int nickStatus = 0;

    private boolean pushEnabled = true;
    private String headPicture;
    private String userClass = "";
    private String sex = "";
    private String personSign = null;

    private List<AccountInfoListModel> accountList;

    /**
     * Stays -1 until a stored user is loaded.
     */
    private long userNumericId = -1;
    private String userCode = "";

    private String idCard;
    private String bankAccount;
    private String bankName;
    private int useStatus;
    private String birthday;
    private String telephone = "";

    private String inviteCode;
    private String telephoneCopy;

    private String token = "";
    private String userSecret = "";
    private boolean isDeline = true;

    /**
     * Defaults to 1 and is never written to the stored model.
     */
    private double exchangeRate = 1;
    /**
     * Ids of messages marked read. They are kept only in memory and are lost when logout discards
     * the instance.
     */
    private HashMap<Long, Boolean> readMessages = new HashMap<>();


    /**
     * Private, so instances come only from getInstance. When no user is stored, the fields keep
     * their defaults.
     */
    private UserSession() {
        loadFromModel(LoginModel.getUser());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public WithdrawLimited getWithdrawLimited() {
        return withdrawLimited;
    }

    public void setWithdrawLimited(final WithdrawLimited withdrawLimited) {
        this.withdrawLimited = withdrawLimited;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not affect the session; a
     * null argument throws NullPointerException from addAll.
     */
    public void setAccountList(List<AccountInfoListModel> accountInfoListModels) {
        this.accountList = new ArrayList<>();
        accountList.addAll(accountInfoListModels);
    }

    /**
     * Stops at the first cash account and returns true; in every other case it returns false,
     * including when no list has been set.
     */
    public boolean hasCashAccount() {
        boolean result = false;
        if (CollectionUtil.isNotEmpty(accountList)) {
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.get(i).isCashAcc()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A null field falls back to the picture in the stored model, so this path expects a user to
     * be stored.
     */
    public String getHeadPicture() {
        return headPicture == null ? LoginModel.getUser().getUserInfo().getHeadPicture() : headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickUpdateDate() {
        return nickUpdateDate;
    }

    public int getNickStatus() {
        return nickStatus;
    }

    /**
     * Returns the value that was just stored.
     */
    public int setNickStatus(int nickStatus) {
        this.nickStatus = nickStatus;
        return nickStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getTelephoneCopy() {
        return telephoneCopy;
    }

    public void setTelephoneCopy(String tele) {
        this.telephoneCopy = tele;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /**
     * Depends only on whether a login model is stored, not on the token field.
     */
    public boolean isLoggedIn() {
        return LoginModel.getUser() != null;
    }

    /**
     * Creates the session on first use, loading it from the stored login model.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Refreshes the in-memory fields first, then stores the new model.
     */
    public void updateUser(LoginModel newUser) {
        loadFromModel(newUser);
        LoginModel.saveUser(newUser);
    }

    /**
     * A null user or missing user info leaves the current values untouched. The telephone copy is
     * reset to the loaded number, and the token fields come from the model's token info.
     */
    private void loadFromModel(LoginModel user) {
        if (user == null || user.getUserInfo() == null) {
            return;
        }
        this.nickStatus = user.getUserInfo().getNickStatus();
        this.nickUpdateDate = user.getNickUpdateDate();

        this.userNumericId = user.getUserInfo().getId();
        this.telephone = user.getUserInfo().getTele();
        this.telephoneCopy = this.telephone;
        this.realName = user.getUserInfo().getName();
        this.nickName = user.getUserInfo().getNick();
        this.userCode = user.getUserInfo().getUserId();
        this.userClass = user.getUserInfo().getUserClass();
        this.sex = user.getUserInfo().getSex();
        this.personSign = user.getUserInfo().getPersonSign();
        this.headPicture = user.getUserInfo().getHeadPicture();

        this.userSecret = user.getTokenInfo().getUserSecret();
        this.token = user.getTokenInfo().getToken();
        this.isDeline = user.getTokenInfo().getIsDeline();
    }

    /**
     * Reverse of loadFromModel: writes the same fields into the stored model and saves it, and
     * does nothing when no user is stored. Fields outside that set, such as idCard, bank data and
     * avatarUrl, are not written.
     */
    private void persistUser() {
        LoginModel user = LoginModel.getUser();
        if (user != null) {
            user.getUserInfo().setNickStatus(nickStatus);
            user.setNickUpdateDate(nickUpdateDate);

            user.getUserInfo().setTele(telephone);
            user.getUserInfo().setId(userNumericId);
            user.getUserInfo().setName(realName);
            user.getUserInfo().setNick(nickName);
            user.getUserInfo().setUserId(userCode);
            user.getUserInfo().setUserClass(userClass);
            user.getUserInfo().setSex(sex);
            user.getUserInfo().setPersonSign(personSign);
            user.getUserInfo().setHeadPicture(headPicture);

            user.getTokenInfo().setUserSecret(userSecret);
            user.getTokenInfo().setToken(token);
            user.getTokenInfo().setIsDeline(isDeline);

            LoginModel.saveUser(user);
        }
    }

    public void setUserFinances(UserFinances userFinances) {
        this.userFinances = userFinances;
    }

    public UserFinances getUserFinances() {
        return userFinances;
    }

    public CheckTelephone getCheckTelephone() {
        return checkTelephone;
    }

    public void setCheckTelephone(CheckTelephone checkTelephone) {
        this.checkTelephone = checkTelephone;
    }

    public CheckUsername getCheckUsername() {
        return checkUsername;
    }

    public void setCheckUsername(CheckUsername user) {
        checkUsername = user;
    }

    public CheckBankCard getCheckBankCard() {
        return checkBankCard;
    }

    /**
     * Also copies the card's number and bank name into bankAccount and bankName, so the argument
     * must be non-null.
     */
    public void setCheckBankCard(CheckBankCard bankCard) {
        checkBankCard = bankCard;
        setBankAccount(checkBankCard.getBankNum());
        setBankName(checkBankCard.getBankName());
    }

    public AuthIdentityInfo getAuthIdentityInfo() {
        return authIdentityInfo;
    }

    public void setAuthIdentityInfo(AuthIdentityInfo authIdentityInfo) {
        this.authIdentityInfo = authIdentityInfo;
    }

    public TransferAccounts getTransferAccounts() {
        return transferAccounts;
    }

    public void setTransferAccounts(TransferAccounts transferAccounts) {
        this.transferAccounts = transferAccounts;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    /**
     * Persists first so in-memory edits survive, then drops the instance; the next getInstance
     * reloads from the stored model.
     */
    public void logout() {
        persistUser();
        instance = null;
    }

    public void save() {
        persistUser();
    }

    /**
     * Deletes the stored user and clears the token, session key and account data. Profile fields
     * such as nickName and realName keep their values until the instance is replaced.
     */
    public void clearSession() {
        LoginModel.clearUser();
        checkBankCard = null;
        userFinances = null;
        checkUsername = null;
        authIdentityInfo = null;
        transferAccounts = null;
        transferStatus = -1;
        accountList = null;
        token = "";
        sessionKey = null;
    }

    public String getRealName() {
        return realName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Falls back to the telephone number when no secret is set.
     */
    public String getUserSecret() {
        return userSecret == null ? getTelephone() : userSecret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void markRead(Long id) {
        readMessages.put(id, true);
    }

    /**
     * Ids never marked read count as unread.
     */
    public boolean isRead(Long id) {
        return readMessages.get(id) != null ? readMessages.get(id) : false;
    }

    public static final int MODE_ON = 1;
    public static final int MODE_OFF = 0;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Builds the support-chat Information for the Sobot SDK from the user code, the nickname and
     * the head picture (which may fall back to the stored one). The remark is "Android-", the app
     * label, "-" and the channel, as returned by AppInfoUtils.
     */
    public Information createSobotInfo(Context context) {
        Information info = new Information();
        info.setAppkey("YOUR_SOBOT_APP_KEY");
        info.setUid(this.getUserCode());
        info.setUname(this.getNickName());
        info.setFace(this.getHeadPicture());
        info.setRemark("Android-" + AppInfoUtils.getAppLabel(context) + "-" + AppInfoUtils.getUmengChannel(App.getInstance()));
        info.setColor("#26252A");
        return info;
    }
}
