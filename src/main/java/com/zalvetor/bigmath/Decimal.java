/*
 * Implements signed decimal floating-point numbers stored as five base-10000 limbs with a limb
 * exponent, plus infinity and not-a-number kinds. It covers parsing, comparison, arithmetic,
 * square root, rounding to integers and text output. A value is 0.L4 L3 L2 L1 L0 in base 10000
 * times 10000^exponent, so "1" is limbs[4] = 1 at exponent 1, and results keep a nonzero value's
 * limbs[4] nonzero, which compare and the zero tests rely on. Rounding goes through applyRounding
 * under the static roundingMode, which ORs a bit into the static flags word and returns it.
 * Callers pass that bit to applyOp, which builds a default result and passes it through the
 * overridable onOperation hook.
 */
package com.zalvetor.bigmath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class Decimal {
    // five base-10000 limbs, limbs[4] is the most significant one
    protected int[] limbs;
    // exponent in limbs (powers of 10000)
    protected int exponent;
    // 1 or -1
    protected byte sign;
    // 0 finite, 1 infinite, 2 and 3 not a number
    protected byte kind;

    // 1 undefined, 2 division by zero, 4 overflow, 8 underflow, 16 inexact
    protected static int flags = 0;
    // 0 down, 1 up, 2 half up, 3 half down, 4 half even, 5 half odd, 6 ceiling, 7 floor
    protected static int roundingMode = 4;

    /**
     * Static fields initialize in textual order: flags and roundingMode sit above these because
     * building ONE runs parse, which calls copy(ZERO) and reads roundingMode in applyRounding, so
     * ZERO must also exist before ONE.
     */
    public static final Decimal ZERO = new Decimal();
    public static final Decimal ONE = new Decimal("1");
    public static final Decimal TWO = new Decimal("2");

    /**
     * Positive finite zero with exponent 0, the exponent that add, multiply and divide give their
     * zero results.
     */
    public Decimal() {
        limbs = new int[5];
        for (int i = 4; i >= 0; i--) limbs[i] = 0;
        sign = 1;
        exponent = 0;
        kind = 0;
    }

    /**
     * The limbs go into a new array, so later changes to the copy's limbs leave d alone.
     */
    public Decimal(Decimal d) {
        limbs = new int[5];
        for (int i = 4; i >= 0; i--) limbs[i] = d.limbs[i];
        sign = d.sign;
        exponent = d.exponent;
        kind = d.kind;
    }

    /**
     * Adopts the fields of the object parse returns, limb array included, instead of copying them
     * again.
     */
    public Decimal(String value) {
        Decimal d = parse(value);
        limbs = d.limbs;
        exponent = d.exponent;
        sign = d.sign;
        kind = d.kind;
    }

    /**
     * Orders two values as -1, 0 or 1; lessThan, greaterThan and isEqualTo screen out kinds 2 and
     * 3 first. Differing signs decide at once, then an infinity beats a finite value, then the
     * exponent, then the limbs from limbs[4] down. For 2 (limbs[4] = 2, exponent 1) against 10000
     * (limbs[4] = 1, exponent 2), the exponents give -1 before any limb is read.
     */
    protected static int compare(Decimal a, Decimal b) {
        int ans = 0;
        // Two finite values with zero leading limbs are both zero, so the answer stays 0 whatever
        // their signs and -0 equals +0.
        if (a.limbs[4] != 0 || b.limbs[4] != 0 || a.kind != 0 || b.kind != 0) {
            if (a.sign != b.sign) {
                ans = a.sign == -1 ? -1 : 1;
            } else {
                if (a.kind == 1 && b.kind == 0) {
                    ans = a.sign;
                } else if (a.kind == 0 && b.kind == 1) {
                    ans = -b.sign;
                } else if (a.kind != 1 || b.kind != 1) {
                    // A zero's exponent says nothing about its size, so exponents are skipped and
                    // the limb loop lets the nonzero side win.
                    if (b.limbs[4] == 0 || a.limbs[4] == 0) {
                    } else {
                        if (a.exponent < b.exponent) {
                            return -a.sign;
                        }
                        if (a.exponent > b.exponent) {
                            return a.sign;
                        }
                    }
                    for (int i = 4; i >= 0; i--) {
                        if (a.limbs[i] > b.limbs[i]) {
                            return a.sign;
                        } else if (a.limbs[i] < b.limbs[i]) {
                            return -a.sign;
                        }
                    }
                }
            }
        }
        return ans;
    }

    /**
     * Zero limbs with the given sign and kind, as parse uses for its infinity and NaN words.
     */
    public static Decimal ofSpecial(byte sign, byte kind) {
        Decimal ans = new Decimal();
        ans.sign = sign;
        ans.kind = kind;
        return ans;
    }

    /**
     * A copy of a carrying b's sign; neither argument changes.
     */
    public static Decimal copySign(Decimal a, Decimal b) {
        Decimal ans = a.copy(a);
        ans.sign = b.sign;
        return ans;
    }

    public static void setFlags(int f) {
        flags = f;
    }

    public static int getFlags() {
        return flags;
    }

    /**
     * Shifts limbs until exponent equals targetExp, keeping the value unless a limb falls off.
     * Raising the exponent drops limbs[0] each step. The last dropped limb is returned for
     * rounding, and inexact is raised if an earlier dropped limb was nonzero. add only ever raises
     * the smaller exponent.
     */
    protected int alignExponent(int targetExp) {
        int lost = 0;
        int delta = exponent - targetExp;
        int deltaAbs = delta < 0 ? -delta : delta;

        if (delta == 0) return lost;

        // A gap above six limbs leaves nothing of the mantissa, so the value becomes zero at the
        // target exponent and inexact is raised without shifting.
        if (deltaAbs > 6) {
            for (int i = 4; i >= 0; i--)
                limbs[i] = 0;
            exponent = targetExp;
            flags |= 16;
            applyOp(16, "align", this, this);
            return lost;
        }

        int savedLost = 0;
        boolean lostMore = false;
        // savedLost holds the limb dropped by the latest shift; finding it nonzero on the next
        // shift means a nonzero limb lies below the one returned, which that single limb cannot
        // show.
        for (int i = 0; i < deltaAbs; i++) {
            if (delta < 0) {
                if (savedLost != 0) {
                    lostMore = true;
                }
                savedLost = limbs[0];
                shiftLeft();
            } else {
                shiftRight();
            }
        }

        lost = savedLost;
        if (lostMore) {
            flags |= 16;
            applyOp(16, "align", this, this);
        }

        return lost;
    }

    /**
     * Builds the default result for a raised condition, op being the same bit as in flags, and
     * hands it to onOperation with the operation name and operands. Inexact and any other unlisted
     * op return b itself.
     */
    public Decimal applyOp(int op, String funcName, Decimal a, Decimal b) {
        Decimal res;
        switch (op) {
            // Undefined gives a NaN of kind 3 with b's sign.
            case 1:
                res = copy(ZERO);
                res.sign = b.sign;
                res.kind = 3;
                break;
            // Division by zero is judged on the receiver, the dividend in divide. A finite nonzero
            // one gives an infinity signed by its sign times a's, and the later tests turn every
            // other kind, a zero dividend included, into NaN kind 3.
            case 2:
                if (kind == 0 && limbs[4] != 0) {
                    res = copy(ZERO);
                    res.sign = (byte) (sign * a.sign);
                    res.kind = 1;
                } else res = b;
                if (kind == 0 && limbs[4] == 0) {
                    res = copy(ZERO);
                    res.kind = 3;
                }
                if (kind == 1 || kind == 3) {
                    res = copy(ZERO);
                    res.kind = 3;
                }
                if (kind == 1 || kind == 2) {
                    res = copy(ZERO);
                    res.kind = 3;
                }
                break;
            // Overflow moves b's exponent down by 32760 in place and returns an infinity with b's
            // sign.
            case 4:
                b.exponent -= 32760;
                res = copy(ZERO);
                res.sign = b.sign;
                res.kind = 1;
                break;
            // Underflow returns a signed zero when b's exponent lies beyond the range even five
            // limbs lower; otherwise it returns a copy of b taken before b's own exponent is moved
            // up by 32760.
            case 8:
                if (b.exponent + 5 < -32767) {
                    res = copy(ZERO);
                    res.sign = b.sign;
                } else
                    res = copy(b);

                b.exponent += 32760;
                break;
            default:
                res = b;
                break;
        }

        return onOperation(op, funcName, a, res, b);
    }

    /**
     * Every applyOp result passes through here; the default returns res unchanged, and a subclass
     * can override it to watch or replace results by flag and operation name.
     */
    protected Decimal onOperation(int flags, String funcName, Decimal a, Decimal res, Decimal b) {
        return res;
    }

    /**
     * copy and valueOf are the instance factories the arithmetic uses, so a subclass overriding
     * them can get results of its own type.
     */
    public Decimal copy(Decimal a) {
        return new Decimal(a);
    }

    public Decimal valueOf(String value) {
        return new Decimal(value);
    }

    /**
     * Multiplies the mantissa by 10000 and lowers the exponent, so the value holds unless limbs[4]
     * was nonzero and is lost.
     */
    protected void shiftRight() {
        for (int i = 4; i > 0; i--)
            limbs[i] = limbs[i - 1];
        limbs[0] = 0;
        exponent--;
    }

    /**
     * Uses the mode passed in, not the static one: 6 rounds toward positive, 7 toward negative,
     * and any other value takes the half-to-even path. NaN, infinity and zero come back as copies,
     * and removing a nonzero fraction raises inexact.
     */
    protected Decimal roundToInteger(int roundingMode) {
        Decimal res;
        if (kind == 2 || kind == 3) {
            res = copy(this);
        } else if (kind == 1) {
            res = copy(this);
        } else if (limbs[4] == 0) {
            res = copy(this);
        } else if (exponent < 0) {
            flags |= 16;
            // Below 0.0001 the integer part is 0, but ceiling still gives 1 above zero and floor
            // -1 below it.
            res = copy(roundingMode == 6 && sign == 1 ? ONE : roundingMode == 7 && sign == -1 ? valueOf("-1") : ZERO);
            res = applyOp(16, "trunc", this, res);
        } else if (exponent >= 5) {
            res = copy(this);
        } else {
            res = copy(this);
            int lost = 0;

            // With exponent e the top e limbs are integral and the 5 - e below are fraction: for
            // 12.5 (exponent 1) limbs 0 to 3 are cleared, leaving 12, and lost notes the nonzero
            // 5000.
            for (int i = 0; i < 5 - res.exponent; i++) {
                lost |= res.limbs[i] != 0 ? 1 : 0;
                res.limbs[i] = 0;
            }

            if (lost != 0) {
                switch (roundingMode) {
                    case 6:
                        if (res.sign == 1) {
                            res = res.add(ONE);
                        }
                        break;
                    case 7:
                        if (res.sign == -1) {
                            res = res.add(valueOf("-1"));
                        }
                        break;
                    // dif is the size of the removed fraction; above one half the truncated value
                    // moves one unit in this value's sign, so 3.7 gives 4 and -3.7 gives -4.
                    default:
                        Decimal half = valueOf("0.5");
                        Decimal dif = subtract(res);
                        dif.sign = 1;

                        if (dif.greaterThan(half)) {
                            dif = copy(ONE);
                            dif.sign = this.sign;
                            res = res.add(dif);
                        }

                        // An exact half moves only when the units limb is odd: 2.5 stays 2 and 3.5
                        // becomes 4. At exponent 0 the integer part is 0, which is even, so 0.5
                        // stays 0.
                        if (dif.isEqualTo(half) && res.exponent > 0) {
                            if ((res.limbs[5 - res.exponent] & 1) != 0) {
                                dif = copy(ONE);
                                dif.sign = this.sign;
                                res = res.add(dif);
                            }
                        }
                        break;
                }
                flags |= 16;
                res = applyOp(16, "trunc", this, res);
            }
        }

        return res;
    }

    /**
     * Reads [-]digits[.digits][e|E exponent] or the exact words Infinite, -Infinite and NaN.
     * Significant digits go into a 28-char buffer behind four '0' pads. expAdj becomes the power
     * of ten that puts the point before the first significant digit. The digits are then shifted
     * by up to three pads so that this power plus the e exponent falls on a limb boundary.
     */
    protected Decimal parse(String value) {
        char digits[] = new char[28];
        int sci = 0;
        Decimal res;

        if (value.equals("Infinite")) {
            res = ofSpecial((byte) 1, (byte) 1);
        } else if (value.equals("-Infinite")) {
            res = ofSpecial((byte) -1, (byte) 1);
        } else if (value.equals("NaN")) {
            res = ofSpecial((byte) 1, (byte) 3);
        } else {
            res = copy(ZERO);
            // The exponent part splits at the first e, or E if there is none; any '-' in it makes
            // it negative and other non-digits such as '+' are skipped.
            int ePos = value.indexOf("e");
            if (ePos == -1) ePos = value.indexOf("E");
            if (ePos != -1) {
                String base = value.substring(0, ePos);
                String exp = value.substring(ePos + 1);
                sci = 0;
                boolean negSci = false;

                for (int i = 0; i < exp.length(); i++) {
                    if (exp.charAt(i) == '-')
                        negSci = true;
                    else if (exp.charAt(i) >= '0' && exp.charAt(i) <= '9')
                        sci = sci * 10 + exp.charAt(i) - '0';
                }

                if (negSci)
                    sci = -sci;

                value = base;
            }

            // A '-' anywhere in the mantissa text makes the value negative; other non-digits are
            // skipped while digits are read.
            if (value.indexOf("-") != -1)
                res.sign = -1;

            int expAdj = 0;
            boolean gotPoint = false;
            int pos = 0;

            // Skips to the first digit 1 to 9, counting zeros after the point as negative powers:
            // "0.005" leaves expAdj at -2 with pos on the 5. An all-zero string stops at its end.
            while (value.charAt(pos) < '1' || value.charAt(pos) > '9') {
                if (gotPoint && value.charAt(pos) == '0')
                    expAdj--;
                if (value.charAt(pos) == '.')
                    gotPoint = true;
                if (++pos == value.length())
                    break;
            }

            digits[0] = '0';
            digits[1] = '0';
            digits[2] = '0';
            digits[3] = '0';

            int cnt = 4;
            int digitCount = 0;
            // At most 21 significant digits are read: five limbs of four digits plus one digit for
            // rounding. Integer digits past those are counted in cnt, for the exponent below.
            while (pos != value.length() && cnt != 25) {
                // A point among the digits sets expAdj to the count of digits before it, so "12.5"
                // gives 2.
                if (value.charAt(pos) == '.') {
                    expAdj = digitCount;
                    gotPoint = true;
                    pos++;
                    continue;
                }

                if (value.charAt(pos) >= '0' && value.charAt(pos) <= '9') {
                    digits[cnt++] = value.charAt(pos++);
                    digitCount++;
                } else
                    pos++;
            }
            // Without a point, integer digits beyond the 21 kept still raise cnt, so a 25-digit
            // integer gives expAdj 25 though only 21 digits are stored.
            for (; !gotPoint && pos != value.length() && value.charAt(pos) != '.'; pos++)
                if (value.charAt(pos) >= '0' && value.charAt(pos) <= '9')
                    cnt++;

            // Trailing zeros after a point are not significant: "1.50" keeps digitCount 2.
            if (gotPoint && cnt != 4) {
                while (--cnt != 4 && digits[cnt] == '0')
                    digitCount--;
            }

            // Only zeros after a point, as in "0.000", mean the value is zero, and its exponent is
            // reset.
            if (gotPoint && digitCount == 0)
                expAdj = 0;

            // With no point expAdj is the number of integer digits: "1" gives 1, meaning 0.1 times
            // 10^1.
            if (!gotPoint)
                expAdj = cnt - 4;

            digitCount--;

            // pos starts on the last digit read and steps back over trailing zeros to the last
            // nonzero one.
            pos = digitCount + 4;
            int padding = 0;

            while (pos > 4 && digits[pos] == '0') {
                pos--;
                padding++;
            }

            // padding is the count of '0' pads that makes expAdj plus the e exponent a multiple of
            // four, and cnt is where the first limb begins. For "1", (400 - 1 - 0) % 4 = 3, so the
            // first limb reads 0001 and expAdj becomes 4.
            padding = (400 - expAdj - sci % 4) % 4;
            cnt = 4 - padding;
            expAdj += padding;

            // Writes '0' four at a time past the last nonzero digit until the 21 chars from cnt
            // on, five limbs plus the rounding digit, all hold digits.
            while (pos - cnt < 20) {
                for (int i = 0; i < 4; i++) {
                    pos++;
                    digits[pos] = '0';
                }
            }

            // Packs four chars per limb from limbs[4] down, leaving cnt on the char just past the
            // twentieth.
            for (int j = 4; j >= 0; j--) {
                res.limbs[j] = (digits[cnt] - '0') * 1000 + (digits[cnt + 1] - '0') * 100
                        + (digits[cnt + 2] - '0') * 10 + (digits[cnt + 3] - '0');
                cnt += 4;
            }

            // expAdj + sci is now a multiple of four, so the division is exact. For "1e5", padding
            // 2 turns expAdj 1 into 3, (3 + 5) / 4 = 2, and limbs[4] reads 0010, giving 10 times
            // 10000.
            res.exponent = (expAdj + sci) / 4;

            // Only the next digit decides rounding, scaled to a base-10000 remainder, so a 5
            // becomes 5000, a tie for the half modes.
            if (cnt < digits.length)
                res.applyRounding((digits[cnt] - '0') * 1000);
        }

        return res;
    }

    /**
     * Divides the mantissa by 10000 and raises the exponent; the old limbs[0] is lost, so callers
     * read it first when it matters.
     */
    protected void shiftLeft() {
        for (int i = 0; i < 4; i++)
            limbs[i] = limbs[i + 1];
        limbs[4] = 0;
        exponent++;
    }

    /**
     * A NaN on either side raises undefined, reports it through applyOp with the result discarded,
     * and answers false.
     */
    public boolean lessThan(Decimal b) {
        boolean res = false;
        if (kind == 2 || kind == 3 || b.kind == 2 || b.kind == 3) {
            flags |= 1;
            applyOp(1, "lessThan", b, copy(ZERO));
        } else {
            res = compare(this, b) < 0;
        }

        return res;
    }

    public Decimal roundHalfEven() {
        return roundToInteger(4);
    }

    /**
     * Returns 1 times 10000^p, ONE's limb at exponent p + 1, so p = 2 gives 100000000.
     */
    public Decimal powerOfTen(int p) {
        Decimal res = copy(ONE);
        res.exponent = p + 1;
        return res;
    }

    public boolean greaterThan(Decimal b) {
        boolean res = false;
        if (kind == 2 || kind == 3 || b.kind == 2 || b.kind == 3) {
            flags |= 1;
            applyOp(1, "lessThan", b, copy(ZERO));
        } else {
            res = compare(this, b) > 0;
        }

        return res;
    }

    /**
     * Replaces the mantissa, with extra as a sixth limb below limbs[0], by its complement modulo
     * 10000^6 and returns the new sixth limb. Adding it to another mantissa and dropping the final
     * carry subtracts. With extra 0 the completing 1 carries into limbs[0]; limbs[0] = 1 and the
     * rest 0 becomes 9999 everywhere.
     */
    protected int complement(int extra) {
        int carry = 0;
        int cpl = 10000 - extra;

        for (int i = 0; i < 5; i++)
            limbs[i] = 10000 - limbs[i] - 1;

        carry = (cpl) / 10000;
        cpl -= carry * 10000;

        for (int i = 0; i < 5; i++) {
            int tmp = limbs[i] + carry;
            carry = tmp / 10000;
            limbs[i] = tmp - carry * 10000;
        }

        return cpl;
    }

    public Decimal floor() {
        return roundToInteger(7);
    }

    /**
     * Unlike lessThan and greaterThan, a NaN answers false here without raising a flag.
     */
    public boolean isEqualTo(Decimal b) {
        return (kind == 2 || kind == 3 || b.kind == 2 || b.kind == 3) ? false : compare(this, b) == 0;
    }

    /**
     * remainder is the dropped base-10000 limb, 0 to 9999, with 5000 as half a unit. Returns the
     * one bit ORed into flags, or 0: underflow or overflow ahead of inexact.
     */
    protected int applyRounding(int remainder) {
        int carry = 1;
        int raised = 0;

        boolean round = false;

        switch (roundingMode) {
            case 1:
                round = remainder != 0;
                break;
            case 0:
                round = false;
                break;
            case 2:
                round = remainder >= 5000;
                break;
            case 3:
                round = remainder > 5000;
                break;
            // A 5000 remainder rounds limbs[0] = 3 up to 4 and leaves 4 alone; half-odd does the
            // reverse.
            case 4:
                round = remainder > 5000 || (remainder == 5000 && (limbs[0] & 1) == 1);
                break;
            case 5:
                round = remainder > 5000 || (remainder == 5000 && (limbs[0] & 1) == 0);
                break;
            case 6:
                round = this.sign == 1 && remainder != 0;
                break;
            case 7:
                round = this.sign == -1 && remainder != 0;
                break;
            default:
                round = false;
                break;
        }
        if (round) {
            for (int i = 0; i < 5; i++) {
                int tmp = limbs[i] + carry;
                carry = tmp / 10000;
                limbs[i] = tmp - carry * 10000;
            }

            // A carry leaves limbs[4] only when every limb was 9999 and is now 0, so the shift
            // drops a zero limb and the carry becomes the leading limb.
            if (carry != 0) {
                shiftLeft();
                limbs[4] = carry;
            }
        }

        // The range is checked after rounding, so a carry that raises the exponent past 32768
        // counts as overflow.
        if (exponent < -32767) {
            flags |= 8;
            raised = 8;
        } else if (exponent > 32768) {
            flags |= 4;
            raised = 4;
        } else if (remainder != 0) {
            flags |= 16;
            raised = 16;
        }

        return raised;
    }

    public Decimal ceil() {
        return roundToInteger(6);
    }

    /**
     * NaN answers false without a flag; otherwise greaterThan or lessThan decides, neither able to
     * raise undefined here.
     */
    public boolean isNotEqual(Decimal b) {
        return (kind == 2 || kind == 3 || b.kind == 2 || b.kind == 3) ? false : (greaterThan(b) || lessThan(b));
    }

    /**
     * Rounds half to even, clamps to the int range, and otherwise reads the integer limbs;
     * infinities clamp through the comparisons.
     */
    public int intValue() {
        Decimal t = roundHalfEven();
        int v = 0;

        if (t.greaterThan(valueOf("2147483647"))) {
            v = Integer.MAX_VALUE;
        } else if (t.lessThan(valueOf("-2147483648"))) {
            v = Integer.MIN_VALUE;
        } else {
            // The top exponent limbs are the integer digits: 123456 is limbs[4] = 12, limbs[3] =
            // 3456 at exponent 2, read as 12 * 10000 + 3456. A zero at exponent 0 reads no limbs
            // and gives 0.
            for (int i = 4; i >= 5 - t.exponent; i--)
                v = v * 10000 + t.limbs[i];

            if (t.sign == -1)
                v = -v;
        }

        return v;
    }

    /**
     * n must lie in 0 to 9999 so each limb product plus carry fits in int; limbs multiply from
     * limbs[0] up into a copy.
     */
    public Decimal multiplyInt(int n) {
        Decimal tmp = copy(this);

        // Kinds are tested before n's range: NaN returns as is, infinity times nonzero n as a
        // copy, and infinity times 0 is NaN with undefined.
        if (kind != 0) {
            if (kind == 3 || kind == 2) {
                return this;
            } else if (kind == 1 && n != 0) {
                return copy(this);
            } else if (kind == 1 && n == 0) {
                flags |= 1;
                Decimal t = copy(ZERO);
                t.kind = 3;
                return applyOp(1, "multiply", copy(ZERO), t);
            }
        }

        if (n < 0 || n >= 10000) {
            flags |= 1;
            Decimal t = copy(ZERO);
            t.kind = 3;
            return applyOp(1, "multiply", t, t);
        }

        int carry = 0;
        int lost = 0;

        for (int i = 0; i < 5; i++) {
            int tmp2 = limbs[i] * n + carry;
            carry = tmp2 / 10000;
            tmp.limbs[i] = tmp2 - carry * 10000;
        }

        // A final carry becomes a new top limb; the limb shifted out of limbs[0] is the rounding
        // remainder.
        if (carry != 0) {
            lost = tmp.limbs[0];
            tmp.shiftLeft();
            tmp.limbs[4] = carry;
        }

        if (tmp.limbs[4] == 0)
            tmp.exponent = 0;

        int raised = tmp.applyRounding(lost);
        return raised != 0 ? applyOp(raised, "multiply", tmp, tmp) : tmp;
    }

    /**
     * Computes this - trunc(this / b) * b with the quotient truncated toward zero, like Java's %,
     * so 7 mod 4 gives 3 and -7 mod 4 gives -3. A zero result takes this object's sign.
     */
    public Decimal mod(Decimal b) {
        Decimal q = divide(b);
        // ceil for a negative quotient and floor otherwise both move toward zero: -1.75 gives -1,
        // so -7 - (-4) = -3.
        Decimal res = subtract((q.sign < 0 ? q.ceil() : q.floor()).multiply(b));

        if (res.limbs[4] == 0)
            res.sign = sign;

        return res;
    }

    /**
     * The power of 10000 that limbs[4] carries: 1, at exponent 1, gives 0.
     */
    public int decimalPosition() {
        return exponent - 1;
    }

    /**
     * Divides by n in 1 to 9999 by short division from limbs[4] down. n = 0 raises division by
     * zero through applyOp on this, giving a signed infinity for a nonzero finite dividend and NaN
     * for zero; other out-of-range n gives NaN with undefined.
     */
    public Decimal divideInt(int n) {
        Decimal res = this;
        Decimal num, den;
        int lost;

        if (kind != 0) {
            if (kind == 3 || kind == 2) {
                return res;
            } else if (kind == 1) {
                return copy(this);
            }
        }

        if (n == 0) {
            flags |= 2;
            den = copy(ZERO);
            den.sign = sign;
            den.kind = 1;
            res = applyOp(2, "divide", ZERO, den);
        } else if (n < 0 || n >= 10000) {
            flags |= 1;
            den = copy(ZERO);
            den.kind = 3;
            res = applyOp(1, "divide", den, den);
        } else {
            num = copy(this);
            lost = 0;

            // lost stays below n, so tmp stays below 10000 * n and within int.
            for (int i = 4; i >= 0; i--) {
                int tmp = lost * 10000 + num.limbs[i];
                num.limbs[i] = tmp / n;
                lost = tmp - num.limbs[i] * n;
            }

            // n below 10000 shrinks the value by less than a limb, so at most limbs[4] becomes
            // zero; one shift and one more limb restore it. For 1 / 3 every limb ends as 3333 at
            // exponent 0.
            if (num.limbs[4] == 0) {
                num.shiftRight();
                int tmp = lost * 10000;
                num.limbs[0] = tmp / n;
                lost = tmp - num.limbs[0] * n;
            }

            // The leftover gives the next quotient limb as rounding remainder: for 1 / 3, 10000 /
            // 3 = 3333, below half, so no round up but inexact.
            lost = lost * 10000 / n;
            lost = num.applyRounding(lost);
            res = lost != 0 ? applyOp(lost, "divide", num, num) : num;
        }

        return res;
    }

    /**
     * NaN propagates, this one first; an infinity beats a finite value; equal-signed infinities
     * return b and opposite ones give NaN with undefined. Finite operands are added on copies as
     * magnitudes.
     */
    public Decimal add(Decimal b) {
        if (kind != 0 || b.kind != 0) {
            if (kind == 3 || kind == 2) {
                return this;
            } else if (b.kind == 3 || b.kind == 2) {
                return b;
            } else if (kind == 1 && b.kind == 0) {
                return this;
            } else if (b.kind == 1 && kind == 0) {
                return b;
            } else if (b.kind == 1 && kind == 1 && sign == b.sign) {
                return b;
            } else if (b.kind == 1 && kind == 1 && sign != b.sign) {
                flags |= 1;
                Decimal tmp = copy(ZERO);
                tmp.kind = 3;
                return applyOp(1, "add", b, tmp);
            }
        }

        int lost = 0;
        int lost2 = 0;
        Decimal operand = b;
        Decimal a = copy(this);
        b = copy(b);
        Decimal sum = copy(ZERO);

        byte sign1 = a.sign;
        byte sign2 = b.sign;
        byte sign3;

        a.sign = 1;
        b.sign = 1;

        // The result takes the larger magnitude's sign; equal magnitudes take b's sign.
        sign3 = compare(a, b) > 0 ? sign1 : sign2;

        // A zero operand adopts the other's exponent, so alignment shifts nothing.
        if (b.limbs[4] == 0) b.exponent = a.exponent;
        if (a.limbs[4] == 0) a.exponent = b.exponent;

        // The operand with the smaller exponent moves to the larger one; its last dropped limb,
        // lost or lost2, stays as a guard limb below limbs[0].
        if (a.exponent < b.exponent)
            lost = a.alignExponent(b.exponent);
        else
            lost2 = b.alignExponent(a.exponent);

        // With differing signs the smaller magnitude and its guard limb are complemented, turning
        // the limb sum below into a subtraction whose final carry is dropped.
        if (sign1 != sign2) {
            if (sign1 == sign3)
                lost2 = b.complement(lost2);
            else
                lost = a.complement(lost);
        }

        int carry = 0;

        for (int i = 0; i < 5; i++) {
            int tmp = a.limbs[i] + b.limbs[i] + carry;
            carry = tmp / 10000;
            sum.limbs[i] = tmp - carry * 10000;
        }

        sum.exponent = a.exponent;
        sum.sign = sign3;

        // With equal signs a carry out needs a sixth limb: it becomes the top limb and the old
        // limbs[0] the rounding remainder.
        if (carry != 0 && sign1 == sign2) {
            int out = sum.limbs[0];
            sum.shiftLeft();
            sum.limbs[4] = carry;
            int raised = sum.applyRounding(out);
            sum = raised != 0 ? applyOp(raised, "add", operand, sum) : sum;
        }

        // Cancellation leaves leading zero limbs; each shift right restores one, the first also
        // moving the guard limb into limbs[0]. For 10000 - 1, the aligned 1 complements to 9999,
        // 9999, 0, 0, 0 from the top. Adding 1, 0, 0, 0, 0 drops a carry and leaves 0, 9999, 0, 0,
        // 0, which one shift turns into 9999 at exponent 1.
        for (int i = 0; i < 5 && sum.limbs[4] == 0; i++) {
            sum.shiftRight();
            if (i == 0) {
                sum.limbs[0] = lost + lost2;
                lost = 0;
                lost2 = 0;
            }
        }

        // A zero sum gets exponent 0, and x - x gives +0 whatever x's sign.
        if (sum.limbs[4] == 0) {
            sum.exponent = 0;
            if (sign1 != sign2)
                sum.sign = 1;
        }

        int raised = sum.applyRounding(lost + lost2);
        return raised != 0 ? applyOp(raised, "add", operand, sum) : sum;
    }

    public Decimal negate() {
        Decimal ans = copy(this);
        ans.sign = (byte) -ans.sign;
        return ans;
    }

    public Decimal subtract(Decimal de) {
        return add(de.negate());
    }

    /**
     * Zero, +Infinity and kind 3 return copies; kind 2 and any negative nonzero value, -Infinity
     * included, give NaN with undefined.
     */
    public Decimal sqrt() {
        Decimal res = this;
        Decimal prev;

        if (kind == 0 && limbs[4] == 0) {
            res = copy(this);
        } else {
            if (kind != 0) {
                if (kind == 1 && sign == 1)
                    return copy(this);
                else if (kind == 3)
                    return copy(this);
                else if (kind == 2) {
                    flags |= 1;
                    return applyOp(1, "sqrt", null, copy(this));
                }
            }

            if (sign == -1) {
                flags |= 1;
                Decimal tmp = copy(this);
                tmp.kind = 3;
                res = applyOp(1, "sqrt", null, tmp);
            } else {
                Decimal x = copy(this);

                // Outside exponents -1 to 1 the guess starts at half the exponent, as the root of
                // 10000^(2k) is 10000^k.
                if (x.exponent < -1 || x.exponent > 1)
                    x.exponent = exponent / 2;

                // rough first guess for the leading limb
                switch (x.limbs[4] / 2000) {
                    case 0:
                        x.limbs[4] = x.limbs[4] / 2 + 1;
                        break;
                    case 1:
                        break;
                    case 2:
                        x.limbs[4] = 1500;
                        break;
                    case 3:
                        x.limbs[4] = 2200;
                        break;
                    case 4:
                        x.limbs[4] = 3000;
                        break;
                }

                res = copy(x);
                prev = ZERO;

                // Newton iteration: x += (this / x - x) / 2
                while (x.isNotEqual(prev)) {
                    // tmp is the Newton step (this / x - x) / 2, built as -x plus this / x, then
                    // halved by divideInt.
                    Decimal tmp = copy(x);
                    tmp.sign = -1;
                    tmp = tmp.add(divide(x)).divideInt(2);
                    res = x.add(tmp);

                    // Stops when the new value repeats the one before x, catching a two-value
                    // cycle from rounding, or when the step's leading limb is zero.
                    if (res.isEqualTo(prev) || tmp.limbs[4] == 0) return res;
                    prev = x;
                    x = res;
                }

                return x;
            }
        }

        return res;
    }

    /**
     * NaN propagates, this one first; infinity times a nonzero finite or an infinity gives an
     * infinity with the product sign; infinity times zero is NaN with undefined.
     */
    public Decimal multiply(Decimal b) {
        Decimal res = copy(ZERO);

        if (kind != 0 || b.kind != 0) {
            if (kind == 3 || kind == 2) {
                return this;
            } else if (b.kind == 3 || b.kind == 2) {
                return b;
            } else if (kind == 1 && b.kind == 0 && b.limbs[4] != 0) {
                Decimal tmp = copy(this);
                tmp.sign = (byte) (sign * b.sign);
                return tmp;
            } else if (b.kind == 1 && kind == 0 && limbs[4] != 0) {
                Decimal tmp = copy(b);
                tmp.sign = (byte) (sign * b.sign);
                return tmp;
            } else if (b.kind == 1 && kind == 1) {
                Decimal tmp = copy(this);
                tmp.sign = (byte) (sign * b.sign);
                return tmp;
            } else if ((b.kind == 1 && kind == 0 && limbs[4] == 0)
                    || (kind == 1 && b.kind == 0 && b.limbs[4] == 0)) {
                flags |= 1;
                Decimal tmp = copy(ZERO);
                tmp.kind = 3;
                return applyOp(1, "multiply", b, tmp);
            }
        }

        int top;
        int[] prod = new int[10];

        for (int i = 0; i < 10; i++)
            prod[i] = 0;

        // Schoolbook product into 10 limbs: the pair i, j lands in prod[i + j]. 9999 * 9999 plus a
        // limb and a carry stays below 10^8, within int.
        for (int i = 0; i < 5; i++) {
            int carry = 0;

            for (int j = 0; j < 5; j++) {
                int tmp = limbs[i] * b.limbs[j] + prod[i + j] + carry;
                carry = tmp / 10000;
                prod[i + j] = tmp - carry * 10000;
            }

            prod[i + 5] = carry;
        }

        // top is the highest nonzero limb, 8 or 9 when both leading limbs are nonzero; an all-zero
        // product uses 9 and reads zeros.
        for (top = 9; top >= 0; top--) {
            if (prod[top] != 0)
                break;
        }

        if (top < 0)
            top = 9;

        for (int i = 0; i < 5; i++) {
            res.limbs[5 - i - 1] = prod[top - i];
        }

        // Two mantissas below one give a product whose leading fraction limb is prod[9], so top 8
        // lowers the exponent by one. For 2 times 3, prod[8] = 6 and 1 + 1 + 8 - 10 + 1 = 1,
        // giving 6.
        res.exponent = exponent + b.exponent + top - 10 + 1;
        res.sign = (byte) (sign == b.sign ? 1 : -1);

        if (res.limbs[4] == 0)
            res.exponent = 0;

        int raised;
        // The limb under the five kept ones is the rounding remainder.
        if (top > 4) {
            top -= 5;
            raised = res.applyRounding(prod[top]);
        } else
            raised = res.applyRounding(0);

        return raised != 0 ? applyOp(raised, "multiply", b, res) : res;
    }

    /**
     * Sets the receiver's own sign and returns it instead of a copy.
     */
    public Decimal abs() {
        sign = 1;
        return this;
    }

    /**
     * Long division in base 10000. NaN propagates, this one first; infinity over finite keeps
     * infinity with the product sign; finite over infinity is a signed zero; infinity over
     * infinity is NaN with undefined.
     */
    public Decimal divide(Decimal b) {
        Decimal res = copy(ZERO);

        if (kind != 0 || b.kind != 0) {
            if (kind == 3 || kind == 2) {
                return this;
            } else if (b.kind == 3 || b.kind == 2) {
                return b;
            } else if (kind == 1 && b.kind == 0) {
                Decimal tmp = copy(this);
                tmp.sign = (byte) (sign * b.sign);
                return tmp;
            } else if (b.kind == 1 && kind == 0) {
                Decimal tmp = copy(ZERO);
                tmp.sign = (byte) (sign * b.sign);
                return tmp;
            } else if (b.kind == 1 && kind == 1) {
                flags |= 1;
                Decimal tmp = copy(ZERO);
                tmp.kind = 3;
                return applyOp(1, "divide", b, tmp);
            }
        }

        // applyOp, called on this dividend, yields a signed infinity or, for a zero dividend, NaN.
        if (b.limbs[4] == 0) {
            flags |= 2;
            Decimal tmp = copy(ZERO);
            tmp.sign = (byte) (sign * b.sign);
            tmp.kind = 1;
            return applyOp(2, "divide", b, tmp);
        }

        int top;
        // rem is the running remainder with rem[5] above the dividend's limbs; num collects
        // quotient limbs from num[6] down; den holds trial * b, then rem minus it.
        int num[] = new int[7];
        int rem[] = new int[6];
        int den[] = new int[6];

        rem[5] = 0;
        num[5] = 0;
        num[6] = 0;
        den[5] = 0;

        for (int i = 0; i < 5; i++) {
            rem[i] = limbs[i];
            num[i] = 0;
            den[i] = 0;
        }

        int digits = 0;

        // long division, one base-10000 quotient digit per step found by bisection
        for (int i = 6; i >= 0; i--) {
            // The top two remainder limbs over the divisor's leading limb bound the next quotient
            // limb: dividing by b.limbs[4] + 1 underestimates, and deq + 1 over b.limbs[4]
            // overestimates.
            int deq = rem[5] * 10000 + rem[4];
            int lower = deq / (b.limbs[4] + 1);
            int upper = (deq + 1) / b.limbs[4];

            boolean done = false;
            int trial = 0;

            while (!done) {
                // Bisects until 0 <= rem - trial * b < b.
                trial = (lower + upper) / 2;

                int carry = 0;

                for (int j = 0; j < 6; j++) {
                    int tmp = trial * (j < 5 ? b.limbs[j] : 0) + carry;
                    carry = tmp / 10000;
                    den[j] = tmp - carry * 10000;
                }

                // rem - trial * b is computed as rem plus the complement of den; a final carry of
                // 0 means trial * b exceeded rem.
                carry = 1;

                for (int j = 0; j < 6; j++) {
                    int tmp = 9999 - den[j] + rem[j] + carry;
                    carry = tmp / 10000;
                    den[j] = tmp - carry * 10000;
                }

                if (carry == 0) {
                    upper = trial - 1;
                } else {
                    deq = den[5] * 10000 + den[4];
                    deq = deq / (b.limbs[4] + 1);

                    // A difference whose top limbs still hold b.limbs[4] + 1 at least twice is
                    // more than deq times b, so lower can jump by deq.
                    if (deq >= 2) {
                        lower = deq + trial;
                    } else {
                        done = false;

                        // done turns true only when the first unequal limb from the top is larger
                        // in b, that is when the difference is below b; equal leaves it false and
                        // lower moves up.
                        for (int j = 4; j >= 0; j--) {
                            if (b.limbs[j] > den[j]) {
                                done = true;
                            }
                            if (b.limbs[j] < den[j]) {
                                break;
                            }
                        }

                        if (den[5] != 0) {
                            done = false;
                        }

                        if (!done) {
                            lower = trial + 1;
                        }
                    }
                }
            }

            num[i] = trial;

            // digits counts limbs from the first nonzero one; round-down stops after five, other
            // modes after six to keep a rounding limb.
            if (trial != 0 || digits != 0) {
                digits++;
            }

            if ((roundingMode == 0 && digits == 5) || digits > 5)
                break;

            // The accepted difference becomes the remainder, shifted up one limb with a zero limb
            // brought down.
            rem[0] = 0;

            for (int j = 0; j < 5; j++)
                rem[j + 1] = den[j];
        }

        for (top = 6; top >= 0; top--) {
            if (num[top] != 0)
                break;
        }

        if (top < 0)
            top = 5;

        for (int i = 0; i < 5; i++)
            res.limbs[5 - i - 1] = num[top - i];

        // This reduces to exponent - b.exponent + top - 5: 6 / 3 puts 2 in num[6], so 1 - 1 + 6 -
        // 5 = 1 and the result is 2.
        res.exponent = exponent - b.exponent + top - 5 + 1 - 1;
        res.sign = (byte) (sign == b.sign ? 1 : -1);

        if (res.limbs[4] == 0)
            res.exponent = 0;

        int raised;
        if (top > 4) {
            top -= 5;
            raised = res.applyRounding(num[top]);
        } else
            raised = res.applyRounding(0);

        return raised != 0 ? applyOp(raised, "divide", b, res) : res;
    }

    /**
     * Writes t, not this, as d.ddde±n with a decimal exponent; the 20 mantissa digits are spelled
     * out and leading zeros skipped.
     */
    public String toScientific(Decimal t) {
        char digits[] = new char[20];
        char res[] = new char[40];

        int cnt = 0;

        for (int i = 4; i >= 0; i--) {
            digits[cnt++] = (char) (t.limbs[i] / 1000 + '0');
            digits[cnt++] = (char) (t.limbs[i] / 100 % 10 + '0');
            digits[cnt++] = (char) (t.limbs[i] / 10 % 10 + '0');
            digits[cnt++] = (char) (t.limbs[i] % 10 + '0');
        }

        for (cnt = 0; cnt < digits.length && digits[cnt] == '0'; cnt++) {
        }

        int cnt2 = 0;
        if (t.sign == -1) {
            res[cnt2++] = '-';
        }

        String ans;

        // With no nonzero digit the text is 0.0e0.
        if (cnt == digits.length) {
            res[cnt2++] = '0';
            res[cnt2++] = '.';
            res[cnt2++] = '0';
            res[cnt2++] = 'e';
            res[cnt2++] = '0';
            ans = new String(res, 0, 5);
        } else {
            // fracEnd stays one past the last nonzero fraction digit, or on the point when there
            // is none, so the 'e' overwrites what follows.
            res[cnt2++] = digits[cnt];
            int fracEnd = cnt2;
            res[cnt2++] = '.';

            for (int i = cnt + 1; i < digits.length; i++) {
                if (digits[i] != '0')
                    fracEnd = cnt2 + 1;
                res[cnt2++] = digits[i];
            }

            // At most nine chars, sign included, precede the 'e'; longer fractions are cut without
            // rounding.
            if (fracEnd > 9)
                fracEnd = 9;

            res[fracEnd++] = 'e';
            // 100000000 is limbs[4] = 1 at exponent 3, spelled 0001..., so three zeros are skipped
            // and 12 - 3 - 1 = 8 gives 1e8.
            int expVal = t.exponent * 4 - cnt - 1;
            int expAbs = expVal < 0 ? -expVal : expVal;
            int p = 1000000000;

            // For a nonzero exponent p falls to the largest power of ten not above expAbs, and
            // digits are written from there down.
            while (p > expAbs)
                p /= 10;

            if (expVal < 0)
                res[fracEnd++] = '-';

            while (p > 0) {
                res[fracEnd++] = (char) ('0' + expAbs / p);
                expAbs %= p;
                p /= 10;
            }

            ans = new String(res, 0, fracEnd);
        }

        return ans;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Snaps ans to its ceiling or floor when within 1e-15 of it, keeping its sign, else returns it
     * unchanged. Magnitudes are compared: -2.0000000000000001 has ceil -2, within 1e-15, so it
     * returns -2.
     */
    public Decimal approximate(Decimal ans) {
        Decimal x = ans.copy(ans);
        Decimal y = ans.copy(ans);
        y = y.ceil();

        Decimal z = ans.copy(ans);
        z = z.floor();

        Decimal eps = ans.valueOf("0.000000000000001");

        x.sign = 1;
        y.sign = 1;
        z.sign = 1;

        if (y.subtract(x).abs().lessThan(eps)) {
            y.sign = ans.sign;
            ans = y;
        } else if (x.subtract(z).abs().lessThan(eps)) {
            z.sign = ans.sign;
            ans = z;
        }

        return ans;
    }

    /**
     * Like approximate, but when neither integer is near it also tries ans rounded half-even to
     * one significant digit and takes that if within 1e-15, so 0.30000000000000001 becomes 0.3.
     */
    public Decimal roundSignificant(Decimal ans) {
        Decimal x = ans.copy(ans);
        Decimal y = ans.copy(ans);
        y = y.ceil();
        Decimal z = ans.copy(ans);
        z = z.floor();
        Decimal eps = ans.valueOf("0.000000000000001");

        x.sign = 1;
        y.sign = 1;
        z.sign = 1;

        if (y.subtract(x).abs().lessThan(eps)) {
            y.sign = ans.sign;
            ans = y;
        } else if (x.subtract(z).abs().lessThan(eps)) {
            z.sign = ans.sign;
            ans = z;
        } else {
            // BigDecimal may print forms like 3E+1, which parse reads since it skips '+'; NaN or
            // infinity text makes BigDecimal throw, and ans is kept.
            try {
                BigDecimal bd = new BigDecimal(ans.toString());
                bd = bd.round(new MathContext(1, RoundingMode.HALF_EVEN));
                Decimal bdd = z.valueOf(bd.toString());
                bdd.sign = 1;
                if (x.subtract(bdd).abs().lessThan(eps)) {
                    bdd.sign = ans.sign;
                    ans = bdd;
                }
            } catch (Exception ignored) {

            }
        }
        return ans;
    }

    /**
     * Writes approximate(t) positionally in a 40-char buffer, then trims leading and trailing
     * zeros. For 12.5 the buffer holds " 0012.5000..." and trims to 12.5.
     */
    public String toPlainString(Decimal t) {
        t = approximate(t);

        char res[] = new char[40];

        int exp = t.exponent;
        int dotPos = 0;
        int beginPos = 1;
        boolean gotPoint = false;

        // Slot 0 stays free, so the '-' always has room before the first kept char.
        res[dotPos++] = ' ';

        // Values below 1 start with "0." plus four zeros per negative exponent step; exponent -1
        // needs 1 + 2 + 4 + 20 = 27 chars.
        if (exp <= 0) {
            res[dotPos++] = '0';
            res[dotPos++] = '.';

            gotPoint = true;
        }

        while (exp < 0) {
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            exp++;
        }

        for (int i = 4; i >= 0; i--) {
            res[dotPos++] = (char) (t.limbs[i] / 1000 + '0');
            res[dotPos++] = (char) (t.limbs[i] / 100 % 10 + '0');
            res[dotPos++] = (char) (t.limbs[i] / 10 % 10 + '0');
            res[dotPos++] = (char) (t.limbs[i] % 10 + '0');

            exp--;

            if (exp == 0) {
                res[dotPos++] = '.';
                gotPoint = true;
            }
        }

        while (exp > 0) {
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            res[dotPos++] = '0';
            exp--;
        }

        if (!gotPoint)
            res[dotPos++] = '.';

        while (res[beginPos] == '0')
            beginPos++;

        // Trimming reached the point, so one step back keeps a single 0 before it, as in 0.5.
        if (res[beginPos] == '.')
            beginPos--;

        while (res[dotPos - 1] == '0')
            dotPos--;

        if (t.sign < 0)
            res[--beginPos] = '-';

        int len = dotPos - beginPos;
        // A value with no fraction ends in the point, which is dropped, so 12 prints as 12.
        if (res[beginPos + len - 1] == '.') len--;
        String ans = new String(res, beginPos, len);

        return ans;
    }

    @Override
    public String toString() {
        if (kind != 0) {
            // sign * kind picks the text: kind 1 gives Infinity or -Infinity, kinds 2 and 3 give
            // NaN for either sign.
            switch (sign * kind) {
                case -3:
                    return "NaN";
                case -2:
                    return "NaN";
                case -1:
                    return "-Infinity";
                case 1:
                    return "Infinity";
                case 2:
                    return "NaN";
                case 3:
                    return "NaN";
                default:
                    break;
            }
        }

        String ans;
        // Exponents -1 to 5 cover nonzero magnitudes from 1e-8 to below 1e20 and zero at exponent
        // 0; these print positionally, all others in scientific form.
        if (exponent <= 5 && exponent >= -1)
            ans = toPlainString(this);
        else
            ans = toScientific(this);

        return ans;
    }
}
