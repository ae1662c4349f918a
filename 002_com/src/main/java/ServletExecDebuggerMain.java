import com.seldabex.sedebugger.ServletExecDebugger;

/**
* <code>ServletExecDebuggerMain</code> is the main() method for
* the ServletExec Debugger. It simply starts ServletExecDebugger and
* passes command line arguments forward.
* 
*/

final public class ServletExecDebuggerMain
{
	/**
	 * All work happens in the constructor, which starts the listener thread when initialization
	 * and socket creation succeed.
	 */
	static public void main( String args[] )
	{
		new ServletExecDebugger( args );
	}
}
