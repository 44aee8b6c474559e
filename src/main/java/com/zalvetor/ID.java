/*
 * Enumerates every token kind together with the fixed text drawn for it. The constructor sets a
 * constant's text once, and str() hands it back unchanged.
 */
package com.zalvetor;

/**
 * Ids of the editor's Input tokens and of the evaluator's Obj tokens. str() is the text the
 * display draws for a token; digits and DOT concatenate into a number that Decimal and
 * Double.parseDouble read, and the display puts the locale's separators in itself.
 */
public enum ID {
    DIGIT_0("0"), DIGIT_1("1"), DIGIT_2("2"), DIGIT_3("3"), DIGIT_4("4"),
    DIGIT_5("5"), DIGIT_6("6"), DIGIT_7("7"), DIGIT_8("8"), DIGIT_9("9"), DOT("."),
    ADD("+"), SUBTRACT("\u2212"), MULTIPLY("\u00d7"), DIVIDE("\u00f7"), MOD("mod"), POWER("^"),
    /**
     * SILENT_MUL draws the same × as MULTIPLY, so only the constant tells the two apart. SIGN's
     * text is a plain hyphen, not SUBTRACT's minus sign.
     */
    FACTORIAL("!"), PERCENTAGE("%"), SILENT_MUL("\u00d7"), SIGN("-"),
    OPEN_P("("), CLOSE_P(")"),
    /**
     * The four fraction markers have empty text, so spelling tokens through str() adds nothing for
     * them: a typed 3/4 spells as "34".
     */
    OPEN_NUMERATOR(""), CLOSE_NUMERATOR(""), OPEN_DENUMERATOR(""), CLOSE_DENUMERATOR(""),
    PI("\u03c0"), E("e"), ANSWER("Ans"), MEMORY("M"), VARIABLE("X"),
    FUNC_SIN("sin"), FUNC_COS("cos"), FUNC_TAN("tan"),
    FUNC_ARCSIN("asin"), FUNC_ARCOS("acos"), FUNC_ARCTAN("atan"),
    FUNC_HSIN("sinh"), FUNC_HCOS("cosh"), FUNC_HTAN("tanh"),
    FUNC_LN("ln"), FUNC_LOG("log"), FUNC_LOG2("log\u2082"),
    FUNC_SQRT("\u221a"), FUNC_CUBED_ROOT("\u221b"), FUNC_QUAD_ROOT("\u2074\u221a"),
    FUNC_ABS("abs"), FUNC_CEIL("ceil"), FUNC_FLOOR("floor"),
    // types of the evaluator's Obj tokens, never drawn
    NUMBER(""), OPERATOR(""), FUNCTION(""), UNKNOWN("");

    private final String text;

    ID(String text) {
        this.text = text;
    }

    public String str() {
        return text;
    }
}
