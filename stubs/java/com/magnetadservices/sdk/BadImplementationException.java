// Stand-in for Magnet's error for a wrongly built native ad view.
package com.magnetadservices.sdk;

public class BadImplementationException extends Exception {
}
