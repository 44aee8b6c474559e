/*
 * Draws numbers on the display as rows of a repeated bitmap, one bitmap per digit, while
 * separators are still drawn as text. drawNumber picks a bitmap scaled to the current text size
 * and grows the buffer if the row may not fit. It then draws the grouped integer digits and the
 * decimals, and records TokenBounds boxes so that cursor positions map onto the drawn row. It uses
 * the canvas, paints, pen position and box list inherited from DisplayEditor.
 */
package com.zalvetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.hodorcalculator.R;

import java.util.List;

/** Display model editor */
public class HodorDisplayEditor extends DisplayEditor {
	
	Bitmap hodorBitmap;
	
	/** Default constructor. */
	public HodorDisplayEditor(Context context) {
		super(context);
		computeBaseTextSize();
	}

	public HodorDisplayEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		computeBaseTextSize();
	}

	/** Constructor taking a model. */	
	public HodorDisplayEditor(List model, int width, int height, Context c) {
		super(model, width, height, c);
		computeBaseTextSize();
	}

	public HodorDisplayEditor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		computeBaseTextSize();
	}
	
	// Picks the largest bitmap whose size step lies below the given text size.
	private Bitmap selectBitmapForSize(float size) {
		// sizes and resources are parallel arrays and must keep the same length and order.
		int[] sizes = {20,30,40,50,60,80,100,120,140,160,180,200,225,256,320,350,375,400,425,450,475,500};
		int[] resources = {R.drawable.hodor20,R.drawable.hodor30,R.drawable.hodor40,R.drawable.hodor50,R.drawable.hodor60,R.drawable.hodor80,R.drawable.hodor100,R.drawable.hodor120,R.drawable.hodor140,R.drawable.hodor160,R.drawable.hodor180,R.drawable.hodor200,R.drawable.hodor225,R.drawable.hodor256,R.drawable.hodor320,R.drawable.hodor350,R.drawable.hodor375,R.drawable.hodor400,R.drawable.hodor425,R.drawable.hodor450,R.drawable.hodor475,R.drawable.hodor500};
		// Picks the index just before the first step larger than size. For size 45 the first
		// larger step is 50 at index 3, so the 40 bitmap is used. Sizes under 20 use the smallest
		// bitmap, and sizes of 500 or more use the largest.
		int i = sizes.length;
		for (int j = 0; j < sizes.length; j++){
			if (sizes[j] > size){
				i = j;
				break;
			}
		}
		if (i > 0)
			i--;
		BitmapFactory.Options options = new BitmapFactory.Options();
		return BitmapFactory.decodeResource(getResources(), resources[i], options);
	}
	
	private void computeBaseTextSize() {
	}
	
	@Override
	protected void drawNumber(String number) {
		// The bitmap is decoded again from resources on every drawNumber call.
		hodorBitmap = selectBitmapForSize(textSize);
		int deciPt;
		String intPart;
		String decPart = null;
		deciPt = number.indexOf('.');
		Paint paint = textPaint;
		Paint commaPaint = paint;
		float baseLine = baseline;
		float posX =  penX;

		textPaint.setTextSize(textSize);
		altPaint.setTextSize(textSize);
		Rect txtRect = new Rect();
		float extraCommaHeight = 0;
		float extraDecimalHeight = 0;
		// A comma separator is drawn at half size with dimPaint and raised by 30% of its height;
		// the decimal branch below shares the same dimPaint.
		if (groupingSeparator.equals(",")){
			dimPaint.setTextSize(textSize * 0.5f);
			commaPaint = dimPaint;
			commaPaint.getTextBounds(groupingSeparator, 0, 1, txtRect);
			extraCommaHeight = txtRect.height() * 0.3F;
		}
		if (decimalSeparator.equals(",")){
			dimPaint.setTextSize(textSize * 0.5f);
			paint = dimPaint;
			paint.getTextBounds(decimalSeparator, 0, 1, txtRect);
			extraDecimalHeight = txtRect.height() * 0.3F;
		}

		float commaWidth = commaPaint.measureText(groupingSeparator, 0, 1);
		float charIncr = hodorBitmap.getWidth();
		// The fit check uses the bitmap width per digit plus 200 pixels of slack. If the buffer
		// cannot grow, or still cannot fit one digit while renderWidth is 0, error is set and
		// nothing is drawn.
		if((penX + (number.length() * charIncr + 200)) > canvasWidth)
		{
			if(!growBuffer()) {
				error = true;
				return;
			}

			if(renderWidth == 0 && canvasWidth < (penX + charIncr)) {
				error = true;
				return;
			}
		}

		String[] intParts;
		if(deciPt != -1) {
			intPart = number.substring(0, deciPt);
			// decPart keeps the separator at index 0, which is why the decimal loop starts at 1.
			decPart = number.substring(deciPt);
			intParts = splitGroups(intPart);
		} else {
			intParts = splitGroups(number);
		}
		
		
		// Subtracting the bitmap height from the baseline puts the bitmap's bottom edge on the
		// baseline.
		int yOffset = hodorBitmap.getHeight();
		// Print the numbers before the decimal point (or the whole number if there is no decimal point)
		for (int i = 0; i < intParts.length; i++) {
			if (i > 0){
				// Print a comma
				canvas.drawText(groupingSeparator, penX, baseLine - extraCommaHeight, commaPaint);
				penX = (int) (penX + commaWidth);
			}
			for (int j = 0; j < intParts[i].length(); j++) {
				canvas.drawBitmap(hodorBitmap, penX, baseLine - yOffset, altPaint);
				penX = (int) (penX + charIncr);
			}
		}

		// Print the numbers after the decimal point (if there is one)
		if(deciPt != -1) {
			canvas.drawText(decimalSeparator, penX, baseLine - extraDecimalHeight, paint);
			// The separator's advance is measured with textPaint even when it was drawn with the
			// smaller dimPaint.
			penX = (int) (penX + textPaint.measureText(decimalSeparator));
			for (int i = 1; i < decPart.length(); i++) {
				canvas.drawBitmap(hodorBitmap, penX, baseLine - yOffset, altPaint);
				penX = (int) (penX + charIncr);
			}
		}
		
		int size;
		if(deciPt == -1) {
			size = number.length();
		} else {
			size = deciPt;
		}
		// mod places the group gaps; for example, 12345 has size 5 and mod 2, so comma width is
		// added at j 2, matching 12,345.
		int mod = size % 3;
		int numIndex = number.length();
		// Hit boxes are laid out from posX, separately from penX. Each character gets a left-half
		// box with the current elementIndex and a right-half box with the next index, which the
		// following character's left half reuses.
		for (int j = 0; j < numIndex; j++) {
			float sWidth = (deciPt == j ? textPaint.measureText(decimalSeparator) : charIncr);

			scratchRect.top = baseLine - textSize;
			scratchRect.bottom = baseLine;
			scratchRect.left = posX;
			scratchRect.right = sWidth / 2.0F + posX;
			
        	if(size > 3 &&
        			j != 0 && (j % 3) == mod && j < size) {
        		scratchRect.right += commaWidth;
        		posX += commaWidth;
        	}
        	
			posX += sWidth;

			TokenBounds newBox = new TokenBounds(this, scratchRect, elementIndex,false);
			boxes.add(newBox);
			if (cursorIndex == elementIndex) {
				selectBox(newBox);
			}
			elementIndex++;

			scratchRect.left = scratchRect.right;
			scratchRect.right = posX;
			
			newBox = new TokenBounds(this, scratchRect, elementIndex, true);
			boxes.add(newBox);
			if (cursorIndex == elementIndex) {
				selectBox(newBox);
			}
		}
	}
}
