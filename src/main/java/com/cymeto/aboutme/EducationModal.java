/*
 * Holds one education entry in fields that the constructor sets once. There are no setters, so
 * changing an entry means building a new instance.
 */
package com.cymeto.aboutme;

public class EducationModal {

	private String branch;
	private String instituteName;
	/**
	 * The start and end years are plain Strings, so nothing checks their format or whether start
	 * comes before end.
	 */
	private String startYear;
	private String endYear;
	private String eduId;
	private String degree;
	private int instImage;

	public EducationModal(String branch, String instituteName, String startYear, String endYear, String eduId, String degree, int instImage) {
		this.branch = branch;
		this.instituteName = instituteName;
		this.startYear = startYear;
		this.endYear = endYear;
		this.eduId = eduId;
		this.degree = degree;
		this.instImage = instImage;
	}

	public String getBranch() {
		return branch;
	}

	public String getInstituteName() {
		return instituteName;
	}

	public String getStartYear() {
		return startYear;
	}

	public String getEndYear() {
		return endYear;
	}

	public String getEduId() {
		return eduId;
	}

	public int getInstImage() {
		return instImage;
	}
}
