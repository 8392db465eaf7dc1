/*
 * The user's consent to the game's agreements. At init the current agreements come from the
 * server (GET /api/init/v2/agreement); when this device has not accepted that version, the
 * agreement dialog asks (unless the game shows its own, EnvHelper.setAgreementUIEnable(false)).
 * Accepting stores the version and init goes on; declining shows the tips dialog, from which the
 * user goes back to the agreements or leaves through the game's exit handler. The accepted
 * version is sent with the device's settings and confirmed for each user who signs in.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.OnAgreementClickListener;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.data.model.DeviceConfig;
import com.xd.intl.common.data.model.DevicePreferencesConfig;
import com.xd.intl.common.entities.AgreementConfigV2;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.net.CommonApiManager;
import com.xd.intl.common.net.NetworkError;
import com.xd.intl.common.net.NetworkObserver;
import com.xd.intl.common.ui.AgreementDialogFragment;
import com.xd.intl.common.ui.UncheckAgreementTipsDialogFragment;
import com.xd.intl.common.widget.AlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AgreementManager {
    public static final AgreementManager instance = new AgreementManager();
    private static final String PREFS = "xd_agreement";
    private static final String KEY_SIGNED_VERSION = "signed_version";

    private IExitCallback mExitCallback;

    public static AgreementManager getInstance() {
        return instance;
    }

    public IExitCallback getExitCallback() {
        return mExitCallback;
    }

    public void setExitCallback(IExitCallback exitCallback) {
        mExitCallback = exitCallback;
    }

    private SharedPreferences prefs() {
        return LifeUtil.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The agreement version this device accepted, or null. */
    public String getSignedVersion() {
        return prefs().getString(KEY_SIGNED_VERSION, null);
    }

    public void checkAgreementSignedStatus(final Activity activity, final Function0<Unit> onAgreed) {
        Api.getInstance().getCommonApiService().fetchAgreementConfigV2()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfigV2>() {
                    @Override
                    public void onSuccess(AgreementConfigV2 config) {
                        handleAgreementConfig(activity, config, onAgreed);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        XDLogger.w("fetch agreement config error: " + error.getMessage());
                        handleAgreementConfig(activity, null, onAgreed);
                    }
                }));
    }

    /** Without the server's config, an earlier consent of any version still counts. */
    private void handleAgreementConfig(Activity activity, AgreementConfigV2 config, Function0<Unit> onAgreed) {
        String version = config == null || config.version == null ? "" : config.version;
        String signed = getSignedVersion();
        if (signed != null && (config == null || signed.equals(version))) {
            onAgreed.invoke();
            return;
        }
        if (!EnvHelper.isAgreementUIEnable()) {
            sign(version);
            onAgreed.invoke();
            return;
        }
        showAgreementDialog(activity, config, version, onAgreed);
    }

    private void sign(String version) {
        prefs().edit().putString(KEY_SIGNED_VERSION, version).apply();
    }

    private void showAgreementDialog(final Activity activity, final AgreementConfigV2 config,
                                     final String version, final Function0<Unit> onAgreed) {
        AgreementDialogFragment dialog = AgreementDialogFragment.Companion.newInstance(
                config == null ? null : config.agreements, new OnAgreementClickListener() {
                    @Override
                    public void onResult(boolean isAgree) {
                        if (isAgree) {
                            sign(version);
                            onAgreed.invoke();
                        } else {
                            showUncheckTips(activity, config, version, onAgreed);
                        }
                    }
                });
        dialog.show(activity.getFragmentManager(), AgreementDialogFragment.TAG);
    }

    private void showUncheckTips(final Activity activity, final AgreementConfigV2 config,
                                 final String version, final Function0<Unit> onAgreed) {
        UncheckAgreementTipsDialogFragment tips = UncheckAgreementTipsDialogFragment.Companion.newInstance(
                new UncheckAgreementTipsDialogFragment.IButtonClickListener() {
                    @Override
                    public void onButtonClick(boolean isChecked) {
                        if (isChecked) {
                            showAgreementDialog(activity, config, version, onAgreed);
                        } else if (mExitCallback != null) {
                            mExitCallback.onExit();
                        }
                    }
                });
        tips.show(activity.getFragmentManager(), UncheckAgreementTipsDialogFragment.TAG);
    }

    /** Sends the accepted version with this device's settings. */
    public void updateDevicePreferences() {
        CommonApiManager.updateDevicePreferences(new DevicePreferencesConfig(getSignedVersion(),
                        new DeviceConfig(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, null, null)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkObserver<Unit>() {
                    @Override
                    public void onRequestSuccess(Unit data) {
                        XDLogger.i("update device preferences success");
                    }

                    @Override
                    public void onRequestFailure(NetworkError error) {
                        XDLogger.w("update device preferences error: " + error.getDetailMsg());
                    }
                });
    }

    /** Confirms on the server that the signed-in user accepted this device's agreement version. */
    public void uploadAgreementConfirm(String userId) {
        String version = getSignedVersion();
        if (version == null) {
            return;
        }
        Api.getInstance().getCommonApiService()
                .uploadAgreementConfirm(new AgreementConfirmParam(userId, version, System.currentTimeMillis() / 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<AgreementConfirmResult>() {
                    @Override
                    public void onSuccess(AgreementConfirmResult result) {
                        XDLogger.i("upload agreement confirm: " + result.success);
                    }

                    @Override
                    public void onFailure(int code, XDGError error) {
                        XDLogger.w("upload agreement confirm error: " + error.getMessage());
                    }
                }));
    }

    /** Forgets this device's consent, so the agreements are asked again at the next init. */
    public void reset() {
        prefs().edit().remove(KEY_SIGNED_VERSION).apply();
    }

    /** Asks the user, on sign-out, whether to withdraw the consent too; the caller acts on the answer. */
    public void clear(Activity activity, AlertDialog.DialogActionCallback callback) {
        AlertDialog.Companion.newInstance(
                Res.getStringValue(activity, "xdg_agreement_clear_dialog_content"),
                Res.getStringValue(activity, "tds_cancel"),
                Res.getStringValue(activity, "tds_confirm"),
                callback).show(activity.getFragmentManager(), AlertDialog.TAG);
    }

    /** The same question; a yes withdraws the consent, then onDone runs either way. */
    public void clear(Activity activity, final Function0<Unit> onDone) {
        clear(activity, new AlertDialog.DialogActionCallback() {
            @Override
            public void onClickSure() {
                reset();
                onDone.invoke();
            }

            @Override
            public void onClickCancel() {
                onDone.invoke();
            }
        });
    }
}
