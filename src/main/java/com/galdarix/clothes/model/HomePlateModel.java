/*
 * Holds an int picture value, a name and a Class reference.
 */
package com.galdarix.clothes.model;

public class HomePlateModel {
	public int pic;
	public String name;
	public Class<?> enteranceActivity;
}
