/*
 * Holds one shopping item: the list it belongs to, its name, price, quantity, position and done
 * flag. The row adapter and DBHelper read and write it through plain getters and setters.
 */
package ru.cyroza.notepad.models;

public class BuyModel {
	private String listId, name;
	/**
	 * Price and quantity start at -1, which the row adapter reads as unset. isDone is 0 for open
	 * and 1 for done.
	 */
	private int price = -1, quantity = -1, isDone=0, pos;
	
	public String getName() {
		return this.name;
	}
	public void setName(String text) {
		this.name = text;
	}
	
	public String getListId() {
		return this.listId;
	}
	public void setListId(String text) {
		this.listId = text;
	}
	
	public int getPrice() {
		return this.price;
	}
	public void setPrice(int text) {
		this.price = text;
	}
	
	public int getQuantity() {
		return this.quantity;
	}
	public void setQuantity(int text) {
		this.quantity = text;
	}
	
	public int getisDone() {
		return this.isDone;
	}
	public void setisDone(int text) {
		this.isDone = text;
	}
	
	public int getPos() {
		return this.pos;
	}
	public void setPos(int text) {
		this.pos = text;
	}
}
