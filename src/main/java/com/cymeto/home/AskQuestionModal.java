/*
 * Mutable holder for one question post, filled field by field through setters and read back
 * through getters with no checks or conversion. Every value is a string, the counts and the cheers
 * flag included, so callers parse them as needed; the About me tests read the subject of each
 * entry in CymetoGlobal.askQesList.
 */
package com.cymeto.home;

public class AskQuestionModal {

	private String qid;
	private String subject;
	private String userId;
	private String createTime;
	private String description;
	private String image;
	private String name;
	private String updateTime;
	/**
	 * cheerCount and commentCount are kept as the text that was set; nothing here checks that they
	 * hold numbers.
	 */
	private String cheerCount;
	private String commentCount;
	/**
	 * isCheers is a string flag, stored and returned unchanged.
	 */
	private String isCheers;
	private String postImg;

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCheerCount() {
		return cheerCount;
	}

	public void setCheerCount(String cheerCount) {
		this.cheerCount = cheerCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getIsCheers() {
		return isCheers;
	}

	public void setIsCheers(String isCheers) {
		this.isCheers = isCheers;
	}

	public String getPostImg() {
		return postImg;
	}

	public void setPostImg(String postImg) {
		this.postImg = postImg;
	}
}
