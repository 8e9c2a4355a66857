/*
 * Mutable holder for one review entry: avatar and phone fields, a rating kept as text, a time, the
 * text itself, a follow-up remark, two path fields and a list of image addresses. The long
 * constructor fills everything except additional_evaluation, which only its setter sets. The short
 * constructor fills just the rating and the text.
 */
package cn.prilatec.kuaixiuuser.entity;

import java.util.List;

public class AssessEntity {

	private String photo_url/* 头像地址 */, user_phone /* 姓名 */;
	private String grade_ratingbar /* 评论等级 */, time /* 时间 */,
			 content /* 内容 */, additional_evaluation/* 追评 */,user_path,
			 tan_url;
	/**
	 * Holds whatever list reference the constructor or setter was given. The getter hands back
	 * that same reference, so a change made through either side shows up in this entity.
	 */
	private List<String> imageURLEntities;

	
	
	public AssessEntity(String photo_url, String user_phone,
			String grade_ratingbar, String time, String content,
			String user_path, String tan_url, List<String> imageURLEntities) {
		this.photo_url = photo_url;
		this.user_phone = user_phone;
		this.grade_ratingbar = grade_ratingbar;
		this.time = time;
		this.content = content;
		this.user_path = user_path;
		this.tan_url = tan_url;
		this.imageURLEntities = imageURLEntities;
	}

	/**
	 * All other fields stay null here. Readers of getPhoto_url, for example, must allow for null,
	 * and toString prints "null" for these fields.
	 */
	public AssessEntity(String grade_ratingbar, String content) {
		this.grade_ratingbar = grade_ratingbar;
		this.content = content;
	}
	
	
	
	
	public String getUser_path() {
		return user_path;
	}

	public void setUser_path(String user_path) {
		this.user_path = user_path;
	}

	public String getTan_url() {
		return tan_url;
	}

	public void setTan_url(String tan_url) {
		this.tan_url = tan_url;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getGrade_ratingbar() {
		return grade_ratingbar;
	}

	public void setGrade_ratingbar(String grade_ratingbar) {
		this.grade_ratingbar = grade_ratingbar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public String getAdditional_evaluation() {
		return additional_evaluation;
	}

	public void setAdditional_evaluation(String additional_evaluation) {
		this.additional_evaluation = additional_evaluation;
	}

	public List<String> getImageURLEntities() {
		return imageURLEntities;
	}

	public void setImageURLEntities(List<String> imageURLEntities) {
		this.imageURLEntities = imageURLEntities;
	}
	
	
	

	/**
	 * Prints every field, with the image list shown through its own toString.
	 */
	@Override
	public String toString() {
		return "AssessEntity [photo_url=" + photo_url + ", user_phone="
				+ user_phone + ", grade_ratingbar=" + grade_ratingbar
				+ ", time=" + time + ", content=" + content
				+ ", additional_evaluation=" + additional_evaluation
				+ ", user_path=" + user_path + ", tan_url=" + tan_url + ", imageURLEntities="
				+ imageURLEntities + "]";
	}

}
