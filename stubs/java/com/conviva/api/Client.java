// Stand-in for the analytics SDK's 2.x Client class, which the served 4.x SDK no longer has:
// only the error severity that the player bridge reports.
package com.conviva.api;

public class Client {
    public enum ErrorSeverity { FATAL, WARNING }
}
