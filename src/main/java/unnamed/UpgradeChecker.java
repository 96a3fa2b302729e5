/*
 * Asks a server endpoint for the newest app version and reports the outcome. A progress dialog
 * covers the request, the returned version is compared with the installed one, and UpdateListener
 * callbacks plus optional dialogs report the result. From the upgrade dialog the user either
 * installs an APK already downloaded for that version or starts a download. The listener and the
 * dialog flag are read when the response arrives, so they should be set before calling
 * checkUpdate.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UpgradeVersion;
import com.yy.qihuo.R;

import java.io.File;

public class UpgradeChecker {

    public interface UpdateListener {
        void onNewVersion();

        void onLatestVersion();
    }

    private BaseActivity activity;

    private UpdateListener listener;

    /**
     * When false, only the listener callbacks report the result and no dialogs appear.
     */
    private boolean showDialog = true;

    public UpgradeChecker(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(UpdateListener l) {
        this.listener = l;
    }

    public void setShowDialog(boolean b) {
        this.showDialog = b;
    }

    /**
     * Sends the request tagged with the activity's simple class name. The progress dialog is
     * dismissed on both success and error. An unsuccessful or empty response fires neither
     * callback and shows nothing, and a network error adds nothing beyond VolleyErrorListener's
     * own handling.
     */
    public void checkUpdate() {
        activity.showProgressDialog();
        RequestBuilder builder = new RequestBuilder();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/version/getVersion"));
        builder.type(new TypeToken<Response<UpgradeVersion>>() {
        }.getType());
        builder.listener(new Callbacks.ResponseListener<Response<UpgradeVersion>>() {
            @Override
            public void onResponse(Response<UpgradeVersion> response) {
                activity.dismissProgressDialog();
                if (response.isSuccess() && response.hasData()) {
                    if (hasNewVersion(response)) {
                        if (listener != null) {
                            listener.onNewVersion();
                        }
                        if (showDialog) {
                            showUpgradeDialog(response.getData());
                        }
                    } else {
                        if (listener != null) {
                            listener.onLatestVersion();
                        }
                        if (showDialog) {
                            activity.showAlertDialog("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int index) {
                                    d.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        });
        builder.errorListener(new VolleyErrorListener() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                activity.dismissProgressDialog();
            }
        });
        builder.build().send(activity.getClass().getSimpleName());
    }

    /**
     * An empty remote version string counts as no update; otherwise AppInfoUtils decides by
     * comparing it with the installed version.
     */
    private boolean hasNewVersion(Response<UpgradeVersion> response) {
        String remoteVersion = response.getData().getUpVersion();
        if (TextUtils.isEmpty(remoteVersion)) {
            return false;
        } else {
            return AppInfoUtils.isVersionLessThan(activity, remoteVersion);
        }
    }

    private void showUpgradeDialog(final UpgradeVersion version) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.dialog_automatic_upgrade, null);
        TextView tv_updateLog = (TextView) view.findViewById(R.id.tv_update_log);
        CheckBox checkableView = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
        checkableView.setVisibility(View.GONE);
        tv_updateLog.setText(version.getUpdateInfo());

        // The file name is derived from the remote version, so each version maps to its own file.
        // The file's existence is checked only when the user taps update, not when the dialog is
        // built.
        final ApkDownloader downloader = new ApkDownloader(activity.getApplicationContext(), ApkDownloader.buildApkFileName(activity, version.getUpVersion()));
        final File file = new File(downloader.getFilePath());
        activity.showAlertDialog(view,
                R.string.NotNow, R.string.update_immediately, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // An existing file for this version is installed directly. Otherwise a
                        // download starts only if none is in progress, registering first, and a
                        // repeated tap shows a toast instead.
                        if (file.exists()) {
                            ApkDownloader.installApk(activity.getApplicationContext(), downloader.getFilePath());
                        } else {
                            if (!downloader.isInProgress()) {
                                downloader.register();
                                downloader.startDownload(version.getUrl());
                            } else {
                                ToastHelper.showGravityToast("正在下载");
                            }
                        }
                    }
                }
                , false
        );
    }
}
