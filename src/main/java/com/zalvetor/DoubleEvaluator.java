/*
 * Evaluates an infix token list with double arithmetic, for expressions that may hold a variable.
 * toPostfix reorders the tokens into the output field, using operatorStack as scratch, and must
 * run before evaluate. evaluate copies output, puts x into each variable token, and repeatedly
 * reduces the leftmost operator or function with the operands before it, through applyOperator,
 * applyFunction and factorial, until one token remains. Only the copy shrinks, so one toPostfix
 * call serves many evaluate calls.
 */
package com.zalvetor;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class DoubleEvaluator {
    LinkedList<Obj> output;
    Stack<Obj> operatorStack;
    /**
     * Starts true; when false, applyFunction treats sin, cos and tan inputs and arc function
     * results as degrees.
     */
    boolean radianMode;


    public DoubleEvaluator() {
        output = new LinkedList<>();
        operatorStack = new Stack<>();
        radianMode = true;
    }

    /**
     * In degree mode the arc functions compute from the raw value and convert their result with
     * Math.toDegrees. An ID without a case yields 0.
     */
    private double applyFunction(ID f, double value) {
        double x = value;

        // Only x is converted, for the trigonometric cases. The other cases, hyperbolic ones
        // included, read the unconverted value.
        if (!radianMode) x = Math.toRadians(x);
        switch (f) {
            case FUNC_SIN:
                x = Math.sin(x);
                break;
            case FUNC_COS:
                x = Math.cos(x);
                break;
            case FUNC_TAN:
                x = Math.tan(x);
                break;
            case FUNC_ARCSIN:
                x = radianMode ? Math.asin(value) : Math.toDegrees(Math.asin(value));
                break;
            case FUNC_ARCOS:
                x = radianMode ? Math.acos(value) : Math.toDegrees(Math.acos(value));
                break;
            case FUNC_ARCTAN:
                x = radianMode ? Math.atan(value) : Math.toDegrees(Math.atan(value));
                break;
            case FUNC_HSIN:
                x = Math.sinh(value);
                break;
            case FUNC_HCOS:
                x = Math.cosh(value);
                break;
            case FUNC_HTAN:
                x = Math.tanh(value);
                break;
            case FUNC_LN:
                x = Math.log(value);
                break;
            case FUNC_LOG:
                x = Math.log10(value);
                break;
            case FUNC_SQRT:
                x = Math.sqrt(value);
                break;
            case FUNC_CUBED_ROOT:
                x = Math.cbrt(value);
                break;
            case FUNC_QUAD_ROOT:
                // A negative value gives NaN here, which evaluate turns into null.
                x = Math.pow(value, 0.25);
                break;
            case FUNC_ABS:
                x = Math.abs(value);
                break;
            case FUNC_LOG2:
                x = Math.log(value) / Math.log(2);
                break;
            case FUNC_FLOOR:
                x = Math.floor(value);
                break;
            case FUNC_CEIL:
                x = Math.ceil(value);
                break;
            default:
                x = 0;
        }
        return x;
    }

    /**
     * Returns null for an ID without a case. FACTORIAL ignores b; PERCENTAGE gives a*b/100, so 200
     * and 10 give 20. Division by zero follows IEEE rules: 1/0 is Infinity and 0/0 is NaN.
     */
    private Double applyOperator(ID operator, double a, double b) {
        Double value = null;
        switch (operator) {
            case ADD:
                value = a + b;
                break;
            case MULTIPLY:
                value = a * b;
                break;
            case DIVIDE:
                value = a / b;
                break;
            case SUBTRACT:
                value = a - b;
                break;
            case POWER:
                value = Math.pow(a, b);
                break;
            case MOD:
                value = a % b;
                break;
            case FACTORIAL:
                value = factorial(a);
                break;
            case PERCENTAGE:
                value = a * b / 100.0;
                break;
        }
        return value;
    }

    /**
     * Multiplies 1 through each whole k not above a, so 3.7 gives 6 and anything below 1 gives 1.
     * The loop breaks once v reaches Infinity, at k = 171, so large inputs end quickly.
     */
    public double factorial(double a) {
        double v = 1.0;
        for (int k = 1; k <= a; k++) {
            v *= k;
            if (Double.isInfinite(v))
                break;
        }
        return v;
    }

    /**
     * Clears both fields first, so each call builds output from scratch. Numbers go straight to
     * output; functions and open parentheses wait on the stack.
     */
    public void toPostfix(List<Obj> input) {
        output.clear();
        operatorStack.clear();

        ListIterator<Obj> it = input.listIterator();
        while (it.hasNext()) {
            Obj x = it.next();
            if (x.type == ID.NUMBER) {
                output.add(x);
            } else if (x.type == ID.FUNCTION || x.type == ID.OPEN_P) {
                operatorStack.push(x);
            } else if (x.type == ID.OPERATOR) {
                while (!operatorStack.empty()) {
                    Obj y = operatorStack.pop();
                    // An incoming operator pops each stacked token of higher priority, or of equal
                    // priority when it is left-associative; with a left-associative minus, 2-3-4
                    // becomes 2 3 - 4 -. The first token that fails is pushed back and stays, with
                    // everything under it.
                    if ((x.type == ID.OPERATOR && (
                            x.priority < y.priority || (x.priority == y.priority && x.leftAssoc)))) {
                        output.add(y);
                    } else {
                        operatorStack.push(y);
                        break;
                    }
                }
                operatorStack.push(x);

            } else if (x.type == ID.CLOSE_P) {
                // Moves operators and functions to output up to the matching open parenthesis,
                // which is dropped; with none, the stack empties.
                while (!operatorStack.isEmpty()) {
                    Obj y = operatorStack.pop();
                    if (y.type == ID.OPERATOR || y.type == ID.FUNCTION) {
                        output.add(y);
                    }
                    if (y.type == ID.OPEN_P) {
                        break;
                    }
                }
                if (!operatorStack.isEmpty()) {
                    // flush the function owning this parenthesis unless a higher-priority token follows
                    Obj y = operatorStack.peek();
                    if (y.type == ID.FUNCTION) {
                        if (it.hasNext()) {
                            // next then previous only peeks, so the outer loop still reads z. A
                            // function kept on the stack leaves later, popped by an operator or by
                            // the final drain.
                            Obj z = it.next();
                            if (z.priority <= y.priority)
                                output.add(operatorStack.pop());
                            it.previous();
                        } else {
                            output.add(operatorStack.pop());
                        }
                    }
                }

            }
        }
        // An unmatched open parenthesis also ends up in output, where evaluate never reduces it.
        while (!operatorStack.empty()) {
            output.add(operatorStack.pop());
        }
    }


    /**
     * Returns null on NaN, on an operator lacking operands, on a pass that shrinks nothing or on
     * empty output; Infinity from factorial returns at once.
     */
    public Double evaluate(double x) {
        // The clone is shallow: its tokens are the objects in output, so the dvalue set below
        // stays on them until the next call, while removals touch only the copy.
        LinkedList<Obj> t = (LinkedList<Obj>) output.clone();
        // replace x variables with dvalue of x.
        for (Obj i : t)
           if (i.isVariable)
               i.dvalue = x;

        try {
            while (t.size() > 1) {
                int size = t.size();
                ListIterator<Obj> it = t.listIterator();
                // Each pass reduces the first operator or function from the left, then breaks to
                // rescan: 2 3 4 * + becomes 2 12 + and then 14.
                while (it.hasNext()) {
                    Obj o = it.next();
                    if (o.type == ID.NUMBER) {
                        continue;
                    } else if (o.type == ID.OPERATOR) {
                        // factorial has exactly one operand
                        if (o.op == ID.FACTORIAL) {
                            // previousIndex is o's index i; removing the operand at i-1 shifts o
                            // to i-1, where the result replaces it: [5, !] becomes [120].
                            int prev = it.previousIndex();
                            Obj a = t.remove(prev - 1);
                            Double v = applyOperator(o.op, a.dvalue, 0);
                            if (Double.isInfinite(v)) {
                                return v;
                            } else if (Double.isNaN(v)) {
                                return null;
                            } else {
                                t.set(prev - 1, new Obj(v));
                            }
                        } else if (o.op == ID.PERCENTAGE) {
                            // percentage is taken of the preceding operand
                            int prev = it.previousIndex();
                            // The base at i-2 stays for the following operator: [200, 10, %, +]
                            // becomes [200, 20, +], so 220. If that operator is MULTIPLY the base
                            // turns into 1.0, giving [1.0, 20, *], so 20.
                            Obj y = t.get(prev - 2);
                            Obj a = t.remove(prev - 1);
                            Double nv = applyOperator(o.op, y.dvalue, a.dvalue);
                            if (Double.isNaN(nv)) return null;
                            if (t.get(prev).op == ID.MULTIPLY)
                                t.set(prev - 2, new Obj(1.0));
                            t.set(prev - 1, new Obj(nv));
                        } else {
                            int prev = it.previousIndex();
                            // Removing i-1 then i-2 leaves o at i-2 for the result: [2, 3, -]
                            // becomes [-1]. Too few operands push an index below zero, and the
                            // catch returns null.
                            Obj a = t.remove(prev - 1); // right operand
                            Obj b = t.remove(prev - 2); // left operand
                            Double v = applyOperator(o.op, b.dvalue, a.dvalue);
                            if (Double.isNaN(v)) {
                                return null;
                            }
                            t.set(prev - 2, new Obj(v));
                        }
                    } else if (o.type == ID.FUNCTION) {
                        int prev = it.previousIndex();
                        Obj a = t.remove(prev - 1);
                        Double v = applyFunction(o.op, a.dvalue);
                        if (Double.isNaN(v)) {
                            return null;
                        } else {
                            t.set(prev - 1, new Obj(v));
                        }
                    } else {
                        continue;
                    }
                    break;

                }
                // Every reduction shortens t. A scan that reduced nothing, as with an unmatched
                // open parenthesis left in the postfix, would repeat forever.
                if (t.size() == size) return null;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        if (t.size() == 0) return null;
        return t.getFirst().dvalue;
    }

}
