/*
 * Serializable colleague record with id, name, phone and header string.
 */
package com.jalvitro.bean;

import java.io.Serializable;

public class Colleague implements Serializable {
	private static final long serialVersionUID = 6127316909234680438L;
	public String phone;
	public int id;
	public String header;
	public String name;
}
