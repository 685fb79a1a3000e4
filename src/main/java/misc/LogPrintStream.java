/*
 * PrintStream over the given stream; single-byte writes go straight to PrintStream.
 */
package misc;

import java.io.OutputStream;
import java.io.PrintStream;

public class LogPrintStream   
  extends PrintStream
{  			   
	public LogPrintStream(OutputStream out, String name) {
		super(out);
	}	
	
	public void write(int b)
	{
		super.write(b);
	}	
}
