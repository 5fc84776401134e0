/*
 * Resumption frame for SystemLogRepository.buildDiagnosticsReport, with fields for a shop id, a
 * ShopInfo, a SettingsEntity, a PrinterHealthEntity and DeviceCapabilities. On resume it calls the
 * builder again, and an IOException from it escapes through invokeSuspend.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.device.DeviceCapabilities;
import app.model.ShopInfo;
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity;
import com.oblelin.datafleepos.data.local.entity.SettingsEntity;

import java.io.IOException;

public final class SettingsSyncContinuation extends ContinuationImpl {
    public SystemLogRepository repository;
    public String shopId;
    public ShopInfo shopInfo;
    public SettingsEntity settings;
    public PrinterHealthEntity printerHealth;
    public DeviceCapabilities capabilities;
    /**
     * step is a separate int from label, and nothing in this class reads or writes it.
     */
    public int step;
    public Object result;
    public final SystemLogRepository systemLogRepository;
    public int label;

    public SettingsSyncContinuation(SystemLogRepository systemLogRepository, ContinuationImpl continuation) {
        super(continuation);
        this.systemLogRepository = systemLogRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.systemLogRepository.buildDiagnosticsReport(null, this);
    }
}
