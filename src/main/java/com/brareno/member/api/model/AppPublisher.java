/*
 * Holds an app publisher's company details as string properties with paired getters and setters.
 * It also formats four of those properties into a multi-line label.
 */
package com.brareno.member.api.model;

public class AppPublisher {
	private String	representativeName;
	private String	companyName;
	private String	companyAddress;
	private String	companyNo;
	private String	companyInfoLinkUrl;
	private String	copyRight;

	public void setRepresentativeName(String representativeName) {
		this.representativeName = representativeName;
	}

	public String getRepresentativeName() {
		return representativeName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}

	public String getCompanyNo() {
		return companyNo;
	}

	public void setCompanyInfoLinkUrl(String companyInfoLinkUrl) {
		this.companyInfoLinkUrl = companyInfoLinkUrl;
	}

	public String getCompanyInfoLinkUrl() {
		return companyInfoLinkUrl;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public String getCopyRight() {
		return copyRight;
	}

	public String getPublisherInfo() {
		return String.format("상호 : %s\n대표이사 : %s\n주소 : %s\n통신판매업 신고번호 : %s", companyName,
				representativeName, companyAddress, companyNo);
	}
}
