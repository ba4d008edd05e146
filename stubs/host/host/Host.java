// The start command: runs the Console session under Robolectric. Argument: a file of commands
// (one per line); without it, commands come from standard input.
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Host {
	public static void main(String[] args) {
		if (args.length > 0)
			System.setProperty("host.cmds", args[0]);
		Result result = JUnitCore.runClasses(Console.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
