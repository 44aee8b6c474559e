/*
 * Records one serializable key press: its button category, an optional ID and an int payload, such
 * as the sign that GraphActivity reads from SIGN inputs.
 */
package com.zalvetor;

import java.io.Serializable;

public class Input implements Serializable {
	CalcActivity.btype type;
	ID id;
	int data; 
	public Input(CalcActivity.btype t) {
		type = t;
	}
	public Input(CalcActivity.btype t, int d) {
		type = t;
		data = d;
	}
	public Input(CalcActivity.btype t, ID i) {
		type = t;
		id = i;
	}
	public Input(CalcActivity.btype t, ID i, int d) {
		type = t;
		id = i;
		data = d;
	}
	@Override
	public String toString(){
		return type.name()+" "+id+" ";
	}
}
