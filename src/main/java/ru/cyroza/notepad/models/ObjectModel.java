/*
 * Holds one note or reminder row: its name, date, body and colour and, for reminders, the time
 * from whentime. DBHelper fills it field by field from a cursor and reads it back when writing.
 */
package ru.cyroza.notepad.models;

public class ObjectModel {
	private String name, date, body, fname;
	/**
	 * Boxed, so getWhen unboxes it and throws NullPointerException if setWhen was never called.
	 */
	private Long when;
	private int color;

	public String getName() {
		return this.name;
	}

	public void setName(String text) {
		this.name = text;
	}

	public String getDate() {
		return this.date;
	}

	public void setDate(String text) {
		this.date = text;
	}

	public String getBody() {
		return this.body;
	}

	public void setBody(String text) {
		this.body = text;
	}

	public long getWhen() {
		return this.when;
	}

	public void setWhen(long text) {
		this.when = text;
	}

	/**
	 * The folder a FoldersData row belongs to.
	 */
	public String getFname() {
		return this.fname;
	}

	public void setFname(String text) {
		this.fname = text;
	}

	public int getColor() {
		return this.color;
	}

	public void setColor(int text) {
		this.color = text;
	}
}
