/*
 * Keeps an Integer id, a telephone string and a validation string together in one bean; all three
 * start null and each setter stores its value unchanged, with no format or length check.
 */
package com.galdarix.clothes.service.model;

public class SysRetrieveValidation {
	private Integer retrieveId;
	private String retrieveTelepone;
	private String retrieveValidation;

	public Integer getRetrieveId() {
		return retrieveId;
	}

	public void setRetrieveId(Integer retrieveId) {
		this.retrieveId = retrieveId;
	}

	public String getRetrieveTelepone() {
		return retrieveTelepone;
	}

	public void setRetrieveTelepone(String retrieveTelepone) {
		this.retrieveTelepone = retrieveTelepone;
	}

	public String getRetrieveValidation() {
		return retrieveValidation;
	}

	public void setRetrieveValidation(String retrieveValidation) {
		this.retrieveValidation = retrieveValidation;
	}

}
