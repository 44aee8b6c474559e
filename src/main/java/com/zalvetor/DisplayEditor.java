/*
 * Typesets a list of calculator inputs into an off-screen bitmap, which onDraw copies to the view
 * with a blinking cursor on top. layoutInputs walks the inputs with a ListIterator and draws
 * digits, operators, functions, brackets, powers and fractions at penX along a baseline. For each
 * token it records TokenBounds hit boxes, so a tap can be mapped back to an input index.
 * layoutStack holds baseline and text-size pairs for nested powers and fractions, and
 * fractionStack holds each open fraction's layout, which is used to centre numerator and
 * denominator by shifting pixels already drawn. relayout resets this state before each pass, and
 * renderToBitmap runs the same pass into a bitmap of a given size.
 */
package com.zalvetor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.zalvetor.CalcActivity.btype;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class DisplayEditor extends View {

	Paint accentPaint;
	Paint textPaint, opPaint;
	Paint parenPaint;
	Paint funcPaint;
	Paint constPaint;
	private Paint specialPaint;
	private Paint linePaint;
	Paint cursorPaint;
	Paint dimPaint;
	Paint fracPaint;
	Paint backgroundPaint;
	/**
	 * Bracket nesting level. It rises after each ordinary opening bracket and falls before each
	 * closing one, so both brackets of a pair get the same colour from colorForLevel. Recursive
	 * layout calls also use it to tell when their bracket has closed.
	 */
	private int colorIndex;
	/**
	 * Index of the next cursor position in the current pass. Each hit box is tagged with it, and
	 * it is compared with cursorIndex to decide where the cursor lands.
	 */
	protected int elementIndex;
	Canvas canvas;
	protected Paint altPaint;
	protected String groupingSeparator;
	protected String decimalSeparator;
	protected float textSize;
	protected int cursorIndex;
	/**
	 * Horizontal drawing position in the buffer. A value of 0 tells layoutInputs that a new pass
	 * is starting, so callers reset it before laying out from the top.
	 */
	protected int penX;
	protected float baseline;
	boolean cursorInBox;
	RectF cursorBox;
	/**
	 * Nonzero only while renderToBitmap runs. It caps how far layout goes, makes selectBox do
	 * nothing, and makes growBuffer succeed without allocating.
	 */
	protected int renderWidth;
	float cursorX;
	RectF scratchRect;
	/**
	 * Stack of EditorPoint pairs whose x holds a baseline and whose y holds a text size. Powers
	 * and fractions push one pair per level and pop it to return to the enclosing size.
	 */
	Stack layoutStack;
	/**
	 * One CharLayout per fraction being laid out, innermost on top; shiftNumerator reads the two
	 * topmost entries to size the region it moves.
	 */
	Stack fractionStack;
	/**
	 * Hit boxes of the last pass in drawing order, searched by selectAt and used as cursor
	 * targets.
	 */
	List boxes, inputs;
	private float baseTextSize;
	private int cursorTop;
	private int cursorBottom;
	boolean cursorPower;
	private int powerDepth;
	private int nestedFractionDepth;
	boolean plotMode;
	int[] pixels;
	/**
	 * Stays -1 until renderToBitmap first computes a base size.
	 */
	private float savedBaseTextSize = -1f;
	/**
	 * Reposted by init and setExpression, with any earlier post removed first so only one is
	 * pending.
	 */
	private Runnable invalidator = new CursorBlinker(this);
	boolean showCursor;
	private boolean fixedWidth;
	private int maxWidth;
	final float cursorWidth = 3f;
	final int chunkWidth = 400;
	private int padding;
	long lastUpdate = 0;
	int viewWidth;
	/**
	 * Width of the off-screen buffer in pixels; it starts at 2000 and grows through growBuffer.
	 */
	int canvasWidth = 2000;
	int height;
	/**
	 * First fraction-bar box of the current pass; relayout and renderToBitmap reset it to null.
	 */
	private TokenBounds fracPlaceholder;
	/**
	 * When set, onDraw shows an error message instead of the buffer.
	 */
	boolean error = false;
	private Bitmap.Config bitmapConfig;
	Bitmap buffer;
	boolean dirty = false;

	public DisplayEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DisplayEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DisplayEditor(Context context) {
		super(context);
		init();
	}

	/**
	 * Builds an editor for a fixed list that draws into its own bitmap of the given width and 70%
	 * of the given height. fixedWidth makes layoutInputs stop once penX passes that width. init
	 * has already run through this(context), so the paints and bitmapConfig exist before the
	 * bitmap is created.
	 */
	public DisplayEditor(List content, int width, int height, Context context) {
		this(context);
		inputs = content;
		fixedWidth = true;
		canvasWidth = width;
		padding = 0;
		this.height = (int) (height * 0.7);
		buffer = Bitmap.createBitmap(canvasWidth, this.height, bitmapConfig);
		canvas = new Canvas(buffer);
		computeBaseTextSize();
		relayout(false);
	}

	/**
	 * Draws a fraction line from left to right near y. When both ends coincide, the line is
	 * widened to 140 pixels and penX moves past it, so the fraction still takes up space.
	 */
	private void drawHorizontalLine(float left, float right, float y) {
		if (left == right) {
			right += 140f;
			penX += 140;
		}
		float lineY = 1f + y - linePaint.getStrokeWidth() / 2f;
		canvas.drawLine(left, lineY, right, lineY, linePaint);
	}

	/**
	 * Adds a narrow hit box at penX, spanning two text heights above bottom and tagged with
	 * elementIndex without advancing it, so the cursor can sit just before or just after a
	 * fraction. The box is 3 pixels wide, or 8 at the very first position, and penX advances by
	 * the same amount.
	 */
	private void addGapBox(float bottom, float boxTextSize, boolean isNumerator) {
		int l;
		if (elementIndex == 0) {
			l = 5;
		} else {
			l = 0;
		}
		scratchRect.left = penX;
		scratchRect.right = penX + l + 3;
		scratchRect.bottom = bottom;
		scratchRect.top = bottom - 2f * boxTextSize;
		boxes.add(new TokenBounds(this, scratchRect, elementIndex, isNumerator));
		penX += 3 + l;
	}

	/**
	 * Generic method for shifting elements to the right. Requires the
	 * dimensions of the area containing the elements, the amount to be shifted,
	 * and the indices of the first and last characters in the shift range.
	 * 
	 * @param l
	 *            left of area
	 * @param t
	 *            top of area
	 * @param w
	 *            width of area
	 * @param h
	 *            height of area
	 * @param dr
	 *            shift distance
	 * @param first
	 *            first character index
	 * @param last
	 *            last character index
	 */

	private void shiftDenominator(int l, int t, int w, int h, int dr, int first,
			int last) {

		// Grows the scratch pixel array to 1.5 times the area when h*w plus one row would overflow
		// it. For example, w=200 and h=60 need 12200 ints, well within the initial 100000.
		if (h * w + w >= pixels.length) {
			pixels = new int[(int) (h * w * 1.5)];
		}
		// Copies h+1 rows of the denominator starting two pixels below t, then blanks the strip of
		// width dr that the shift uncovers on the left.
		buffer.getPixels(pixels, 0, w, l, t + 2, w, h + 1);
		canvas.drawRect(l, t + 1, l + dr, t + h + 3, backgroundPaint);
		int w2 = w;

		// should not happen when rendering a plot
		if (buffer.getWidth() < l + w + dr) {
			// While rendering off-screen, the written width is cut to renderWidth instead of
			// growing the buffer. Otherwise a failed growth stops the shift and sets the error
			// flag.
			if (renderWidth != 0) {
				w2 = renderWidth - l - dr;
			} else {
				if (!growBuffer()) {
					error = true;
					return;
				}
			}
		}
		buffer.setPixels(pixels, 0, w, l + dr, t + 2, w2, h + 1);
		// move cursor
		if (cursorX >= l && cursorX <= l + w + 1 && cursorTop >= t - 1
				&& cursorBottom <= t + h + 1) {
			// The cursor moves with the content only when it lies inside the shifted region, with
			// one pixel of slack.
			cursorX += dr;
		}

		TokenBounds box;

		// A single box is stretched over the whole widened area and its rect is moved with the
		// content. Otherwise, a dr-wide copy of the first box marked selected is inserted before
		// the range to cover the left gap. The originals, now at first+1 through last+1, move
		// right by dr. A dr-wide copy of the last box, placed at its right edge, is appended to
		// the end of the list to cover the right gap.
		if (first == last) {
			box = (TokenBounds) boxes.get(first);
			box.bounds.left = l;
			box.bounds.right = l + w + dr * 2;
			box.rect.offset(dr, 0);

		} else {
			box = new TokenBounds(this, (TokenBounds) boxes.get(first));
			box.selected = true;
			box.bounds.right += dr - box.bounds.width();

			boxes.add(first, box);
			for (int i = first + 1, len = last + 1; i <= len; i++) {
				box = (TokenBounds) boxes.get(i);
				box.bounds.offset(dr, 0);
				if (box.rect != null) {
					box.rect.offset(dr, 0);
				}
			}
			box = new TokenBounds(this, box);
			box.bounds.left += box.bounds.width();
			box.bounds.right += dr;
			boxes.add(box);
		}
	}

	/**
	 * Draws a token at penX and adds two hit boxes: the left half of its width tagged
	 * elementIndex, and the right half tagged elementIndex+1 with the flag set. elementIndex
	 * advances only once, so the right half of one token and the left half of the next share an
	 * index, and tapping either puts the cursor between them.
	 */
	private void drawToken(String string, Paint paint) {
		float drawTextSize = textSize, drawOffset = baseline;
		// smaller text for parentheses
		if (paint == parenPaint) {
			// Brackets are drawn at 70% size, and their y is scaled to 90% of the baseline, which
			// lifts them.
			drawTextSize *= 0.70f;
			drawOffset *= 0.90f;
		}
		// Functions whose text starts with "log" are lifted by a fifth of the text size.
		if (paint == funcPaint && string.startsWith("log")) {
			drawOffset -= 0.2f * drawTextSize;
		}

		paint.setTextSize(drawTextSize);
		canvas.drawText(string, penX, drawOffset, paint);
		float textLength = paint.measureText(string);

		scratchRect.top = baseline - drawTextSize;
		scratchRect.bottom = baseline;
		scratchRect.left = penX;
		scratchRect.right = penX + textLength / 2;
		TokenBounds box = new TokenBounds(this, scratchRect, elementIndex,
				false);
		boxes.add(box);
		if (cursorIndex == elementIndex) {
			selectBox(box);
		}
		elementIndex++;

		penX += textLength;
		scratchRect.left = scratchRect.right;
		scratchRect.right = penX;
		box = new TokenBounds(this, scratchRect, elementIndex, true);
		boxes.add(box);
		if (cursorIndex == elementIndex) {
			selectBox(box);
		}
	}

	/**
	 * Calculates a text size that lets the expression fill, but not exceed,
	 * the maximum width.
	 * 
	 * @return the fitted text size
	 */
	private float fitNumberSize() {
		if (baseTextSize == 0)
			return 0;
		float adjust = baseTextSize * 0.7f;
		int screenWidth = maxWidth;

		// Sorts glyph text into three builders: top-level text into left, numerator and exponent
		// text into right, and denominator text into centre. Positive signs are skipped. split
		// records the current builder's character count when a decimal point appears before any
		// power.
		int power = 0, split = -1, i = 0;
		StringBuilder left = new StringBuilder(), right = new StringBuilder(), centre = new StringBuilder();
		StringBuilder current = left;

		for (Iterator iter = inputs.iterator(); iter.hasNext();) {
			Input input = (Input) iter.next();
			if (input.id == ID.DOT && power == 0) {
				split = i;
			}
			if (input.id == ID.OPEN_NUMERATOR) {
				i = 0;
				current = right;
			} else if (input.id == ID.OPEN_DENUMERATOR) {
				i = 0;
				current = centre;
			} else if (!(input.type == btype.SIGN && input.data == 1)) {
				if (input.id == ID.POWER) {
					power = 1;
					current = right;
					i = 0;
				} else {
					current.append(input.id.str());
					i++;
				}
			}
		}

		// Without a decimal point, all of left counts as the whole part.
		if (split == -1) {
			split = left.length();
		}
		// Only the wider of the numerator/exponent text and the denominator text is kept, since
		// the two are stacked.
		if (textPaint.measureText(right.toString()) < textPaint.measureText(centre
				.toString())) {
			right = centre;
		}

		int rightLength = right.length();
		// Appends one comma per grouping separator the number will show, so the commas are counted
		// in the width. split=7 gives 7/3=2 commas (1,234,567), and split=6 gives 6/3-1=1
		// (123,456).
		if (split > 3) {
			int commas = split / 3;
			if (split % 3 == 0) {
				commas--;
			}
			for (int k = 0; k < commas; k++) {
				left.append(',');
			}
		}
		if (rightLength > 3) {
			int commas = rightLength / 3;
			if (rightLength % 3 == 0) {
				commas--;
			}
			for (int k = 0; k < commas; k++) {
				right.append(',');
			}
		}
		// Fewer than five characters always get the default size of 70% of the base size.
		int fitLength = left.length() + right.length();
		if (fitLength < 5)
			return adjust;

		// Starting from the default, grows the size by 10% while the text is under 90% of maxWidth
		// and shrinks it by 10% while the text is too wide, measuring left at full size and right
		// at half size. It stops once the width falls between 90% and 100% of maxWidth, or once
		// the size reaches 1.5 times the default. textPaint keeps the last size tried.
		float maxTextSize = adjust * 1.5f;
		float textSize = adjust;
		while (textSize < maxTextSize) {
			textPaint.setTextSize(textSize);
			float textLength = textPaint.measureText(left.toString());
			textPaint.setTextSize(textSize * 0.5f);
			textLength += textPaint.measureText(right.toString());
			if (textLength < screenWidth) {
				if (textLength > screenWidth * 0.9) {
					break;
				}
				textSize *= 1.1;
			} else {
				textSize *= 0.9;
			}
		}
		// The result is capped at the default, so fitting can only shrink the text.
		return textSize > adjust ? adjust : textSize;
	}

	/**
	 * Draws the plot prefix f(X) = at the left, with X in the constant colour, puts the cursor
	 * after it, and covers the whole prefix with one hit box at index 0.
	 */
	private void drawFunctionHeader() {

		float baseline = height * 0.9f;
		textPaint.setTextSize(textSize);
		constPaint.setTextSize(textSize);
		canvas.drawText("f(", penX, baseline, textPaint);
		penX += textPaint.measureText("f(");

		canvas.drawText("X", penX, baseline, constPaint);
		penX += textPaint.measureText("X");

		canvas.drawText(") = ", penX, baseline, textPaint);
		penX += textPaint.measureText(") = ");
		cursorX = penX;
		boxes.add(new TokenBounds(this, new RectF(0, 0, penX, height), 0, true));
	}

	/**
	 * Draws the square shown for an empty numerator or denominator and returns it. Its side is
	 * half the text size: with textSize 40 it spans baseline-30 to baseline-10 and penX+2 to
	 * penX+22, and penX advances by 24. The hit box is built with the square and index
	 * elementIndex+1, the index the callers compare with cursorIndex to show the square as the
	 * cursor.
	 */
	private RectF addFractionBar() {

		Paint p = fracPaint;
		RectF bar = new RectF();
		bar.top = baseline - textSize * 0.75f;
		bar.bottom = baseline - textSize * 0.25f;
		// value actually depends on font used
		bar.left = penX + bar.height() * 0.1f;
		bar.right = penX + bar.height() * 1.1f;

		scratchRect.top = baseline - textSize;
		scratchRect.bottom = baseline;
		scratchRect.left = penX;
		scratchRect.right = penX + bar.width() * 1.2f;
		TokenBounds box = new TokenBounds(this, scratchRect, elementIndex + 1,
				bar);
		boxes.add(box);
		if (fracPlaceholder == null) {
			fracPlaceholder = box;
		}

		// Nested fractions draw a thinner outline.
		p.setStrokeWidth(fractionStack.size() > 1 ? 2f : 3f);
		canvas.drawRect(bar, p);
		if (cursorIndex == elementIndex + 1) {
			cursorX = penX;
		}

		// increase pen position
		penX += bar.width() * 1.2;
		return bar;
	}

	/**
	 * Reserves room for a missing exponent. It advances elementIndex first, adds a hit box half as
	 * wide as a half-size A and raised by 0.6 of the text size, and moves penX by the full width;
	 * nothing is drawn.
	 */
	private void addEmptyPlaceholder() {

		float rise = baseline - textSize * 0.6f;
		float riseTextSize = textSize * 0.5f;
		textPaint.setTextSize(riseTextSize);

		float len = textPaint.measureText("A");
		scratchRect.top = rise - riseTextSize;
		scratchRect.bottom = rise;
		scratchRect.left = penX;
		scratchRect.right = penX + len / 2;
		TokenBounds box = new TokenBounds(this, scratchRect, ++elementIndex,
				false);
		boxes.add(box);
		penX += len;
		if (cursorIndex == elementIndex) {
			selectBox(box);
		}
	}

	/**
	 * Maps a bracket level to a colour. It keeps the saturation and value of rgb(200,0,0) and
	 * lowers the hue by 36 degrees per level, so level 1 gives hue 324 and level 5 gives 180.
	 * Repacking the channels with Color.rgb makes the result opaque.
	 */
	public int colorForLevel(float level) {
		float[] hsv = new float[3];
		Color.colorToHSV(Color.rgb(200, 0, 0), hsv);
		hsv[0] = 360 * (1f - level / 10);
		int rgb = Color.HSVToColor(hsv);
		return Color.rgb((rgb & 0xff0000) >> 16, (rgb & 0x00ff00) >> 8,
				(rgb & 0x0000ff) >> 0);
	}

	/**
	 * Select the {@link TokenBounds} containing the position x,y.
	 * 
	 * @param x
	 * @param y
	 * @return the index of the selected box
	 */
	public int selectAt(float x, float y) {
		// Takes the first box, in list order, whose bounds strictly contain the point. If none
		// does, cursorIndex stays as it was but cursorInBox is cleared. The view is redrawn either
		// way.
		cursorInBox = false;
		for (Iterator iter = boxes.iterator(); iter.hasNext();) {
			TokenBounds box = (TokenBounds) iter.next();
			if (box.bounds.left < x && box.bounds.right > x && box.bounds.top < y
					&& box.bounds.bottom > y) {
				selectBox(box);
				break;
			}
		}
		invalidate();
		return cursorIndex;
	}

	/**
	 * Update cursor variables according to position of the given
	 * {@link TokenBounds}.
	 * 
	 * @param box
	 * @return the index of the selected token
	 */
	public int selectBox(TokenBounds box) {
		// During off-screen rendering, selection is disabled and 0 is returned without touching
		// the cursor.
		if (renderWidth != 0) {
			return 0;
		}
		if (box.rect != null) {
			// box is a fraction placeholder
			cursorInBox = true;
			cursorBox = box.rect;
			cursorX = box.bounds.left;

		} else {
			// A box marked selected puts the line cursor at its right edge; other boxes put it at
			// the left edge. The cursor top is lowered by a fifth of the box height.
			cursorX = (box.selected) ? box.bounds.right : box.bounds.left;
			cursorTop = (int) (box.bounds.top + box.bounds.height() * 0.2);
			cursorBottom = (int) box.bounds.bottom;
			cursorInBox = false;
		}
		cursorIndex = box.index;
		return cursorIndex;
	}

	/**
	 * Lays out inputs into a new bitmap of the given size and returns it. The view's buffer,
	 * canvas, height, base size, canvas width and cursor position are restored afterwards, but
	 * boxes, elementIndex, penX, textSize and the stacks keep this pass's values. Exceptions from
	 * layout are swallowed and the error flag is cleared, so a failed render returns whatever was
	 * drawn.
	 */
	public Bitmap renderToBitmap(List inputs, int width, int height) {
		Bitmap savedBitmap = buffer;
		Canvas savedCanvas = canvas;
		int savedHeight = this.height;
		float savedTextsize = baseTextSize;
		int savedWidth = canvasWidth;

		float savedCursor = cursorX;
		int savedTop = cursorTop;
		int savedBottom = cursorBottom;
		buffer = Bitmap.createBitmap(width, height, bitmapConfig);
		canvas = new Canvas(buffer);

		elementIndex = 0;
		penX = 0;
		powerDepth = 0;
		colorIndex = 0;
		nestedFractionDepth = 0;
		cursorInBox = false;
		fractionStack.clear();
		boxes.clear();
		layoutStack.clear();
		fracPlaceholder = null;
		// we set this to the real value when we're finished
		renderWidth = width;
		canvasWidth = width;
		this.height = height;
		// The base size is computed once, from the height of the first render, and reused by every
		// later call.
		if (savedBaseTextSize == -1) {
			computeBaseTextSize();
			savedBaseTextSize = baseTextSize;
		}
		baseTextSize = savedBaseTextSize;
		textSize = baseTextSize * 0.7f;
		try {
			layoutInputs(inputs.listIterator());
		} catch (Exception ex) {
		}
		// clear the error in case an exception occurred while rendering
		error = false;
		// put stuff back
		renderWidth = 0;
		canvasWidth = savedWidth;
		cursorX = savedCursor;
		cursorTop = savedTop;
		cursorBottom = savedBottom;

		Bitmap finalBuffer = buffer;
		buffer = savedBitmap;
		canvas = savedCanvas;
		this.height = savedHeight;
		baseTextSize = savedTextsize;
		return finalBuffer;
	}

	/**
	 * Reads the numberFormat preference and takes the separators from fixed positions in a
	 * formatted 1234567.89. For a 12-character string such as 1.234.567,89, position 1 gives the
	 * grouping separator and position 9 the decimal separator. Auto formats the number with the
	 * default locale; a string of any other length, or a failed format, falls back to comma and
	 * point.
	 */
	public void loadNumberFormat() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		String format = preferences.getString("numberFormat", "Auto");
		if (format.equals("Auto")) {
			try {
				format = NumberFormat.getNumberInstance().format(1234567.89);
			} catch (Exception ignored) {
			}
		}
		if (format != null && format.length() == 12) {
			groupingSeparator = "" + format.charAt(1);
			decimalSeparator = "" + format.charAt(9);

		} else {
			groupingSeparator = ",";
			decimalSeparator = ".";
		}
	}

	/**
	 * Draws a run of digits that uses '.' as its decimal point, shown with the locale separators.
	 * The whole part is drawn in groups of three alternating between textPaint and altPaint, then
	 * the decimal separator, then the decimals in one run. Each character of the string, the point
	 * included, gets two hit boxes the way drawToken gives them.
	 */
	protected void drawNumber(String number) {

		int pointPosition = number.indexOf('.');
		String decimals = null;
		Paint separatorPaint;
		// replaced by dimPaint when the separator is a comma
		separatorPaint = textPaint;
		Paint commaPaint = textPaint;
		float startX = penX, commaLength = 0;
		textPaint.setTextSize(textSize);
		altPaint.setTextSize(textSize);
		float offset = 0, dotOffset = 0;
		Rect r = new Rect();
		// A comma separator is drawn at half size in dimPaint and lifted by 30% of its own glyph
		// height.
		if (groupingSeparator.equals(",")) {
			dimPaint.setTextSize(textSize * 0.5f);
			commaPaint = dimPaint;
			commaPaint.getTextBounds(groupingSeparator, 0, 1, r);
			offset = 0.3f * r.height();
		}
		if (decimalSeparator.equals(",")) {
			dimPaint.setTextSize(textSize * 0.5f);
			separatorPaint = dimPaint;
			separatorPaint.getTextBounds(decimalSeparator, 0, 1, r);
			dotOffset = 0.3f * r.height();
		}
		commaLength = commaPaint.measureText(groupingSeparator, 0, 1);
		float numberLength = textPaint.measureText(number);
		// When the number does not fit, the buffer grows. If it still does not fit outside
		// off-screen rendering, the error flag is set and nothing is drawn.
		if (penX + numberLength <= canvasWidth) {
		} else {
			if (!growBuffer()) {
				error = true;
				return;
			} else {
				if (renderWidth == 0 && canvasWidth < numberLength + penX) {
					error = true;
					return;
				}
			}
		}

		String[] parts;
		// draw whole numbers
		if (pointPosition != -1) {
			String whole = number.substring(0, pointPosition);
			decimals = number.substring(pointPosition + 1);
			parts = splitGroups(whole);
		} else {
			parts = splitGroups(number);
		}
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				canvas.drawText(groupingSeparator, penX, baseline - offset,
						commaPaint);
				penX += commaLength;
			}
			float length = textPaint.measureText(parts[i]);
			Paint p;
			p = i % 2 == 0 ? textPaint : altPaint;
			canvas.drawText(parts[i], penX, baseline, p);
			penX += length;
		}

		if (pointPosition != -1) {

			canvas.drawText(decimalSeparator, penX, baseline - dotOffset,
					separatorPaint);
			penX += textPaint.measureText(decimalSeparator);
			// draw decimals
			canvas.drawText(decimals, penX, baseline, textPaint);
			penX += textPaint.measureText(decimals);
		}
		// Box positions are worked out from the string, adding the comma width before digit j when
		// j is a multiple of three places from the point. For 12345, pointPosition is 5 and
		// residue 2, so the box for j=2 (the 3) takes in the comma, matching 12,345.
		pointPosition = pointPosition == -1 ? number.length() : pointPosition;
		int residue = pointPosition % 3;

		for (int i = 1, j = 0, l = number.length(); i <= l; i++) {

			float w = textPaint.measureText(number.substring(j, j + 1));
			scratchRect.top = baseline - textSize;
			scratchRect.bottom = baseline;
			scratchRect.left = startX;
			scratchRect.right = startX + w / 2;
			// add digit before , (if any)
			if (pointPosition > 3 && j != 0 && j % 3 == residue
					&& j < pointPosition) {
				scratchRect.right += commaLength;
				startX += commaLength;
			}
			startX += w;
			TokenBounds box = new TokenBounds(this, scratchRect,
					elementIndex, false);
			boxes.add(box);
			if (cursorIndex == elementIndex) {
				selectBox(box);
			}
			elementIndex++;

			scratchRect.left = scratchRect.right;
			scratchRect.right = startX;
			box = new TokenBounds(this, scratchRect, elementIndex, true);
			boxes.add(box);
			if (cursorIndex == elementIndex) {
				selectBox(box);
			}
			j++;
		}
	}

	/**
	 * Main layout loop. It takes inputs from the iterator, drawing each at penX and adding hit
	 * boxes, until the list ends, a width limit is hit, an unhandled type appears, or a bracket or
	 * fraction opened before this call closes. Bracketed groups re-enter it recursively, so all
	 * position state lives in fields rather than locals.
	 */
	public void layoutInputs(ListIterator iterator) {
		if (inputs == null || canvas == null)
			return;
		canvas.getClipBounds();

		// Levels at entry. A recursive call returns when colorIndex drops below its starting
		// value, that is, when the bracket that began the call closes.
		int startColorIndex = colorIndex;
		int startNestedFractionDepth = nestedFractionDepth;
		// A penX of 0 marks a fresh pass: the buffer is cleared, the root pair is pushed, and the
		// cursor is parked at x=3, the value relayout checks to see whether any box claimed the
		// cursor. A recursive call instead resumes from the innermost pair.
		if (penX == 0) {
			canvas.drawRect(0, 0, canvasWidth, height, backgroundPaint);
			baseline = height * 0.9f;
			layoutStack.add(new EditorPoint(this, baseline, textSize));

			cursorX = 3;

			cursorTop = (int) (baseline - textSize);
			cursorBottom = (int) baseline;
		} else {
			baseline = ((EditorPoint) layoutStack.peek()).x;
			textSize = ((EditorPoint) layoutStack.peek()).y;
		}
		if (plotMode && penX == 0) {
			drawFunctionHeader();
		}
		// Off-screen rendering stops past renderWidth except inside a fraction, so fractions are
		// finished before stopping. Fixed-width editors stop past their canvas.
		while (iterator.hasNext()
				&& (renderWidth == 0 || penX <= renderWidth || nestedFractionDepth != 0)
				&& (!fixedWidth || penX <= canvasWidth)) {
			Input input = (Input) iterator.next();
			switch (input.type) {
			case PERCENTAGE:
				drawToken(input.id.str(), specialPaint);
				break;
			case FACTORIAL:
				drawToken("!", specialPaint);
				break;
			case OPEN: {
				// Fraction start: the size shrinks to 55%, the outer pair is pushed for the
				// denominator, a gap box is added, the baseline rises by the new size, and the
				// numerator pair is pushed. With textSize 40 and baseline 90, the numerator is set
				// at size 22 on baseline 68, and the denominator keeps baseline 90.
				if (input.id == ID.OPEN_NUMERATOR) {
					nestedFractionDepth++;
					textSize *= 0.55f;
					layoutStack.add(new EditorPoint(this, baseline, textSize));
					addGapBox(baseline, textSize, true);
					baseline -= textSize;
					layoutStack.add(new EditorPoint(this, baseline, textSize));

					fractionStack.push(new CharLayout(this, penX, baseline,
							baseline + textSize, boxes.size()));
					// Peeks at the next input, which must exist, to draw a square for an empty
					// numerator, then steps back so the loop handles that input.
					Input next = (Input) iterator.next();

					if (next.id == ID.CLOSE_NUMERATOR) {
						RectF bar = addFractionBar();
						if (cursorIndex == elementIndex + 1) {
							cursorInBox = true;
							cursorBox = bar;
						}
					}
					iterator.previous();
					elementIndex++;
					break;
				} else if (input.id == ID.OPEN_DENUMERATOR) {
					// The denominator reuses the outer baseline, left on top of layoutStack once
					// the numerator pair was popped, and restarts at the fraction's start x below
					// the numerator.
					baseline = ((EditorPoint) layoutStack.peek()).x;
					CharLayout charLayout = (CharLayout) fractionStack.peek();
					charLayout.denominatorFirst = boxes.size();
					penX = charLayout.startX;
					// The clip keeps denominator drawing out of the numerator area above. This
					// save is restored at CLOSE_DENUMERATOR.
					canvas.save();
					Input next = (Input) iterator.next();
					if (next.id == ID.CLOSE_DENUMERATOR) {
						RectF bar = addFractionBar();
						if (cursorIndex == elementIndex + 1) {
							// the fraction bar displays the cursor
							cursorInBox = true;
							cursorBox = bar;
						}
					} else {
						canvas.clipRect(penX, baseline - textSize, canvasWidth,
								height);
					}
					iterator.previous();
					elementIndex++;
					break;
				}

				parenPaint.setColor(colorForLevel(colorIndex));
				colorIndex++;
				drawToken(input.id.str(), parenPaint);
				break;
			}
			case FUNC:
				drawToken(input.id.str(), funcPaint);
				break;

			case CLOSE: {
				if (input.id == ID.CLOSE_NUMERATOR) {

					// Pops the numerator pair to return to the denominator baseline, and records
					// where the numerator's boxes and pixels end.
					baseline = ((EditorPoint) layoutStack.pop()).x;
					CharLayout charLayout = (CharLayout) fractionStack.peek();
					charLayout.numeratorLast = boxes.size() - 1;
					charLayout.numeratorEndX = penX;
					elementIndex++;
					break;
				} else if (input.id == ID.CLOSE_DENUMERATOR) {

					canvas.restore();
					CharLayout charLayout = (CharLayout) fractionStack.peek();
					charLayout.denominatorLast = boxes.size() - 1;
					int start = charLayout.startX, mark = charLayout.numeratorEndX;

					// Centres the narrower part under the wider one by shifting it right by half
					// the width difference. With the fraction starting at x=0, a numerator ending
					// at x=100 and a denominator ending at x=40, the denominator moves 30 pixels
					// and penX jumps to 100.
					if (penX > mark) {
						shiftNumerator(start - 1, 0, penX - start,
								(int) charLayout.top, (penX - mark) / 2,
								charLayout.numeratorFirst, charLayout.numeratorLast);
						mark = penX;
					} else if (penX != mark) {
						shiftDenominator(start - 1, (int) charLayout.top, penX
								- start, (int) (charLayout.bottom - charLayout.top),
								(mark - penX) / 2, charLayout.denominatorFirst,
								charLayout.denominatorLast);
						penX = mark;
					}
					// The line sits one text height above the denominator baseline, between the
					// two parts. The fraction's pair is then popped, a gap box marks the position
					// after it, and the enclosing text size comes back from the stack.
					drawHorizontalLine(start, penX, baseline - textSize);
					layoutStack.pop();
					nestedFractionDepth--;
					elementIndex++;
					addGapBox(baseline, textSize, false);
					textSize = ((EditorPoint) layoutStack.peek()).y;
					fractionStack.pop();
					// is this a trailing parenthesis?
					if (startNestedFractionDepth == nestedFractionDepth
							&& powerDepth > 0) {
						// Inside an exponent, a fraction that closes back to the depth this call
						// started at ends the call, so the exponent stops after the fraction.
						return;
					}
					break;
				}
				// Closing bracket: the level drops first so it gets its opening bracket's colour.
				// Dropping below the entry level returns to the caller that drew the opening
				// bracket.
				colorIndex--;
				parenPaint.setColor(colorForLevel(colorIndex));
				drawToken(input.id.str(), parenPaint);
				if (startColorIndex > colorIndex) {
					return;
				}
				break;
			}

			case POWER:
				// A power followed directly by a closing bracket, or by nothing, gets an empty
				// placeholder. Otherwise layoutTerms lays out the exponent at half size, raised by
				// 0.6 of the current size: size 40 on baseline 90 gives size 20 on baseline 66.
				// layoutTerms lowers powerDepth again when it finishes.
				if (iterator.hasNext()) {
					Input next = (Input) iterator.next();
					if (next.type == btype.CLOSE) {
						iterator.previous();
						// ^)
						addEmptyPlaceholder();
					} else {

						iterator.previous();
						elementIndex++;
						powerDepth++;
						baseline -= textSize * 0.6f;
						textSize = (float) (textSize * 0.5);

						layoutStack.push(new EditorPoint(this, baseline,
								textSize));
						layoutTerms(iterator);

						layoutStack.pop();
						textSize = ((EditorPoint) layoutStack.peek()).y;
						baseline = ((EditorPoint) layoutStack.peek()).x;

					}
				} else {
					addEmptyPlaceholder();
				}
				break;
			case SIGN: {
				// A minus sign is drawn; a plus sign only takes up a cursor index.
				if (input.data == -1) {
					drawToken("-", textPaint);
				} else {
					elementIndex++;
				}
				break;
			}
			case DIGIT:
			case DOT: {
				// Gathers the whole run of digits and points so drawNumber can group it, then
				// steps back onto the first input not in the run.
				String number = input.id.str();
				while (iterator.hasNext()) {
					Input next = (Input) iterator.next();
					if (next.type == btype.DIGIT || next.type == btype.DOT) {
						number += next.id.str();
					} else {
						iterator.previous();
						break;
					}
				}
				drawNumber(number);
				break;
			}
			case OP:
				drawToken(input.id.str(), opPaint);
				break;

			case CONST:
				drawToken(input.id.str(), constPaint);
				break;
			default:
				// Any other input type ends the pass.
				return;
			}
		}
	}

	/**
	 * Lays out a sign inside an exponent. A minus is drawn, while a plus only advances
	 * elementIndex. A bracket after the sign is drawn too, raising colorIndex, and layoutInputs
	 * then runs until that bracket closes; any other input is stepped back over for the caller.
	 */
	public void layoutSign(ListIterator iterator, Input input) {
		elementIndex++;
		if (iterator.hasNext()) {
			Input next = (Input) iterator.next();
			if (next.type == btype.OPEN) {
				if (input.data == -1) {
					elementIndex--;
					// - (...)
					drawToken(input.id.str(), textPaint);
				}
				parenPaint.setColor(colorForLevel(colorIndex));
				drawToken(next.id.str(), parenPaint);
				colorIndex++;
				layoutInputs(iterator);
			} else {
				iterator.previous();
				if (input.data == -1) {
					elementIndex--;
					drawToken(input.id.str(), textPaint);
				}
			}
		} else {
			if (input.data == -1) {
				elementIndex--;
				drawToken(input.id.str(), textPaint);
			}
		}
	}

	/**
	 * Replaces the content and cursor index and lays out again, with adjustSize choosing the
	 * fitted text size. A layout exception sets the error flag and returns false instead of
	 * propagating.
	 */
	public boolean setExpression(List inputs, int index, boolean adjustSize) {
		boolean success = true;
		removeCallbacks(invalidator);
		post(invalidator);
		this.inputs = inputs;
		this.cursorIndex = index;
		try {
			relayout(adjustSize);
		} catch (Exception ex) {
			error = true;
			success = false;
		}
		return success;
	}

	/**
	 * Setup shared by every constructor: separators, the RGB_565 bitmap format, stacks and lists,
	 * a 100000-entry scratch array for the shift methods, and one paint per token kind. parenPaint
	 * gets no colour here because layoutInputs sets it for each bracket level.
	 */
	public void init() {
		loadNumberFormat();
		bitmapConfig = Bitmap.Config.RGB_565;
		layoutStack = new Stack();
		inputs = new ArrayList();
		scratchRect = new RectF();
		textPaint = new Paint();
		pixels = new int[100000];
		textPaint.setColor(Color.rgb(68, 68, 68));
		textPaint.setStrokeWidth(3);
		textPaint.setAntiAlias(true);

		opPaint = new Paint();
		opPaint.setColor(Color.rgb(255, 153, 0));
		opPaint.setStrokeWidth(3);
		opPaint.setAntiAlias(true);

		accentPaint = new Paint();
		accentPaint.setColor(Color.rgb(216, 0, 66));
		accentPaint.setStrokeWidth(3);
		accentPaint.setAntiAlias(true);

		funcPaint = new Paint();
		funcPaint.setColor(Color.rgb(38, 47, 151));
		funcPaint.setStrokeWidth(1);
		funcPaint.setAntiAlias(true);

		parenPaint = new Paint();

		parenPaint.setStrokeWidth(3);
		parenPaint.setAntiAlias(true);

		constPaint = new Paint();
		constPaint.setColor(Color.rgb(0, 153, 51));
		constPaint.setStrokeWidth(3);
		constPaint.setAntiAlias(true);

		fracPaint = new Paint();
		fracPaint.setColor(Color.rgb(0, 153, 51));
		fracPaint.setStrokeWidth(3.0f);
		fracPaint.setStyle(Paint.Style.STROKE);
		fracPaint.setAlpha(200);
		fracPaint.setAntiAlias(true);

		altPaint = new Paint();
		altPaint.setColor(Color.rgb(114, 114, 114));
		altPaint.setTextSize(50);
		altPaint.setStrokeWidth(3);
		altPaint.setAntiAlias(true);

		dimPaint = new Paint();
		dimPaint.setColor(Color.rgb(102, 102, 102));
		dimPaint.setTextSize(50);
		dimPaint.setStrokeWidth(0);
		dimPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(102, 102, 102));
		linePaint.setAlpha(255);
		linePaint.setTextSize(50);
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(true);

		specialPaint = new Paint();
		specialPaint.setColor(Color.rgb(148, 21, 144));
		specialPaint.setTextSize(50);
		specialPaint.setStrokeWidth(3);
		specialPaint.setAntiAlias(true);

		cursorPaint = new Paint();
		cursorPaint.setColor(Color.RED);
		cursorPaint.setAlpha(100);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		fractionStack = new Stack();
		boxes = new ArrayList();
		cursorInBox = false;
		removeCallbacks(invalidator);
		post(invalidator);
	}

	/**
	 * Lays out an exponent. It takes inputs that can continue a term (brackets, powers, constants,
	 * signs, functions, digits, points and factorials) and stops at the first other input,
	 * stepping back so the caller sees it. For 2^3+4 the exponent is 3 and + ends it; for 2^(3+4)
	 * the bracket hands over to layoutInputs until it closes. Nested powers recurse at half size
	 * again, and powerDepth is lowered once on exit.
	 */
	public void layoutTerms(ListIterator iterator) {
		while (iterator.hasNext()) {
			Input input = (Input) iterator.next();
			if (input.type == btype.OPEN || input.type == btype.POWER
					|| input.type == btype.CONST || input.type == btype.SIGN
					|| input.type == btype.FUNC || input.type == btype.DIGIT
					|| input.type == btype.DOT
					|| input.type == btype.FACTORIAL) {
				if (input.type == btype.CONST) {
					drawToken(input.id.str(), constPaint);
				} else if (input.type == btype.POWER) {
					powerDepth++;
					if (iterator.hasNext()) {

						elementIndex++;
						baseline -= textSize * 0.6f;
						textSize = (float) (textSize * 0.5);
						layoutStack.push(new EditorPoint(this, baseline,
								textSize));
						layoutTerms(iterator);
						layoutStack.pop();
						baseline = ((EditorPoint) layoutStack.peek()).x;
						textSize = ((EditorPoint) layoutStack.peek()).y;
					} else {
						addEmptyPlaceholder();
					}

				} else if (input.type == btype.SIGN) {
					layoutSign(iterator, input);
				} else if (input.type == btype.OPEN) {
					// Rewinding lets layoutInputs see OPEN_NUMERATOR itself and build the whole
					// fraction. An ordinary bracket is drawn and raises colorIndex here, as in
					// layoutSign, so layoutInputs returns at the bracket that closes it.
					if (input.id == ID.OPEN_NUMERATOR)
						iterator.previous();
					else {
						parenPaint.setColor(colorForLevel(colorIndex));
						drawToken(input.id.str(), parenPaint);
						colorIndex++;
					}
					layoutInputs(iterator);
				} else if (input.type == btype.DIGIT) {
					String number = input.id.str();
					while (iterator.hasNext()) {
						Input next = (Input) iterator.next();
						if (next.type == btype.DIGIT || next.type == btype.DOT) {
							number += next.id.str();
						} else {
							iterator.previous();
							break;
						}
					}
					drawNumber(number);
				} else if (input.type == btype.FACTORIAL) {
					drawToken(input.id.str(), textPaint);
				} else if (input.type == btype.FUNC) {
					drawToken(input.id.str(), funcPaint);
				} else if (input.type == btype.DOT) {
					drawToken(input.id.str(), textPaint);
				}
			} else {
				iterator.previous();
				break;
			}
		}
		powerDepth--;
	}

	/**
	 * Splits a digit string into groups of three from the right, with any shorter group first.
	 * 1234567 gives 1, 234, 567 and 123456 gives 123, 456; strings under four characters come back
	 * whole.
	 */
	protected String[] splitGroups(String numberString) {
		int length = numberString.length();
		String[] parts;
		if (length < 4) {
			parts = new String[] { numberString };
		} else {
			int splits = length / 3, remainder = length % 3, start = 0, end = 0;
			if (remainder != 0) {
				splits++;
				parts = new String[splits];
				parts[0] = numberString.substring(0, remainder);
				start = 1;
				end = remainder;
			} else {
				parts = new String[splits];
			}
			for (int j = start; j < splits; j++) {
				parts[j] = numberString.substring(end, end += 3);
			}
		}
		return parts;
	}

	/**
	 * Grows the buffer once the view width comes within 250 pixels of the canvas width, and
	 * returns false only when growth fails.
	 */
	public boolean ensureRoom() {
		if (viewWidth < canvasWidth - 250)
			return true;

		if (!growBuffer()) {
			return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Widens the buffer by up to 2000 pixels plus padding, copying the old image and blanking the
	 * new strip. On OutOfMemoryError it halves the increment and retries, trying 2000, 1000 and
	 * 500 before returning false at 250. During off-screen rendering it returns true without
	 * changing anything. The canvas field is replaced by one on the new bitmap.
	 */
	@SuppressLint("NewApi")
	public boolean growBuffer() {
		{
			if (renderWidth != 0)
				return true;
		}
		Bitmap b = null;
		int newWidth = 2000;
		int oldWidth = canvasWidth;
		while (newWidth > 300) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				b = Bitmap.createBitmap(canvasWidth + newWidth + padding,
						height, bitmapConfig);
				break;
			} catch (OutOfMemoryError outOfMemory) {
				System.gc();
				newWidth = newWidth / 2;
			}
		}
		if (newWidth <= 300)
			return false;
		canvasWidth += newWidth + padding;
		canvas = new Canvas(b);
		canvas.drawBitmap(buffer, 0, 0, backgroundPaint);
		canvas.drawRect(oldWidth, 0, canvasWidth, height, backgroundPaint);

		buffer = b;
		return true;
	}

	public void selectLast() {
		if (boxes.size() > 0) {
			selectBox((TokenBounds) boxes.get(boxes.size() - 1));
		}
	}

	public void selectFirst() {
		if (boxes.size() > 0) {
			selectBox((TokenBounds) boxes.get(0));
		}
	}

	public Bitmap getBitmap() {
		return buffer;
	}

	public float getCursorDrawPosition() {
		return cursorX;
	}

	public float getCursorPos() {
		return cursorX;
	}

	public boolean getCursorPower() {
		return cursorPower;
	}

	public String getDotString() {
		// Separators are loaded on first use if they are not yet set.
		if (decimalSeparator == null) {
			loadNumberFormat();
		}
		return decimalSeparator;
	}

	public TokenBounds getFracPlaceHolderGlyph() {
		return fracPlaceholder;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onDraw(Canvas canvas) {
		// Switches to a software layer whenever hardware acceleration is active.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			if (canvas.isHardwareAccelerated()) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			if (isHardwareAccelerated())
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		super.onDraw(canvas);
		// Draws only a message when error is set. Otherwise it paints the background, then the
		// buffer, then the cursor, either as the placeholder square or as a 3-pixel bar.
		if (error) {
			canvas.drawText("Sorry, something weird happened :|", 0, height - 5,
					textPaint);
		} else if (buffer != null) {
			canvas.drawRect(0, 0, viewWidth, height, backgroundPaint);
			canvas.drawBitmap(buffer, 0, 0, backgroundPaint);

			if (showCursor) {
				if (cursorInBox) {
					canvas.drawRect(cursorBox, cursorPaint);
				} else {
					canvas.drawRect(cursorX, cursorTop, cursorX + cursorWidth,
							cursorBottom, cursorPaint);
				}
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Takes the height from the spec and recreates the buffer when there is none or the height
		// has changed. It then recomputes the base text size for that height and lays out again,
		// and relayout sets the width to the content width plus padding. An allocation failure
		// sets error and measures just wide enough for the error text.
		int oldheight = this.height;

		this.height = MeasureSpec.getSize(heightMeasureSpec);
		if (this.height > 0) {
			if (buffer == null || oldheight != this.height) {
				// The buffer keeps canvasWidth plus 20 pixels of padding, so it starts wider than
				// the content.
				this.padding = 20;
				// important:
				// buffer is initially larger than the screen to avoid resizing
				// it
				// every time a number or something is added
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
					buffer = Bitmap.createBitmap(canvasWidth + padding,
							this.height, bitmapConfig);
				} catch (OutOfMemoryError e) {
					System.gc();
					error = true;
					setMeasuredDimension(
							(int) textPaint
									.measureText("Error: Device is out of memory"),
							this.height);
					return;
				}
			}

			computeBaseTextSize();

			this.viewWidth = canvasWidth + padding;
			canvas = new Canvas(buffer);
			if (inputs != null) {
				relayout(false);
			}
		}

		setMeasuredDimension(viewWidth, this.height);
	}

	public void setContent(String text) {
		// Draws plain text as a single token at the left of the buffer and sizes the view to it,
		// with the cursor hidden and the blinker stopped.
		removeCallbacks(invalidator);
		showCursor = false;
		elementIndex = 0;
		penX = 0;
		powerDepth = 0;
		colorIndex = 0;
		nestedFractionDepth = 0;
		cursorInBox = false;
		textSize = baseTextSize * 0.7f;
		baseline = height * 0.9f;
		textPaint.setTextSize(textSize);
		float desiredWidth = textPaint.measureText(text);
		canvas.drawRect(0, 0, desiredWidth, height, backgroundPaint);
		drawToken(text, textPaint);
		setMeasuredDimension((int) desiredWidth, height);
	}

	public void setCursorPower(boolean power) {
		cursorPower = power;
	}

	public void setMaxWidth(int screenWidth) {
		this.maxWidth = screenWidth;
	}

	public void setPlotMode(boolean mode) {
		this.plotMode = mode;
	}

	private void shiftNumerator(int l, int t, int w, int h, int dr, int first,
			int last) {

		// Moves a numerator right by dr pixels, like shiftDenominator but reading from one pixel
		// below t. For a fraction inside another, the region becomes the band from the enclosing
		// fraction's top down to this fraction's top.
		if (fractionStack.size() > 1) {
			CharLayout parent = (CharLayout) fractionStack.get(fractionStack
					.size() - 2);
			CharLayout current = (CharLayout) fractionStack.get(fractionStack
					.size() - 1);
			int pStart = (int) parent.top, tStart = (int) current.top;
			if (tStart > pStart) {
				h = tStart - pStart;
				t = pStart;
			}
		}
		if (h * w + w >= pixels.length) {
			pixels = new int[(int) (h * w * 1.5)];
		}
		// row stride of the copied area; limited to the canvas when rendering
		int stride;
		// During off-screen rendering, a region wider than the canvas is cut to the canvas and
		// read with the canvas width as row stride.
		if (renderWidth != 0 && w > canvasWidth) {
			stride = canvasWidth;
			w = stride - l;
		} else {
			stride = w;
		}

		buffer.getPixels(pixels, 0, stride, l, t + 1, w, h + 1);
		canvas.drawRect(l, t, l + stride + 1, t + h + 1, backgroundPaint);
		int w2 = stride;
		// should not happen when rendering a plot
		if (buffer.getWidth() < l + stride + dr) {
			if (renderWidth != 0) {
				w2 = renderWidth - l - dr;
			} else {
				if (!growBuffer()) {
					error = true;
					return;
				}
			}
		}

		buffer.setPixels(pixels, 0, stride, l + dr, t + 1, w2, h + 1);
		// move cursor
		if (cursorX >= l && cursorX <= l + stride && cursorTop >= t
				&& cursorBottom <= t + h) {
			cursorX += dr;
		}

		TokenBounds box;
		// Hit boxes are adjusted as in shiftDenominator, except that a single box now ends at
		// penX.
		if (first == last) {
			box = (TokenBounds) boxes.get(first);
			box.bounds.left = l;
			box.bounds.right = penX;
			box.rect.offset(dr, 0);

		} else {
			box = new TokenBounds(this, (TokenBounds) boxes.get(first));
			box.selected = true;
			box.bounds.right += dr - box.bounds.width();

			boxes.add(first, box);
			for (int i = first + 1, len = last + 1; i <= len; i++) {
				box = (TokenBounds) boxes.get(i);
				if (box.rect != null) {
					box.rect.offset(dr, 0);
				}
				box.bounds.offset(dr, 0);
			}
			box = new TokenBounds(this, box);
			box.bounds.left += box.bounds.width();
			box.bounds.right += dr;
			boxes.add(box);
		}
	}

	/**
	 * Uses a binary search to find the largest text size whose bounds fit
	 * into the height of the view.
	 */
	private void computeBaseTextSize() {

		// Measures a sample with a superscript and a subscript so both raised and lowered glyphs
		// count, narrowing the range until it is under half a pixel wide; vMin ends as the largest
		// size found to fit.
		float vMax = height - getPaddingTop() - getPaddingBottom(), vMin = 2, available = vMax;
		Rect rect = new Rect();

		while (vMax - vMin > 0.5f) {
			float textSize = (vMax + vMin) / 2f;
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds("1² 1₂", 0, "1² 1₂".length(), rect);
			if (rect.height() > available) {
				vMax = textSize;
			} else {
				vMin = textSize;
			}
		}
		baseTextSize = vMin;
		// Below 10 pixels the search is treated as failed and the full view height is used
		// instead.
		if (baseTextSize < 10)
			baseTextSize = height;
	}

	private void relayout(boolean freeze) {

		// Resets all per-pass state and lays out the whole input list, with freeze choosing the
		// fitted size over the default 70% of the base size.
		if (freeze) {
			textSize = fitNumberSize();
		} else {
			textSize = baseTextSize * 0.7f;
		}

		elementIndex = 0;
		penX = 0;
		powerDepth = 0;
		colorIndex = 0;
		nestedFractionDepth = 0;
		cursorInBox = false;
		fractionStack.clear();
		boxes.clear();
		layoutStack.clear();
		fracPlaceholder = null;
		// disables wrapping
		renderWidth = 0;
		layoutInputs(inputs.listIterator());
		// If nothing claimed the cursor, so it is still at x=3 and outside a placeholder, it snaps
		// to the first box for index 0 and to the last box otherwise. This happens only when the
		// pass advanced elementIndex.
		if (elementIndex != 0 && cursorX == 3 && !cursorInBox) {
			if (cursorIndex == 0) {
				selectBox((TokenBounds) boxes.get(0));
			} else {
				selectBox((TokenBounds) boxes.get(boxes.size() - 1));
			}
		}
		// The view is sized to the content plus padding rather than to the buffer.
		this.viewWidth = penX + padding;
		setMeasuredDimension(viewWidth, this.height);
	}

}
