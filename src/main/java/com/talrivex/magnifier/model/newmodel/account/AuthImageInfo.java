/*
 * Holds the image references for identity checks: the front and back of an ID and a bank card,
 * each a string with a getter and setter. The STATUS_ constants number approval states 0 to 3,
 * from unapproved through pending and approved to failed; no field here holds a status.
 */
package com.talrivex.magnifier.model.newmodel.account;

public class AuthImageInfo {

    public static final int STATUS_UNAPPROVED = 0;
    public static final int STATUS_PENDING_APPROVE = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_APPROVE_FAIL = 3;
    /** 正面 */
    private String idPicPositive;
    /** 反面 */
    private String idPicReverse;
    /** 银行卡 */
    private String bankcardPic;

    public String getIdPicReverse() {
        return idPicReverse;
    }

    public void setIdPicReverse(String idPicReverse) {
        this.idPicReverse = idPicReverse;
    }

    public String getIdPicPositive() {
        return idPicPositive;
    }

    public void setIdPicPositive(String idPicPositive) {
        this.idPicPositive = idPicPositive;
    }

    public String getBankcardPic() {
        return bankcardPic;
    }

    public void setBankcardPic(String bankcardPic) {
        this.bankcardPic = bankcardPic;
    }
}
