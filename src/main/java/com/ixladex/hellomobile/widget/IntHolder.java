package com.ixladex.hellomobile.widget;

/**
 * Mutable pair of ints; both start at 0 until a setter runs.
 */
public class IntHolder{
	private int first=0;
	private int second=0;
	
	public int getSecond() {
		return second;
	}
	public void setSecond(int second) {
		this.second = second;
	}
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	
	public void onChange(int cm) {
		
	}
}
