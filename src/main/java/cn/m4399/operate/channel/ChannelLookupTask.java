/*
 * Finds the channel id carried in the installed package. A background pass over the package's zip
 * entries picks the first zero-size directory entry under the checked assets path. The result is
 * written to the shared channel info on the UI thread; it is an empty string when nothing matches
 * or reading fails.
 */
package cn.m4399.operate.channel;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import cn.m4399.operate.stats.SdkContext;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ChannelLookupTask extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ApplicationInfo info = SdkContext.getInstance().getContext().getApplicationInfo();
            if (info != null) {
                String sourceDir = info.sourceDir;
                try (ZipFile zipFile = new ZipFile(sourceDir)) {
                    Enumeration<?> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entries.nextElement();
                        String entryName = entry.getName();
                        if (entry.isDirectory() && entry.getSize() == 0 && entryName.contains("assets/m4399")) {
                            // Takes the text between the first underscore and the last slash, so
                            // an entry named assets/m4399_abc/ yields abc; with no underscore the
                            // cut starts at index 0.
                            return entryName.substring(entryName.indexOf('_') + 1, entryName.lastIndexOf("/"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String channelId) {
        super.onPostExecute(channelId);
        SdkContext.getInstance().getChannelInfo().setChannelId(channelId);
    }
}
