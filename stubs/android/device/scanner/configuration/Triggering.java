// Stand-in for the terminal's platform SDK: how the scanner is triggered.
package android.device.scanner.configuration;

public enum Triggering {
    HOST, CONTINUOUS
}
