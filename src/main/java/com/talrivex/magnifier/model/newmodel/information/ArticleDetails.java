/*
 * Holds one article's full details: body content, title, summary, keyword, section and plate
 * names, outside source name and link, banner URL, counters and dates. Every field has a plain
 * getter and setter with no checks, and dates stay as the strings they were set to. CACHE_KEY is a
 * public constant, so callers can share one key instead of repeating the literal.
 */
package com.talrivex.magnifier.model.newmodel.information;

import java.io.Serializable;

public class ArticleDetails implements Serializable{
	
	private String content;
	
	private String createDate;
	
	/**
	 * The id is a long. The comment classes in this package store news ids as int or String, so
	 * matching them against this id needs a conversion.
	 */
	private long id;
	
	private String modifyDate;
	
	private String plateName;
	
	private int readCount;
	
	private int orderWeight;
	
	private String outSourceName;
	
	private String outSourceUrl;
	
	/**
	 * A plain int with no range enforced here; the class does not limit it to 0 or 1.
	 */
	private int permitComment;
	
	/**
	 * These counters are set directly and never incremented by the class, so a change shows only
	 * after a caller sets a fresh value.
	 */
	private int collectCount;
	
	private int likeCount;
	
	private String summary;
	
	private String keyword;
	
	private int section;
	
	private String sectionName;
	
	private String bannerUrl;
	
	private String title;
	
	/**
	 * Unlike the int counters above, the comment count is a String, so it must be parsed before
	 * any arithmetic.
	 */
	private String cmtCount;
	
	public void setCmtCount(String cmtCount) {
		this.cmtCount = cmtCount;
	}

	public String getCmtCount() {
		return cmtCount;
	}

	public String getSummary() {
		return summary;
	}
	
	public int getCollectCount() {
		return collectCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getContent() {
		return content;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getOutSourceName() {
		return outSourceName;
	}

	public String getPlateName() {
		return plateName;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getPermitComment() {
		return permitComment;
	}

	public long getId() {
		return id;
	}

	public int getOrderWeight() {
		return orderWeight;
	}

	public String getOutSourceUrl() {
		return outSourceUrl;
	}

	public int getSection() {
		return section;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	
	
	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setOutSourceUrl(String outSourceUrl) {
		this.outSourceUrl = outSourceUrl;
	}

	public void setOrderWeight(int orderWeight) {
		this.orderWeight = orderWeight;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPermitComment(int permitComment) {
		this.permitComment = permitComment;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setPlateName(String plateName) {
		this.plateName = plateName;
	}

	public void setOutSourceName(String outSourceName) {
		this.outSourceName = outSourceName;
	}

	public final static String CACHE_KEY = "article_cache" ; 
}
