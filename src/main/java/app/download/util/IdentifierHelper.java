/*
 * Starts the device identifier SDK through MdidSdkHelper and hands the IdSupplier it reports to an
 * IdCallback. initIdentifiers logs the SDK's return code, with a fixed message for each known
 * code, and the identifiers arrive later through OnSupport.
 */
package app.download.util;

import android.content.Context;
import android.util.Log;

import com.brarovia.topon.utils.AdLog;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class IdentifierHelper implements IIdentifierListener {

    public IdCallback callback;

    public void initIdentifiers(Context context) {
        // The return code only selects a log message. Any identifiers come through OnSupport on
        // this listener.
        int code = MdidSdkHelper.InitSdk(context, true, this);
        if (code == 1008612) {
            AdLog.w("MiitHelper", "getDeviceIds: 不支持的设备");
        } else if (code == 1008613) {
            AdLog.w("MiitHelper", "getDeviceIds: 加载配置文件出错");
        } else if (code == 1008611) {
            AdLog.w("MiitHelper", "getDeviceIds: 不支持的设备厂商");
        } else if (code == 1008614) {
            AdLog.w("MiitHelper", "getDeviceIds: 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (code == 1008615) {
            AdLog.w("MiitHelper", "getDeviceIds:反射调用出错");
        }
        Log.d(IdentifierHelper.class.getSimpleName(), "return value: " + code);
    }

    public IdentifierHelper(IdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean isSupported, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        if (callback != null) {
            callback.onIdSupplied(idSupplier);
        }
    }

    /**
     * Implemented by callers to receive the supplier passed to OnSupport.
     */
    public interface IdCallback {
        void onIdSupplied(IdSupplier supplier);
    }

}
