/*
 * Serializable bean pairing an id and an idCard string with a Members object.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String idCard;
	/**
	 * Held by reference and serialized with the card, which works because Members is also
	 * Serializable.
	 */
	private Members member;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIdCard() { return idCard; }
	public void setIdCard(String idCard) { this.idCard = idCard; }
	public Members getMember() { return member; }
	public void setMember(Members member) { this.member = member; }
}
