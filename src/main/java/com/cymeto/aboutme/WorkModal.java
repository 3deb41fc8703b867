/*
 * Holds one work-history entry, set once through the constructor and read back through getters;
 * there are no setters.
 */
package com.cymeto.aboutme;

public class WorkModal {

	private String title;
	private String comapnyName;
	/**
	 * The start and the end are each split into a month String and a year String. They are stored
	 * as given, with no check on format or order.
	 */
	private String startMonth;
	private String startYear;
	private String endMonth;
	private String endYear;
	private int workImage;
	private String jobId;

	/**
	 * Six of these parameters are Strings, so passing them in the wrong order still compiles.
	 * Check the order at every call site.
	 */
	public WorkModal(String title, String comapnyName, String startMonth, String startYear, String endMonth, String endYear, int workImage, String jobId) {
		this.title = title;
		this.comapnyName = comapnyName;
		this.startMonth = startMonth;
		this.startYear = startYear;
		this.endMonth = endMonth;
		this.endYear = endYear;
		this.workImage = workImage;
		this.jobId = jobId;
	}

	public String getTitle() {
		return title;
	}

	public String getComapnyName() {
		return comapnyName;
	}

	public String getStartMonth() {
		return startMonth;
	}

	public String getStartYear() {
		return startYear;
	}

	public String getEndMonth() {
		return endMonth;
	}

	public String getEndYear() {
		return endYear;
	}

	public int getWorkImage() {
		return workImage;
	}

	public String getJobId() {
		return jobId;
	}
}
