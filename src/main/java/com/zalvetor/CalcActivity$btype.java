package com.zalvetor;

public enum CalcActivity$btype {
	DIGIT, FUNC, C, EQUALS, DOT, OP, OPEN, CLOSE, POWER, FACTORIAL, SQRT, MOD, SIGN,
	PERCENTAGE, CONST, NONE, FRAC_PLACEHOLDER
}
