/*
 * Scans the crash log directory CrashHandler.LOG_DIR for non-empty files whose names start with
 * m4399OperateSDK and end with .txt. It constructs a FileUploader for each one, pointed at
 * ApiUrls.EXCEPTION_UPLOAD_URL. When the directory does not exist, it only logs and returns.
 */
package cn.m4399.operate.log;

import cn.m4399.operate.stats.ApiUrls;
import cn.m4399.operate.util.CrashHandler;
import cn.m4399.operate.util.FileUploader;
import cn.m4399.recharge.utils.common.Logger;

import java.io.File;
import java.io.FileFilter;

public class ExceptionUploader {
    public void uploadPendingLogs() {
        final File errorDir = new File(CrashHandler.LOG_DIR);
        if (!errorDir.exists()) {
            Logger.debug("no exception dir");
            return;
        }

        // The filter drops zero-length files, so empty logs never reach FileUploader.
        final File[] errorFiles = errorDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                return file.getName().startsWith("m4399OperateSDK")
                        &&file.getName().endsWith(".txt")
                        && file.length() > 0;
            }
        });

        for (File logFile : errorFiles) {
            new FileUploader(ApiUrls.EXCEPTION_UPLOAD_URL, logFile);
        }
    }
}
