/*
 * Evaluates an infix token list with the bigmath Decimal type, using BigMath for powers,
 * logarithms and trigonometry. evaluate runs toPostfix to fill the output field, stores the angle
 * mode, then calls evaluatePostfix, which repeatedly applies the leftmost operator or function to
 * the operands before it until one token remains. evaluatePostfix consumes output itself, so each
 * evaluation needs a fresh toPostfix. Failures come back as null.
 */
package com.zalvetor;

import com.zalvetor.bigmath.BigMath;
import com.zalvetor.bigmath.Decimal;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class ExpressionEvaluator {
    /**
     * Postfix tokens from toPostfix; evaluatePostfix rewrites and shrinks this list in place.
     */
    LinkedList<Obj> output;
    Stack<Obj> operatorStack;
    /**
     * Set by each evaluate call and read by applyFunction.
     */
    boolean radianMode;

    public ExpressionEvaluator() {
        output = new LinkedList<>();
        operatorStack = new Stack<>();
        radianMode = true;
    }

    /**
     * Each outer pass rescans from the left, reduces the first operator or function and breaks: 2
     * 3 4 * + becomes 2 12 + and then 14. Null comes back for missing operands, an empty list or
     * an exhausted loopCount.
     */
    private Decimal evaluatePostfix() {
        try {
            int loopCount = 0;
            while (output.size() > 1) {
                ListIterator<Obj> it = output.listIterator();
                while (it.hasNext()) {
                    // The count restarts after each reduction, so only scans that reduce nothing
                    // use it up. It is what ends evaluation when only non-reducible tokens such as
                    // stray parentheses remain, which would otherwise loop forever.
                    if (loopCount > 1000) {
                        return null;
                    } else {
                        loopCount++;
                    }
                    Obj o = it.next();
                    if (o.type == ID.NUMBER) {
                        continue;
                    } else if (o.type == ID.OPERATOR) {
                        // factorial has exactly one operand
                        if (o.op == ID.FACTORIAL) {
                            // previousIndex is o's index i; removing the operand at i-1 shifts o
                            // to i-1, where the factorial replaces it: [4, !] becomes [24].
                            int prev = it.previousIndex();
                            Obj x = output.remove(prev - 1);
                            Decimal nv = applyOperator(o.op, x.value, Decimal.ZERO);
                            output.set(prev - 1, new Obj(nv));
                        } else if (o.op == ID.PERCENTAGE) {
                            // percentage is taken of the preceding operand
                            int prev = it.previousIndex();
                            // The base at i-2 stays for the following operator: [50, 20, %, -]
                            // becomes [50, 10, -], so 40; a following MULTIPLY swaps the base for
                            // one, giving [1, 10, *].
                            Obj y = output.get(prev - 2);
                            Obj x = output.remove(prev - 1);
                            Decimal nv = applyOperator(o.op, y.value, x.value);
                            // After the removal, index i holds the token that followed the percent
                            // sign; if none follows, the get throws and the result is null.
                            if (output.get(prev).op == ID.MULTIPLY)
                                output.set(prev - 2, new Obj(Decimal.ONE));
                            output.set(prev - 1, new Obj(nv));
                        } else {
                            // Removing i-1 then i-2 leaves o at i-2 for the result; with fewer
                            // than two operands an index falls below zero and the catch returns
                            // null.
                            int prev = it.previousIndex();
                            Obj x = output.remove(prev - 1); // right operand
                            Obj y = output.remove(prev - 2); // left operand
                            Decimal nv = applyOperator(o.op, y.value, x.value);
                            output.set(prev - 2, new Obj(nv));
                        }
                    } else if (o.type == ID.FUNCTION) {
                        int prev = it.previousIndex();
                        Obj x = output.remove(prev - 1);
                        Decimal nv = applyFunction(o.op, x.value);
                        // A nonzero getKind ends evaluation: that Decimal is the answer and the
                        // remaining tokens are abandoned.
                        if (nv.getKind() != 0) {
                            return nv;
                        } else {
                            output.set(prev - 1, new Obj(nv));
                        }
                    } else {
                        continue;
                    }
                    loopCount = 0;
                    break;

                }
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        // Reached with at most one token left; an empty input, among others, leaves output empty.
        if (output.size() == 0)
            return null;
        return output.getFirst().value;
    }

    /**
     * In degree mode the arc functions compute in radians and convert the result with toDegrees.
     * LOG and LOG2 divide natural logarithms, e.g. ln 100 / ln 10 = 2. An ID without a case yields
     * zero.
     */
    private Decimal applyFunction(ID f, Decimal x) {
        Decimal value;

        // trigonometric functions take the angle in radians
        Decimal angle = x;
        // Degrees are converted as x * PI / 180. Hyperbolic functions take x itself.
        if (!radianMode)
            angle = x.multiply(BigMath.PI).divideInt(180);
        switch (f) {
            case FUNC_SIN:
                value = BigMath.sin(angle);
                break;
            case FUNC_COS:
                value = BigMath.cos(angle);
                break;
            case FUNC_TAN:
                value = BigMath.tan(angle);
                break;
            case FUNC_ARCSIN:
                value = radianMode ? BigMath.asin(x) : toDegrees(BigMath.asin(x));
                break;
            case FUNC_ARCOS:
                // In degrees as 90 - asin: a result above 1 radian keeps only 16 decimals, too few
                // to convert back to whole degrees, so acos 0.5 would show 59.9999999999999981.
                value = radianMode ? BigMath.acos(x) : x.valueOf("90").subtract(toDegrees(BigMath.asin(x)));
                break;
            case FUNC_ARCTAN:
                value = radianMode ? BigMath.atan(x) : toDegrees(BigMath.atan(x));
                break;
            case FUNC_HSIN:
                value = BigMath.sinh(x);
                break;
            case FUNC_HCOS:
                value = BigMath.cosh(x);
                break;
            case FUNC_HTAN:
                value = BigMath.tanh(x);
                break;
            case FUNC_LN:
                value = BigMath.ln(x);
                break;
            case FUNC_LOG:
                value = BigMath.ln(x).divide(BigMath.ln(x.valueOf("10")));
                break;
            case FUNC_SQRT:
                value = x.sqrt();
                break;
            case FUNC_CUBED_ROOT:
                value = BigMath.pow(x, Decimal.ONE.divideInt(3));
                break;
            case FUNC_QUAD_ROOT:
                value = BigMath.pow(x, x.valueOf("0.25"));
                break;
            case FUNC_ABS:
                // Negates only values below zero, so zero and positives return unchanged.
                value = x.lessThan(Decimal.ZERO) ? x.negate() : x;
                break;
            case FUNC_LOG2:
                value = BigMath.ln(x).divide(BigMath.ln(x.valueOf("2")));
                break;
            case FUNC_FLOOR:
                value = x.floor();
                break;
            case FUNC_CEIL:
                value = x.ceil();
                break;
            default:
                value = Decimal.ZERO;
        }
        return value;
    }

    /**
     * Returns null for an ID without a case. FACTORIAL ignores b, and PERCENTAGE multiplies a by
     * b/100, so 200 and 15 give 30.
     */
    private Decimal applyOperator(ID operator, Decimal a, Decimal b) {
        Decimal value = null;
        switch (operator) {
            case ADD:
                value = a.add(b);
                break;
            case MULTIPLY:
                value = a.multiply(b);
                break;
            case DIVIDE:
                value = a.divide(b);
                break;
            case SUBTRACT:
                value = a.subtract(b);
                break;
            case POWER:
                value = BigMath.pow(a, b);
                break;
            case MOD:
                value = a.mod(b);
                break;
            case FACTORIAL:
                value = factorial(a);
                break;
            case PERCENTAGE:
                value = a.multiply(b.divideInt(100));
                break;
        }
        return value;
    }

    /**
     * Radians to degrees as rad * 180 / PI, the inverse of the x * PI / 180 step in applyFunction.
     */
    private Decimal toDegrees(Decimal rad) {
        return rad.multiplyInt(180).divide(BigMath.PI);
    }

    /**
     * intValue drops the fraction, so 4.9 gives 24 and anything below 1 gives 1. There is no stop
     * on overflow; the loop runs limit times.
     */
    public Decimal factorial(Decimal a) {
        long limit = a.intValue();
        Decimal v = Decimal.ONE;
        for (int k = 1; k <= limit; k++)
            v = v.multiply(v.valueOf("" + k));
        return v;
    }

    /**
     * toPostfix comes first because the previous evaluation consumed output; radianMode must be
     * set before evaluatePostfix, since applyFunction reads it during reduction.
     */
    public Decimal evaluate(List<Obj> input, boolean radian) {
        toPostfix(input);
        radianMode = radian;
        return evaluatePostfix();
    }

    /*
    Converts the infix token list to postfix order (shunting-yard) into output.
    A function whose closing parenthesis is reached is emitted right away
    unless the following token has a higher priority.
    */
    public void toPostfix(List<Obj> input) {
        // Clearing both fields keeps tokens from an earlier or failed run out of this conversion.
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
                    // An incoming operator pops stacked tokens of higher priority, or of equal
                    // priority when it is left-associative, pushing back the first that fails.
                    // With a left-associative minus, 8-3-2 becomes 8 3 - 2 -, which is 3.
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
                // Operators and functions up to the matching open parenthesis go to output; the
                // parenthesis is dropped, and with none the stack empties.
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
        // An unmatched open parenthesis also lands in output, where evaluatePostfix passes over it
        // without reducing.
        while (!operatorStack.empty()) {
            output.add(operatorStack.pop());
        }
    }
}
