// Stand-in for the terminal's platform SDK: receives the scanner's status events and preview frames.
package com.obrovik.scanner;

import android.os.Bundle;

public interface StatusListener {
    void onStatus(int event, Bundle bundle);
}
