package com.dramemex.module.v2;

import com.dramemex.module.v2.builder.DownloadBuilder;
import com.dramemex.module.v2.builder.UIData;

/**
 * Entry point of the app update: each mission starts from the data the user is shown.
 */
public class AllenVersionChecker {
    private static final AllenVersionChecker instance = new AllenVersionChecker();

    public static AllenVersionChecker getInstance() {
        return instance;
    }

    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }
}
