/*
 * Stand-in for the Windows host, JVM side: a Java agent that gives the program a Windows os.name
 * once the JDK has set up its process and socket classes for the real platform (they refuse a
 * Windows name on Linux), its window toolkit and its fonts. Not part of the program; stubs/run
 * builds and loads it.
 */
public class OsNameAgent {

	public static void premain(String osName) throws Exception {
		new ProcessBuilder("true").start().waitFor();
		new java.net.ServerSocket(0).close();
		Class.forName("jdk.net.ExtendedSocketOptions");
		java.awt.Toolkit.getDefaultToolkit();
		new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics()
				.getFontMetrics(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)).stringWidth("x");
		System.setProperty("os.name", osName);
	}
}
