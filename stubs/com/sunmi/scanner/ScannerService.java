// Stand-in for the Sunmi scanner service: scan() broadcasts the code in front of it.
package com.sunmi.scanner;

import android.content.Context;
import android.content.Intent;

public class ScannerService extends IScanInterface.Stub {

    private final Context context;
    private final String code;

    public ScannerService(Context context, String code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void scan() {
        Intent intent = new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        intent.putExtra("data", code);
        context.sendBroadcast(intent);
    }
}
