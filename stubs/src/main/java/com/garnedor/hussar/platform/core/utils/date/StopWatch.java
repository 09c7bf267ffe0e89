/*
 * Stand-in for the host platform's stop watch (com.garnedor.hussar): Spring's StopWatch.
 */
package com.garnedor.hussar.platform.core.utils.date;

public class StopWatch extends org.springframework.util.StopWatch {
}
