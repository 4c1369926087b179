/*
 * Menu item that shows several lines of text and cannot be selected. load reads the header, a BIG
 * token and one text line split at backslashes; render draws each line below the previous.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class TextPopup extends MenuItem{
	public Vector lines = new Vector();
	public boolean big;
	
	public TextPopup(MenuThread menu){
		super(menu);
	}

	public void render(Graphics3D g3d, Transform trns){
		int col;
		
		// Selected items draw in 0xFFFF8080; others use -1, which has every bit set.
		if (!selected){
			col = -1;
		}else{
			col = 0xFFFF8080;
		}
		
		// Big text steps 0.03 per line and small text 0.055, so line i sits at y plus i times the
		// step.
		if (big){
			for (int i = 0; i < lines.size(); i++){
				TextRenderer.drawText((String)lines.elementAt(i), x, y + (0.03f * i), g3d, trns, col, big);
			}
		}else{
			for (int i = 0; i < lines.size(); i++){
				TextRenderer.drawText((String)lines.elementAt(i), x, y + (0.055f * i), g3d, trns, col, big);
			}
		}
	}
	
	public void onShow(){}
	public void onHide(){}
	public boolean isSelectable(){return false;}
	public void onUpdate(){}
	public void reset(){}
	public void onDestroy(){}
	
	public static MenuItem load(DataInputStream in, MenuThread menu){
		TextPopup ret = new TextPopup(menu);

		ret.readHeader(in);

		String token = MenuThread.readToken(in);
		// Any token other than BIG gives small text.
		if (token.equals("BIG")){
			ret.big = true;
		}else{
			ret.big = false;
		}

		String text = MenuThread.readLine(in);
		// A missing line falls back to a fixed message, so the popup still has one line.
		if (text == null){
			text = "unable to load text";
		}

		int end = 0;
		// Each pass scans to the next backslash or the end and adds the text since end, so "a\b"
		// gives "a" and "b", a trailing backslash adds no empty line, and empty text adds no
		// lines.
		for (int i = 0; i < text.length(); i++){
			while (i < text.length()){
				if (text.charAt(i) == '\\'){
					break;
				}
				
				i++;
			}
			
			String line = text.substring(end, i);
			
			ret.lines.addElement(line);
			
			// The loop's own i++ steps over the backslash, so "a\\b" gives an empty middle line.
			end = i + 1;
		}

		return ret;
	}
}
