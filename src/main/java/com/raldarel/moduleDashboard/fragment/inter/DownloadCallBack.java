/*
 * Two callbacks through which a download reports success or failure.
 */
package com.raldarel.moduleDashboard.fragment.inter;

public interface DownloadCallBack {

    void getDownloadSuccess();

    void getDownloadSFailure();

}
