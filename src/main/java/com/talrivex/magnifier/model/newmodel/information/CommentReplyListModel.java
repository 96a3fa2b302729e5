/*
 * Groups one top-level comment with the replies under it. CommentReplay holds a list of these,
 * giving two levels: a comment, then its replies.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;
import java.util.List;

public class CommentReplyListModel implements Serializable{
	
	private ArticleComment cmt;
	
	private List<CommentReplyModel> reply;

	public void setCmt(ArticleComment cmt) {
		this.cmt = cmt;
	}

	public void setReply(List<CommentReplyModel> reply) {
		this.reply = reply;
	}

	public ArticleComment getCmt() {
		return cmt;
	}

	public List<CommentReplyModel> getReply() {
		return reply;
	}
}
