/*
 * Computes powers, logarithms, exponentials and trigonometric, inverse and hyperbolic functions
 * using only Decimal arithmetic. Several constants come both as one Decimal and as a head/tail
 * pair from parseParts, and the pair helpers splitParts, mulParts, divParts and powParts carry a
 * low-order tail beside each head so products and quotients keep extra digits. ln, expReduced,
 * sin, cos and atan first shrink their argument by identities (periods of 2*pi, powers of two and
 * ten, reciprocals, a shift by tan(pi/8)) so a short series converges, then rebuild the result.
 * Invalid inputs to pow and ln set the lowest flag bit and pass through applyOp.
 */
package com.zalvetor.bigmath;

public class BigMath {
// note NaN is not equal to itself, so !x.isEqualTo(x) tests for a bad result
	
	public final static Decimal SQRT2=new Decimal("1.4142135623730950488");
	public final static Decimal[] SQRT2_PARTS=parseParts("1.4142135623730950488");
	public final static Decimal SQRT_HALF=new Decimal("0.7071067811865475488");
	public final static Decimal SQRT3=new Decimal("1.7320508075688773");
	public final static Decimal INV_SQRT3=new Decimal("0.57735026918962576235");
	public final static Decimal PI=new Decimal("3.1415926535897932");
	public final static Decimal[] PI_PARTS=parseParts("3.1415926535897932");
	public final static Decimal E=new Decimal("2.7182818284590452");
	public final static Decimal[] E_PARTS=parseParts("2.7182818284590452");
	public final static Decimal LN2=new Decimal("0.6931471805599453094");
	public final static Decimal[] LN2_PARTS=parseParts("0.6931471805599453094");
	public final static Decimal LN5=new Decimal("1.6094379124341004");
	public final static Decimal[] LN5_PARTS=parseParts("1.6094379124341004");
	public final static Decimal LN10=new Decimal("2.3025850929940454");
	
	static public Decimal powInt(Decimal x,int n) { // fast but sloppy integer power
		if (0 == n) return Decimal.ONE;
		boolean flip=false;
		if (n<0) { n=-n; flip=true; }
		Decimal result=Decimal.ONE;
		// Each pass squares a copy of x until the next power of two reaches the remaining n,
		// multiplies in the last power below that and subtracts it from n; e.g. n=5 takes x^4,
		// leaving 1, then x^1.
		while (true) {
			Decimal x2=new Decimal(x);
			int prev=1,next;
			while (true) {
				Decimal prevPow=new Decimal(x2);
				x2=x2.multiply(x2);
				next=prev*2;
				if (n<=next) {
					n-=prev; result=result.multiply(prevPow); 
					break;
				}
				prev=next;
			}
			if (n<1) break;
		}
		if (flip) result=Decimal.ONE.divide(result);
		return x.copy(result);
	}
	
	public static Decimal pow(Decimal x, Decimal y) {
		// special values first; otherwise x**y = x**u * 2**m * exp(r) with u the rounded part of y
		// and (y-u)*ln(x) = m*ln(2)+r, or exp(y*ln(x)) for a huge exponent
		boolean flip=false;
		// y=0 is settled before the NaN check, so x**0 gives 1 even for a NaN x.
		if (y.isEqualTo(Decimal.ZERO)) x=x.copy(Decimal.ONE); // x**0 = 1
		else if (y.isEqualTo(Decimal.ONE)) { // x**1 = x
			if(x.isEqualTo(x)) return x; else { 
				Decimal.setFlags(Decimal.getFlags()|1);
			x=x.applyOp(1,"pow",x,x);
			}
		}
		else {
			if (!x.isEqualTo(x) || !y.isEqualTo(y)) { // NaN operand
				Decimal.setFlags(Decimal.getFlags()|1);
				x=x.applyOp(1,"pow",x,Decimal.ofSpecial((byte) 1,(byte) 3));
			}
			else if (x.isEqualTo(Decimal.ZERO)) {
				// copySign(ONE,x) reads the sign of a zero x: +0 gives 0 for positive y and
				// +infinity for negative y.
				if (Decimal.copySign(Decimal.ONE,x).greaterThan(Decimal.ZERO))
					{ if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ZERO); else x=x.copy(Decimal.ofSpecial((byte) 1,(byte) 1)); }
				else {  
					// For -0 an odd integer y keeps the sign, giving -0 or -infinity; any other y
					// acts as for +0.
					if (y.getKind()==0 && y.roundHalfEven().isEqualTo(y) && !y.mod(Decimal.TWO).isEqualTo(Decimal.ZERO)) // not even 
							{ if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ZERO.negate()); else x=x.copy(Decimal.ofSpecial((byte) -1,(byte) 1)); }
					else { if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ZERO); else x=x.copy(Decimal.ofSpecial((byte) 1,(byte) 1)); }
				} }
			else { 
				if (x.lessThan(Decimal.ZERO)) { x=x.negate(); flip=true; }
			if (x.greaterThan(Decimal.ONE) && y.getKind()==1) // |x|>1, infinite y
							{ if (y.greaterThan(Decimal.ZERO)) x=y; else x=x.copy(Decimal.ZERO); }
			else if (x.lessThan(Decimal.ONE) && y.getKind()==1) // |x|<1, infinite y
							{ if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ZERO); else x=x.copy(Decimal.copySign(y,Decimal.ONE)); }
				else if (x.isEqualTo(Decimal.ONE) && y.getKind()==1) { // |x|=1, infinite y
					Decimal.setFlags(Decimal.getFlags()|1);
					x=x.applyOp(1,"pow",x,Decimal.ofSpecial((byte) 1,(byte) 3));
				}
				else if (x.getKind()==1) { // x=+/-inf
					if (flip) // -inf
						{ if (y.getKind()==0 && y.roundHalfEven().isEqualTo(y) && !y.mod(Decimal.TWO).isEqualTo(Decimal.ZERO)) // not even 
							{ if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ofSpecial((byte) -1,(byte) 1)); else x=x.copy(Decimal.ZERO.negate()); }
						else { if (y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ofSpecial((byte) 1,(byte) 1)); else x=x.copy(Decimal.ZERO); }
						} 
					else { if (!y.greaterThan(Decimal.ZERO)) x=x.copy(Decimal.ZERO); }
					}
				else if (flip && !y.roundHalfEven().isEqualTo(y)) { // negative base needs an integer exponent
						Decimal.setFlags(Decimal.getFlags()|1);
						x=x.applyOp(1,"pow",x,Decimal.ofSpecial((byte) 1,(byte) 3));
					}
				else {
				
		// step 1: direct power (fast for the integer case)
		Decimal result;
		// Exponents within 1e8 either way are split into the nearest integer intgPart and fracPwr,
		// which lies within 0.5 of zero.
		if (y.lessThan(new Decimal("1e8")) && y.greaterThan(new Decimal("-1e8"))) {
			final Decimal intgPart=y.roundHalfEven(); 
			final int intgPwr=intgPart.intValue();
			final Decimal fracPwr=y.subtract(intgPart);
		if (fracPwr.isNotEqual(Decimal.ZERO)) {
			// step 2: direct power + exp(log(x))
			Decimal partialPow=fracPwr.multiply(ln(x));
			// m counts whole factors of 2 in exp(fracPwr*ln(x)), leaving eRem small for
			// expReduced; e.g. x=4, y=2.5 gives intgPwr=2, partialPow=ln(2), m=1, eRem about 0 and
			// result 16*2*1=32.
			Decimal m=partialPow.divide(LN2).roundHalfEven();
			int mm=m.intValue();
			Decimal eRem=partialPow.subtract(m.multiply(LN2));
			Decimal eOp;				
				eOp=expReduced(eRem);
			// When flip is set, y is an integer here, since a non-integer y with a negative base
			// was turned away above; an odd y then negates the result.
			result=powParts(splitParts(x),intgPwr).multiply(powInt(Decimal.TWO,mm)).multiply(eOp);
		} else result=powParts(splitParts(x),intgPwr);
		} else // likely no precision left
			result=expReduced(ln(x).multiply(y)); // recourse should be rare
		// negative base with odd integer exponent
			x=x.copy(flip && y.roundHalfEven().isEqualTo(y) && !y.mod(Decimal.TWO).isEqualTo(Decimal.ZERO)? result.negate():result);
			}
			}
		}
		return x;
	}
	
	protected static Decimal powParts(Decimal[] parts, int n) { // fast but sloppy integer power
		Decimal[] x2;
		Decimal[] baseParts={new Decimal(parts[0]), new Decimal(parts[1])}; 	
		boolean flip=false;
		Decimal[] result={Decimal.ONE,Decimal.ZERO};
		if (0 == n) return (result[0].add(result[1]));
		if (n<0) { n=-n; flip=true; }
		// Same decomposition as powInt on head/tail pairs, but squaring only while the next power
		// of two still fits in n; e.g. n=5 squares up to x^4, multiplies it in, leaving 1, then
		// multiplies in x.
		while (true) {
			x2=new Decimal[] {new Decimal(baseParts[0]), new Decimal(baseParts[1])};
			int prev=1,next;
			while (true) {
				next=prev*2;
				if (next>n) {
					n-=prev; result=mulParts(result,x2);
					break;
				}
				x2=mulParts(x2,x2);	
				prev=next;
			}
			if (n<1) break;
		}
		result[0]=result[0].add(result[1]);
		if (flip) result[0]=Decimal.ONE.divide(result[0]);
		return result[0];
	}
	
	protected static Decimal[] splitParts(Decimal x) {
		Decimal[] result=new Decimal[2];
		// result[0] is x+xx-xx, which differs from x only by the rounding of those two steps, and
		// result[1] holds that difference, so head plus tail give back x.
		final Decimal xx=x.multiply(x.powerOfTen(2));
		result[0]=x.add(xx).subtract(xx);
		result[1]=x.subtract(result[0]);
		return result;
	}
	
	protected static Decimal[] parseParts(String s) { 
		Decimal[] result=new Decimal[2];
		final char[] expStr = new char[s.length()];
		int i=0,sig=0; boolean zeroStat=true;
		for (; ; i++) {
			if (i>=expStr.length) { i=0; break; } // fewer than 8 significant digits
			expStr[i]=s.charAt(i);
			if ((expStr[i]>'0') && (expStr[i]<='9')) zeroStat=false;
			// The decimal point rounds the count up to a multiple of 4, e.g. one leading digit
			// counts as 4, and makes later zeros count as significant.
			if (expStr[i]=='.') { sig+=(400-sig)%4; zeroStat=false; } 
			if (sig==8) break;
			if ((expStr[i]>='0') && (expStr[i]<='9') && !zeroStat) ++sig;
		}
		// For "3.1415926535897932" the scan stops at index 6 with 8 counted, so the head is 3.1415
		// and the tail, with those digits zeroed, is 0.0000926535897932.
		final int split=i;
		result[0]=new Decimal(new String(expStr,0,split));
		for (i=0; i<expStr.length; i++) {
			expStr[i]=s.charAt(i);
			if ((expStr[i]>='0') && (expStr[i]<='9') && (i<split)) expStr[i]='0';
		}
		result[1]=new Decimal(new String(expStr));
		return result;
	}

	
	protected static Decimal[] atanhSeries(Decimal[] xParts) { // ln(x) == 2*atanh((x-1)/(x+1))
		// Both parts are quartered and summed; the ratio (x/4-1/4)/(x/4+1/4) on the next line
		// equals (x-1)/(x+1).
		Decimal x=xParts[0].divideInt(4).add(xParts[1].divideInt(4)); // now x is 1/4 * input
		x=x.add(new Decimal("-0.25")).divide(x.add(new Decimal("0.25")));
		Decimal result=new Decimal(x),get=new Decimal(x);
		Decimal prev=new Decimal(result);
		final int maxLoops=10000;
		int ii=1;
		// Adds t^(2k+1)/(2k+1) until the sum stops changing or 10000 terms have run, then doubles
		// it to give ln of the input.
		for (int i=0; i<maxLoops; i++) {
			get=get.multiply(x).multiply(x);
			ii+=2;
			result=result.add(get.divideInt(ii));
			if (result.isEqualTo(prev)) break;
			prev=new Decimal(result);
		}
		result=result.multiply(Decimal.TWO);
		return splitParts(result);
	}
	
	protected static Decimal[] mulParts(Decimal[] x, Decimal[] y) {
		Decimal e=Decimal.ZERO;
		Decimal[] r={x[0].multiply(y[0]),e};
		if ((r[0].getKind()==1) || r[0].isEqualTo(e)) return r; // zero or infinite product needs no remainder
		// The tail gathers x0*y1 + x1*y0 and the small x1*y1, so head plus tail equal
		// (x0+x1)*(y0+y1).
		r[1]=x[0].multiply(y[1]).add(x[1].multiply(y[0])).add(x[1].multiply(y[1]));
		return r;
	}

	public static Decimal expReduced(Decimal x) { 
		// split off the integral part to prevent overflow
		Decimal xInt=x.roundHalfEven();
		// xFrac lies within 0.5 of zero, so expSeries converges fast while powParts on E_PARTS
		// supplies e to the integer power; e.g. 2.3 gives e^2 * e^0.3.
		Decimal xFrac=x.subtract(xInt);
		final int xIntPwr=xInt.intValue();
		if (xIntPwr>Integer.MAX_VALUE-1) return x.copy(Decimal.ofSpecial((byte) 1,(byte) 1)); // overflow to infinity
		if (xIntPwr<-(Integer.MAX_VALUE-1)) return x.copy(Decimal.ZERO); // underflow vanishing
		return x.copy(powParts(E_PARTS,xIntPwr).multiply(expSeries(xFrac)));
	}
	
	protected static Decimal sinSeries(Decimal[] xTup) { // x - x^3/3! + x^5/5! - ...
		Decimal x=xTup[0].add(xTup[1]);
		final Decimal xx=x.multiply(x);
		Decimal result=Decimal.ONE,get=new Decimal(x),x2=x;
		Decimal prev=new Decimal(x);
		final int maxLoops=90;
		for (int i=3; i<maxLoops; i+=2) {
			x2=x2.multiply(xx).negate();
			// result carries 1/i! by dividing by (i-1)*i each step and x2 the alternating odd
			// powers, so i=3 adds -x^3/6; summing stops once get no longer changes, or after i=89.
			result=result.divideInt((i-1)*i);
			get=get.add(x2.multiply(result));
			if (get.isEqualTo(prev)) return get;
			prev=new Decimal(get);
		}
		return get;
	}
	
	protected static Decimal[] divParts(Decimal[] num, Decimal[] den) {
		Decimal[] v={num[0].divide(den[0]),Decimal.ZERO};
		// The tail is the exact correction (n1*d0 - n0*d1)/(d0*(d0+d1)), so v0+v1 equals
		// (n0+n1)/(d0+d1).
		v[1]=num[1].multiply(den[0]).subtract(num[0].multiply(den[1]));
		v[1]=v[1].divide(den[0].multiply(den[0]).add(den[0].multiply(den[1])));
		return v;
	}

	protected static Decimal expSeries(Decimal x) { 
		Decimal get=Decimal.ONE,x2=Decimal.ONE,result=Decimal.ONE;
		Decimal prev=new Decimal(get);
		final int maxLoops=90;
		for (int i=1; i<maxLoops; i++) {
			// x2 holds x^i and result 1/i!, so each pass adds x^i/i! to 1 + x + x^2/2 + ...,
			// stopping when the sum stops changing or after 89 terms.
			x2=x2.multiply(x); result=result.divideInt(i); 
			get=get.add(x2.multiply(result));
			if (get.isEqualTo(prev)) return get;
			prev=new Decimal(get);
		}
		return get;
	}
	
	protected static Decimal cosSeries(Decimal[] xTup) { // 1 - x^2/2! + x^4/4! - ...
		Decimal result=Decimal.ONE,get=Decimal.ONE;
		Decimal x=xTup[0].add(xTup[1]);
		final Decimal xx=x.multiply(x);
		Decimal y=Decimal.ONE;
		Decimal prev=new Decimal(get);
		final int maxLoops=90;
		for (int i=2; i<maxLoops; i+=2) {
			y=y.multiply(xx).negate();
			// Dividing by (i-1)*i keeps result at 1/i! while y alternates sign, so i=2 adds
			// -x^2/2.
			result=result.divideInt((i-1)*i);
			get=get.add(y.multiply(result));
			if (get.isEqualTo(prev)) return get;
			prev=new Decimal(get);
		}
		return get;
	}

	public static Decimal ln(Decimal x) {
		if (x.isEqualTo(Decimal.ZERO) || x.lessThan(Decimal.ZERO) || !x.isEqualTo(x)) {
			Decimal.setFlags(Decimal.getFlags()|1);
			x=x.applyOp(1,"ln",x,Decimal.ofSpecial((byte) 1,(byte) 3));
		}
		else if (x.getKind()==1) ; // infinity stays
		else {
			Decimal[] result=new Decimal[2];
			Decimal reduced=new Decimal(x); int mag=reduced.decimalPosition();
			// Dividing by 10000^mag leaves x = reduced * 10^(4*mag), whose logarithm is added back
			// below as 4*mag*(ln2+ln5).
			reduced=reduced.divide(powInt(new Decimal("10000"),mag));
			int e=0,ii=reduced.floor().intValue();
		while (ii>2) { ii>>=1; ++e; }
		Decimal[] pw=splitParts(reduced); result[0]=powInt(Decimal.TWO,e);
		pw[0]=pw[0].divide(result[0]); pw[1]=pw[1].divide(result[0]);
		result[0]=new Decimal("1.33333");
		// Halving until pw is at most 1.33333 keeps (pw-1)/(pw+1) small for atanhSeries; e.g. a
		// reduced value of 10 halves to 5 then 2 in the loop above, giving 2.5, and here 1.25 with
		// e=3, since 10 = 1.25*2^3.
		while (pw[0].add(pw[1]).greaterThan(result[0])) {
			pw[0]=pw[0].divideInt(2); pw[1]=pw[1].divideInt(2); 
			++e;
		}
		Decimal[] sum=atanhSeries(pw);
		// add (e+4*mag)*ln(2) + 4*mag*ln(5)
		pw[0]=new Decimal(Integer.toString(e+4*mag)); pw[1]=Decimal.ZERO;
		Decimal[] term=mulParts(LN2_PARTS,pw);
		sum[0]=sum[0].add(term[0]); sum[1]=sum[1].add(term[1]);
		pw[0]=new Decimal(Integer.toString(4*mag)); pw[1]=Decimal.ZERO;
		term=mulParts(LN5_PARTS,pw);
		sum[0]=sum[0].add(term[0]); sum[1]=sum[1].add(term[1]);
		x=x.copy(sum[0].add(sum[1]));
		}
		return x;
	}
	
	public static Decimal sin(Decimal x) { 
		Decimal y=x.mod(PI.multiplyInt(2));
		boolean neg=false;
		if (y.lessThan(Decimal.ZERO)) { // use sin(-x)==-sin(x) to avoid subtract
			y=y.negate(); neg=true;
		}
		// Above pi/2, y becomes pi-y; for y beyond pi this is negative, e.g. y=4 gives about
		// -0.858, which passes the pi/4 test and goes to the series.
		if (y.greaterThan(PI.divideInt(2))) y=PI.subtract(y); // sin(pi-x)==sin(x)
		Decimal result;
		if (y.lessThan(PI.divideInt(4))) {
			result=sinSeries(splitParts(y));
		} else // sin(x)==cos(pi/2-x)
			result=cosSeries(new Decimal[] {PI_PARTS[0].divideInt(2).subtract(y),PI_PARTS[1].divideInt(2)});
		return x.copy(neg? result.negate() : result);
	}

	public static Decimal cos(Decimal x) {
		Decimal y=x.mod(PI.multiplyInt(2));
		if (y.lessThan(Decimal.ZERO)) { // use cos(-x)==cos(x)
			y=y.negate();
		}
		boolean neg=false;
		if (y.greaterThan(PI.divideInt(2))) { // cos(pi-x)==-cos(x)
			y=PI.subtract(y); neg=true;
		}
		Decimal result;
		// cosSeries uses only even powers, so a negative y from pi-y (when y is above pi) gives
		// the same value as its magnitude.
		if (y.lessThan(PI.divideInt(4)))
			result=cosSeries(new Decimal[] {y,Decimal.ZERO});
		else // cos(x)==sin(pi/2-x)
			result=sinSeries(new Decimal[] {PI_PARTS[0].divideInt(2).subtract(y),PI_PARTS[1].divideInt(2)});
		return x.copy(neg? result.negate() : result);
	}
	
	public static Decimal tan(Decimal x) { 
		return sin(x).divide(cos(x));
	}
	
	protected static Decimal atanSeries(Decimal xx) { // x - x^3/3 + x^5/5 - ...
		Decimal result=xx,get=new Decimal(result);	
		Decimal prev=new Decimal(result);
		final int maxLoops=90;
		for (int i=3; i<maxLoops; i+=2) {
			// Each term multiplies by xx twice and flips sign, so with xx=0.5 the second term is
			// -0.125/3.
			get=get.multiply(xx).multiply(xx).negate();
			result=result.add(get.divideInt(i));
			if (result.isEqualTo(prev)) return result;
			prev=new Decimal(result);
		}
		return result;
	}
	
	/**
	 * Negating, taking the reciprocal and shifting by tan(pi/8)
	 * keep the series argument at most sqrt(2)-1, about 0.414. At x=1 the shift gives exactly that
	 * value.
	 */
	public static Decimal atan(Decimal x) { // arc tangent
		// e.g. x=2: the reciprocal 0.5 exceeds BIG_CHOOSE, the shift gives about 0.0711, the
		// series about 0.0710, adding pi/8 gives 0.4637, and pi/2 minus that is 1.1071.
		int halfInt=0,magicInt=1;
		final Decimal BIG_CHOOSE=SQRT2_PARTS[0].subtract(Decimal.ONE).add(
				SQRT2_PARTS[1]);
		Decimal xx=new Decimal(x);
		boolean neg=false;
		if (xx.lessThan(Decimal.ZERO)) { // use atan(-x)==-atan(x)
			xx=xx.negate(); neg=true;
		}
		if (xx.greaterThan(Decimal.ONE)) { // use atan(x)==pi/2-atan(1/x)
			xx=Decimal.ONE.divide(xx);
			++magicInt;
		}
		if (xx.greaterThan(BIG_CHOOSE)) {
		// shift by c=sqrt(2)-1=tan(pi/8): atan(x)==pi/8+atan((x-c)/(1+x*c))
			Decimal xxParts[]={SQRT2_PARTS[0].subtract(Decimal.ONE),SQRT2_PARTS[1]}; 
			Decimal x2Parts[]=splitParts(xx);
			// denom is 1+x*c and x2Parts becomes x-c, both as head/tail pairs, so divParts keeps
			// the tail of the quotient.
			Decimal denom[]=mulParts(x2Parts,xxParts);
			denom[0]=denom[0].add(Decimal.ONE);
			x2Parts[0]=x2Parts[0].subtract(xxParts[0]);
			x2Parts[1]=x2Parts[1].subtract(xxParts[1]);
			Decimal pq[]=divParts(x2Parts,denom);
			xx=pq[0].add(pq[1]);
			halfInt=1;
		}
		Decimal result=atanSeries(xx);
		if (halfInt>0)
			result=result.add(PI_PARTS[0].divideInt(8)).add(PI_PARTS[1].divideInt(8));
		if (magicInt>1)
			result=PI_PARTS[0].divideInt(2).subtract(result).add(PI_PARTS[1].divideInt(2));
		return x.copy(neg? result.negate() : result);
	}
	
	
	// inverse trigonometric set
	public static Decimal asin(Decimal x) { // asin(x)==atan(x/sqrt(1-x*x))
		// e.g. x=0.5 gives 0.5/sqrt(0.75), about 0.5774, whose arc tangent is pi/6.
		return atan(x.divide((Decimal.ONE.subtract(x.multiply(x))).sqrt()));
	}
	
	public static Decimal acos(Decimal x) { // acos(x)==atan(sqrt(1-x*x)/x)
		boolean negative = (x.lessThan(Decimal.ZERO));
		Decimal abs=Decimal.copySign(x,Decimal.ONE);
		// A negative x takes the result from pi.
		Decimal xx=atan(Decimal.ONE.subtract(abs.multiply(abs)).sqrt().divide(abs));
		// The atan result lies between 0 and pi/2; e.g. x=-0.5 gives atan(1.732)=pi/3 and returns
		// pi-pi/3 = 2*pi/3.
		return abs.copy(negative ? PI.subtract(xx) : xx); 
	}

	// hyperbolic set
	public static Decimal sinh(Decimal x) {
		// Each exponential goes through pow with base E, which for a non-integer x runs the
		// ln-based fractional path.
		return pow(E, x).subtract(pow(E,x.negate())).multiply(
				x.valueOf("0.5"));
	}
	
	public static Decimal cosh(Decimal x) {
    	return pow(E, x).add(pow(E,x.negate())).multiply(
    			x.valueOf("0.5"));
	}
	
	public static Decimal tanh(Decimal x) {
    	return sinh(x).divide(cosh(x));
	}
}
