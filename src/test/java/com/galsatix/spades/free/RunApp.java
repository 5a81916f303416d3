/*
 * Runs the Session test class through JUnit from the command line, prints each failure's stack
 * trace to standard error, and exits with 0 on success or 1 otherwise.
 */
package com.galsatix.spades.free;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the program under Robolectric (README: `mvn test-compile exec:exec@run-app`). */
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
