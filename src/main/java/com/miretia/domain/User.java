/*
 * Holds the id, account and password of a remembered login; id can only be set and has no getter.
 */
package com.miretia.domain;

/**
 * 记住登录的用户
 */
public class User {

	private int id;
	private String account;
	private String password;

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
