/*
 * Mutable holder for one comment, set and read through plain setters and getters. The cheers total
 * is the exception: it lives only in the int cheersCount, and the string accessors for noOfCheers
 * convert to and from it, so either pair can be used and both see the same number.
 */
package com.cymeto.home;

public class CommentModal {

	private String comment;
	private String commentId;
	private String creationTime;
	private String imgUrl;
	private String name;
	private String noOfComments;
	private String updationTime;
	private String userId;
	private String isCheersEnable;
	private String commentImage;
	/**
	 * Starts at 0, so getNoOfCheers returns "0" before any setter runs.
	 */
	private int cheersCount;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// noOfCheers and cheersCount are one value, held once.
	public String getNoOfCheers() {
		// Decimal text of the count, e.g. after setCheersCount(12) this returns "12".
		return String.valueOf(cheersCount);
	}

	public void setNoOfCheers(String noOfCheers) {
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
		// as "12a", and the old count then stays in place.
		this.cheersCount = Integer.parseInt(noOfCheers);
	}

	public String getNoOfComments() {
		return noOfComments;
	}

	public void setNoOfComments(String noOfComments) {
		this.noOfComments = noOfComments;
	}

	public String getUpdationTime() {
		return updationTime;
	}

	public void setUpdationTime(String updationTime) {
		this.updationTime = updationTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsCheersEnable() {
		return isCheersEnable;
	}

	public void setIsCheersEnable(String isCheersEnable) {
		this.isCheersEnable = isCheersEnable;
	}

	public String getCommentImage() {
		return commentImage;
	}

	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}

	public int getCheersCount() {
		return cheersCount;
	}

	public void setCheersCount(int cheersCount) {
		this.cheersCount = cheersCount;
	}
}
