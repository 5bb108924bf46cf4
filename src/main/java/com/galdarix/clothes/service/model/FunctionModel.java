/*
 * Pairs an Integer id with a function name in a plain bean whose fields start null and change only
 * through their setters.
 */
package com.galdarix.clothes.service.model;

public class FunctionModel {
	
	private Integer functionModelID;
	private String functionName;
	public Integer getFunctionModelID() {
		return functionModelID;
	}
	public void setFunctionModelID(Integer functionModelID) {
		this.functionModelID = functionModelID;
	}
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	
	
}
