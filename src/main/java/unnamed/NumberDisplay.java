/*
 * Shows an integer as a row of digit meshes spaced 0.1 apart. The constructor adds eleven hidden
 * meshes per position to the parent, and setValue reveals at most one mesh per position.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

public class NumberDisplay{
	public int value = -1;
	public int maxValue;
	public int digitCount;

	public Mesh[] digits;
	
	private static Transform scratchTransform = new Transform();

	/**
	 * Slot d*11+i holds a copy of template 45+i at position d; maxValue becomes 10^digitCount-1,
	 * e.g. 999 for three digits.
	 */
	public NumberDisplay(int digitCount, float x, float y, Group parent){
		this.digitCount = digitCount;
		digits = new Mesh[11 * this.digitCount];

		for (int d = 0; d < this.digitCount; d++){
			for (int i = 0; i < 11; i++){
				digits[d * 11 + i] = (Mesh)AppInit.templates[45 + i].duplicate();
				digits[d * 11 + i].setTranslation(x + (d * 0.1f), y, 0);
				digits[d * 11 + i].setRenderingEnable(false);

				parent.addChild(digits[d * 11 + i]);
			}
		}

		int mv = 10;
		for (int i = 1; i < this.digitCount; i++){
			mv *= 10;
		}
		maxValue = mv - 1;
	}

	public void setValue(int value, boolean allowNegative){
		if (!allowNegative){
			if (value < 0){
				value = 0;
			}
		}
		
		// An unchanged value skips the redraw; hideAll leaves value as it is, so repeating the
		// same number afterwards keeps every digit hidden.
		if (value == this.value){
			return;
		}
		
		this.value = value;

		for (int i = 0; i < digits.length; i++){
			digits[i].setRenderingEnable(false);
		}

		int remainder = this.value;
		boolean started = false;
		int startDigit, pow;
		
		// A negative number gives its first position to the minus sign, so the magnitude is
		// clamped to fit the rest: with three digits, -150 becomes -99 and pow starts at 10.
		if (remainder < 0){
			if (remainder <= -((maxValue + 1) / 10)){
				remainder = -((maxValue + 1) / 10 - 1);
			}

			remainder = -remainder;
			pow = (maxValue + 1) / 100;
				
			// slot 10 of the first digit holds the minus sign
			digits[10].setRenderingEnable(true);
			startDigit = 1;
		}else{
			if (remainder > maxValue){
				remainder = maxValue;
			}

			startDigit = 0;
			pow = (maxValue + 1) / 10;
		}
		
		for (int d = startDigit; d < digitCount; d++){
			int digit = remainder / pow;

			if (digit < 0 || digit > 9){
				System.err.println("*");
				digit = 0;
			}

			// Leading zeros stay hidden, but the last position always shows, so 0 draws a single 0
			// and 42 in three digits draws blank, 4, 2.
			if (digit != 0 || started || d == digitCount - 1){
				digits[d * 11 + digit].setRenderingEnable(true);
				started = true;
			}

			remainder -= digit * pow;
			pow /= 10;
		}
	}

	public void hideAll(){
		for (int i = 0; i < digits.length; i++){
			digits[i].setRenderingEnable(false);
		}
	}
}
