/*
 * Pairs a total comment count with a list of comment threads. The count is set separately from the
 * list, so nothing keeps it equal to the list's size.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;
import java.util.List;

/**
* 评论回复列表及评论总数
*/
public class CommentReplay implements Serializable {
    private int totalCmt;
    private List<CommentReplyListModel> cmtReplyList;

    public void setTotalCmt(int totalCmt) {
        this.totalCmt = totalCmt;
    }

    public void setCmtReplyList(List<CommentReplyListModel> cmtReplyList) {
        this.cmtReplyList = cmtReplyList;
    }

    public int getTotalCmt() {
        return totalCmt;
    }

    public List<CommentReplyListModel> getCmtReplyList() {
        return cmtReplyList;
    }
}
