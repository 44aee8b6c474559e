/*
 * Turns a serialized list of Input key presses back into a flat list of Obj tokens and shows a
 * GraphView. onCreate reads memory and answer from the intent extras, then loadExpression
 * deserializes the list into inputs. buildExpression walks that list, using answer and memory for
 * constants and reading inputs by index to look ahead. The content view is set only when both
 * numbers parse and the list loads.
 */
package com.zalvetor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GraphActivity extends Activity {
	/**
	 * objects receives the built Obj tokens, and inputs keeps the raw Input list, which
	 * buildExpression reads directly by iterator index.
	 */
	List objects;
	List inputs;
	double answer;
	double memory;
	
	
	public void buildExpression(ListIterator iterator, List primary) {
		// sign is set by SIGN inputs and applied to later numbers and constants. Only another SIGN
		// input, or a constant that follows a number or a closing bracket, changes it back.
		int sign = 1;
		while(iterator.hasNext()) {
			Input input = (Input) iterator.next();
			switch(input.type) {
			case C: break;
			case DIGIT: {
	        	String output = input.id.str();

	        	// Consecutive DIGIT and DOT inputs are joined into one string; for example, 1,
	        	// DOT, 5 gives "1.5". The first other input is stepped back over so the outer loop
	        	// handles it.
	        	while(iterator.hasNext()) {
	        		input = (Input) iterator.next();

	        		if(	input.type == CalcActivity.btype.DIGIT ||
	        				input.type == CalcActivity.btype.DOT) {
	        			output += input.id.str();
	        		}

	        		else {
	        			iterator.previous();
	        			break;
	        		}
	        	}
	        	// A negative number directly before OPEN_NUMERATOR becomes -1, multiply, number.
	        	// Together with the ADD added at the bracket, the input 2 followed by a 3 over 4
	        	// fraction becomes 2 + (3) / (4).
	        	if(sign == -1 && iterator.hasNext() && ((Input) inputs.get(iterator.nextIndex())).id == ID.OPEN_NUMERATOR) {
	        		primary.add(new Obj(-1.0));
	        		primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
	        		primary.add(new Obj(parseNumber(output)));
	        	}

	        	else {
	        		primary.add(new Obj(parseNumber(output) * sign));
	        	}
	        } break;
			case FUNC: {
				// The first previous() returns the function input itself, so the iterator steps
				// back once more to reach the input before it. The next() calls below then return
				// the iterator to just after the function.
				if(iterator.hasPrevious()) {
	        		Input prev = (Input) iterator.previous();
	        		if(prev == input && iterator.hasPrevious()) {
	        			prev = (Input) iterator.previous();
	        		}
	        		if(prev.type == CalcActivity.btype.SIGN && prev.data == -1) {
	        			primary.add(new Obj(-1.0));
	        			primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
	        		}
	        		if(iterator.next() != input) {
	        			input = (Input) iterator.next();
	        		}
	        	}
	        	primary.add(new Obj(ID.FUNCTION, input.id));
	        } break;
			case FACTORIAL: {
	        	primary.add(new Obj(ID.OPERATOR, ID.FACTORIAL));
	        } break;
			case EQUALS: break;
			case OP: {
				primary.add(new Obj(ID.OPERATOR, input.id));
	        } break;
			case OPEN: { 
				if(iterator.hasPrevious()) {
	        		Input prev = (Input) iterator.previous();
	        		if(prev == input && iterator.hasPrevious()) {
	        			prev = (Input) iterator.previous();
	        		}
	        		if(prev.type == CalcActivity.btype.SIGN && prev.data == -1) {
	        			primary.add(new Obj(-1.0));
	        			primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 8));
	        		}
	        		else if(input.id == ID.OPEN_NUMERATOR && prev.type == CalcActivity.btype.DIGIT) {
	        			primary.add(new Obj(ID.OPERATOR, ID.ADD, 99));
	        		}
	        		if(iterator.next() != input) {
	        			iterator.next();
	        		}
	        	}
				// If i have just read a digit the previous is a number and this should be multiplied
	        	if(primary.size() != 0 && ((Obj) primary.get(primary.size() - 1)).type == ID.NUMBER) {
	        		primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY));
	        	}
	        	primary.add(new Obj(ID.OPEN_P));
	        } break;
			case MOD: break;
			case CLOSE: {
				primary.add(new Obj(ID.CLOSE_P));
				// Closing a numerator adds a divide, so the next bracketed group becomes the
				// denominator.
				if(input.id == ID.CLOSE_NUMERATOR) {
					// Add denominator
					primary.add(new Obj(ID.OPERATOR, ID.DIVIDE, 100));
				}
			} break;
			case POWER: {
				primary.add(new Obj(ID.OPERATOR, ID.POWER));
	        } break;
			case CONST: {
				// A constant after a number or a closing bracket is multiplied in, and sign is
				// reset to 1. For example, 2π becomes 2 × π.
				if(primary.size() != 0 && (((Obj) primary.get(primary.size() - 1)).type == ID.NUMBER || ((Obj) primary.get(primary.size() - 1)).type == ID.CLOSE_P)) {
					primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
					sign = 1;
				}
				double value = 0.0;
				switch(input.id) {
				case E: value = Math.E;
					break;
				case PI: value = Math.PI;
					break;
				case ANSWER: value = answer;
					break;
				case MEMORY: value = memory;
				break;
				case VARIABLE: break;
				default:
					break;

				}
				// VARIABLE becomes Obj(0.0, true), a flagged token instead of a plain value, so a
				// negative sign is added as -1 × rather than folded into the value.
				if(input.id == ID.VARIABLE) {
					if(sign == -1) {
						primary.add(new Obj(sign));
						primary.add(new Obj(ID.OPERATOR, ID.MULTIPLY, 7));
					}
					primary.add(new Obj(0.0, true));
				}
				else {
					primary.add(new Obj(value * sign));
				}
	        } break;
			case SIGN: {
				sign = input.data;
	        } break;
	        case PERCENTAGE: {
	        	primary.add(new Obj(ID.OPERATOR, ID.PERCENTAGE));
	        } break;
			case NONE: break; 
			}
		}
		// A trailing binary operator is dropped, but factorial and percentage are kept because
		// they are postfix; for example, 3 + builds just 3.
		int size = primary.size();
		if(size > 0) {
			Obj obj = (Obj) primary.get(size - 1);
			if((obj.type == ID.OPERATOR) && (obj.op != ID.FACTORIAL) && (obj.op != ID.PERCENTAGE)) {
				primary.remove(size - 1);
			}
		}
	}
	
	/**
	 * Parse a previously saved model of the calculator display and recreate.
	 */
	public boolean loadExpression(String model) {
		try {
			// Read the input model from the bundle.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(model.getBytes("ISO-8859-1")));
			List list = (List) in.readObject();
			objects = new ArrayList();
			inputs = list;
			buildExpression(list.listIterator(), objects);
			in.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public double parseNumber(String number) {
		return Double.parseDouble(number);
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			try {
				// A number that cannot be parsed in mem or ans makes onCreate return without
				// loading the list or setting a view.
				memory = Double.parseDouble(extras.getString("mem"));
				answer = Double.parseDouble(extras.getString("ans"));
			} catch (NumberFormatException e){
				return;
			}
			if (loadExpression(extras.getString("list"))){
				GraphView graph = new GraphView(this);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        {
					graph.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        }
				setContentView(graph);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((ZalveTor)getApplication()).trackScreen("Graphing");
	}


	
}
