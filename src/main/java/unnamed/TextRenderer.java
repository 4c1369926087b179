package unnamed;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Draws a line of text as glyph meshes from AppInit.templates, one character width apart. The
 * glyphs are blank placeholders with no colour of their own, so color is not applied.
 */
public class TextRenderer {
	private static final String PUNCTUATION = ".,:!?'()/+*#@&%=_<>";
	private static Transform glyphTransform = new Transform();
	private static float[] matrix = new float[16];

	public static void drawText(String text, float x, float y, Graphics3D g3d, Transform transform, int color, boolean big) {
		float width = big ? 0.045f : 0.03f;
		transform.get(matrix);
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphIndex(text.charAt(i));
			if (glyph < 0) {
				continue;
			}
			glyphTransform.set(matrix);
			// x uses the character index, so a skipped character still leaves its gap.
			glyphTransform.postTranslate(x + width * i, y, 0.0f);
			glyphTransform.postScale(width, width, width);
			g3d.render(AppInit.templates[glyph], glyphTransform);
		}
	}

	/** The template of a character (see AppInit), -1 for a space or a character with no glyph. */
	private static int glyphIndex(char c) {
		// Upper and lower case share the letter glyphs 0..25.
		if (c >= 'a' && c <= 'z') {
			return c - 'a';
		}
		if (c >= 'A' && c <= 'Z') {
			return c - 'A';
		}
		if (c >= '0' && c <= '9') {
			// Punctuation takes 26..44 and digits take 45..54; '-' is 55.
			return 45 + (c - '0');
		}
		if (c == '-') {
			return 55;
		}
		int p = PUNCTUATION.indexOf(c);
		return (p < 0) ? -1 : 26 + p;
	}
}
