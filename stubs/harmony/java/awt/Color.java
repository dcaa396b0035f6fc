/*
 * Stand-in for the one class of the Android port of iText that the code names. On the JVM the
 * plain iText 2.1.7 takes java.awt.Color, so this class only joins the two.
 */
package harmony.java.awt;

public class Color extends java.awt.Color {

	public Color(int r, int g, int b) {
		super(r, g, b);
	}
}
