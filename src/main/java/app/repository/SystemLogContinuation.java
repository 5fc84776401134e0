/*
 * Resumption frame for SystemLogRepository.writeLog, with fields for a shop id, level, tag,
 * message, a Map of fields and a SystemLogDao. invokeSuspend calls writeLog with five nulls and
 * itself and returns its value directly.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.db.dao.SystemLogDao;

import java.util.Map;

public final class SystemLogContinuation extends ContinuationImpl {
    public SystemLogRepository repository;
    public String shopId;
    public String level;
    public String tag;
    public String message;
    public Map fields;
    public Object result;
    public SystemLogDao logDao;
    public final SystemLogRepository systemLogRepository;
    public int label;

    public SystemLogContinuation(SystemLogRepository systemLogRepository, ContinuationImpl continuation) {
        super(continuation);
        this.systemLogRepository = systemLogRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.systemLogRepository.writeLog(null, null, null, null, null, this);
    }
}
