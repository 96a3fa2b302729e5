/*
 * Holds one reply in a comment thread: the reply text and date, and ids for the reply, the news
 * item, the parent comment and replyId. It also holds the replying user's id, nickname and head
 * value, plus userNick and upUserNick. Every id is a String, while ArticleComment keeps id and
 * newsId as int, so matching a reply to its comment through cmtId needs a conversion.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

public class CommentReplyModel implements Serializable{
	private String replyUserHead;
	
	private String id;
	
	private String newsId;
	
	private String replyUserId;
	
	private String cmtId;
	
	private String replyId;
	
	private String replyUserNick;
	
	private String createDate;
	
	private String replyContent;
	
	/**
	 * userNick, upUserNick and replyUserNick are stored separately; no method fills one from
	 * another.
	 */
	private String userNick;
	
	private String upUserNick;


	public String getId() {
		return id;
	}

	public String getReplyUserHead() {
		return replyUserHead;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public String getCmtId() {
		return cmtId;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getReplyUserNick() {
		return replyUserNick;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getReplyContent() {
		return replyContent;
	}

	

	public String getUserNick() {
		return userNick;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public void setCmtId(String cmtId) {
		this.cmtId = cmtId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public void setReplyUserNick(String replyUserNick) {
		this.replyUserNick = replyUserNick;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public void setReplyUserHead(String replyUserHead) {
		this.replyUserHead = replyUserHead;
	}

	public String getUpUserNick() {
		return upUserNick;
	}

	public void setUpUserNick(String upUserNick) {
		this.upUserNick = upUserNick;
	}
	
	
}
